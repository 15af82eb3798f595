/*
 * Polls a Bluetooth device by walking a level-sorted list of interfaces from the database, one
 * request at a time, on the single "orderLooper" thread. Each response is stored asynchronously.
 * nextOrder then moves the index and relaunches resume, and after a full pass a handler message
 * restarts polling 3 seconds later. Callers that need the link call pauseLoop. Their finish
 * callbacks run at once when the loop is idle; otherwise they are queued and run at the next order
 * boundary, and resumeLoop restarts polling. The step counter (0, 1, 2) tracks first-pass loading
 * progress, and loadStatus reports it.
 */
package com.evsavo.monitor_app_bluetooth.protocol

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.db.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.protocol.action.four.RWFile
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.LogUtil.i
import com.evsavo.monitor_app_bluetooth.utils.LogUtil.w
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * 恢复循环，在指令发送完成后执行此方法
 */
fun resumeLoop(isStart: Boolean? = false) {
    // When not connected nothing is launched, so polling stays idle until a later call.
    if (DeviceInfo.bluetoothIsConnected()) {
        GlobalScope.launch(BluetoothOrderManager.threadContext) {
            LogUtil.e("print", "isStart=" + isStart)
            // isStart rewinds step, lastStep and currLoopIndex, so progress reporting and polling
            // both restart from the first interface.
            if (isStart == true) { //开始标记
                BluetoothOrderManager.reset()
            }
            // This guard keeps a second resume from sending requests in parallel with an active
            // pass.
            if (BluetoothOrderManager.isLoop) {
                LogUtil.w("resumeLoop", "isLoop=" + BluetoothOrderManager.isLoop + " 已在轮询中")
                return@launch
            }
            // This must be cleared because stop() sets it and resume() returns at once while it is
            // true.
            BluetoothOrderManager.stopLooper = false
            BluetoothOrderManager.resume()
        }
    }
}

/**
 * 暂停循环，在指令发送列表前调用此方法，然后在 onFinish() 里面执行，发送指令
 */
fun pauseLoop(finish: () -> Unit) {
    BluetoothOrderManager.pause(finish)
}


/**
 * 执行fn方法
 * 执行fn方法结束后，恢复轮询
 */
suspend fun pauseAndResume(fn: suspend () -> Any?) {
   // The caller stays suspended until pause runs its finish block and both fn and resumeLoop have
   // completed; what fn throws reaches the caller after the loop is resumed.
   suspendCoroutine<Unit> {


        // The finish block runs either on orderLooper, when idle, or on Main, when queued. fn is
        // then launched on orderLooper, so it runs after the loop has paused.
        pauseLoop {
            GlobalScope.launch(BluetoothOrderManager.threadContext) {
                // runCatching lets the loop resume even if fn throws. map {} keeps only success or
                // failure for the caller.
                val result = runCatching { fn() }
                resumeLoop() //恢复轮询
                it.resumeWith(result.map { })
            }
        }
    }
}

/**
 *
 * 读取设备数据的入口
 */
object BluetoothOrderManager {
    /**
     * The value is 0 initially, becomes 1 once a level > 1 interface is reached, and becomes 2
     * after the first complete pass. loadStatus reports it.
     */
    var step = 0
        set(value) {
            field = value
            i(TAG, "set step=$field")
        }
    private var isG4 = false
    var deviceInfo = arrayListOf<Map<String, Any>>() //根据数据库排序后的数据，内容相对完整

    /**
     * This is true while a pass is running. pause() uses it to choose between queueing and calling
     * finish immediately.
     */
    var isLoop = false
        set(value) {
            i(TAG, "set isLoop=$value")
            field = value
        }

    private const val TAG = "BluetoothOrderManager"

    /**
     * The WAITE message restarts polling WAITE_TIME ms (3000) after each completed pass.
     */
    private const val WAITE = 1002
    private const val WAITE_TIME = 3000L
    /**
     * Index into orderList of the interface to request next.
     */
    internal var currLoopIndex = 0

    /**
     * Filled from the database when resume finds it empty. stop() clears it, so the next resume
     * reloads it.
     */
    internal val orderList = arrayListOf<InterfaceBean>() //一次轮询完成的指令集合
    /**
     * Empty means the code is not fetched yet. It is cached after a successful fetch and cleared
     * by stop().
     */
    var G4SafetyFileCode = ""
    /**
     * Finish callbacks from pause(). resume or nextOrder drain them on the main thread at the next
     * order boundary.
     */
    internal var mOrderFinishCallbackList = arrayListOf<(() -> Unit)>() //单次指令结束回调
    var stopLooper = false
        set(value) {
            i(TAG, "set stopLooper=$value")
            field = value
        }

    private const val LOAD_STATUS = 1003

    /**
     * A single thread serializes the loop-state changes made by coroutines launched here.
     */
    var threadContext: ExecutorCoroutineDispatcher = newSingleThreadContext("orderLooper")

    // 等待结束后继续轮询；定时刷新加载状态
    private val mHandle = object : Handler(Looper.getMainLooper()) {
        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WAITE -> GlobalScope.launch(threadContext) {
                    resume()
                }

                LOAD_STATUS -> loadStatus(msg.obj as (CallbackBean) -> Unit)
            }
        }
    }

    /**
     * 开始轮询
     */
    suspend fun resume() {
        if (stopLooper) {
            w(TAG, "stopLooper=$stopLooper 不执行轮询，直接返回")
            return
        }
        isLoop = true
        // If the database yields nothing, the loop ends with isLoop false and no WAITE scheduled,
        // so polling stays stopped until resumeLoop is called again.
        if (orderList.isNullOrEmpty()) {
            orderList.addAll(getLoopInterfaceList())
        }
        if (orderList.isNullOrEmpty()) {
            w(TAG, "startLoop... orderList isNullOrEmpty")
            isLoop = false
            return
        }
        // With 5 interfaces, nextOrder after index 4 makes currLoopIndex 5 and this branch ends
        // the pass. Removing pending WAITE first keeps restarts from stacking.
        if (orderList.size <= currLoopIndex) {
            //发出结束标记
            currLoopIndex = 0
            isLoop = false
            step = 2
            i(TAG, "startLoop...一次轮询结束")
            mHandle.removeMessages(WAITE)
            mHandle.sendEmptyMessageDelayed(WAITE, WAITE_TIME)
            BluetoothSource.getInstance().flush()
            return
        }

        // Queued callbacks run before the next request. currLoopIndex is left unchanged, so
        // resumeLoop continues from the same interface.
        if (mOrderFinishCallbackList.isNotEmpty()) {
            i(TAG, "pause loop part 1")
            mOrderFinishCallbackList.forEach {
                GlobalScope.launch(Dispatchers.Main) {
                    it()
                }
            }
            mOrderFinishCallbackList.clear()
            isLoop = false
            return
        }


        val bean = orderList[currLoopIndex]
        // This applies only while step < 2, so later passes leave step at 2 until reset().
        if (step < 2 && bean.level > 1) {
            step = 1
        }
        // Level 0 on G4 reads device info through RWFile. Otherwise the bean is read only when its
        // tableName ends with "_<project number>". For example, project number 4 matches
        // three_customBlocks_4 and skips three_customBlocks_0. A null tableName is skipped.
        when (bean.level) {
            0 -> {
                if (isG4()) {
                    getG4DeviceInfo {
                        nextOrder()
                    }
                } else {
                    getProjectNum {
                        if (bean.tableName?.endsWith("_$it") == true) {
                            readDataFromDevice(bean)
                        } else {
                            nextOrder()
                        }
                    }
                }
            }

            // Level 98 only fetches the safety file code. Sorting by level puts it before the
            // level-99 reads that need it.
            98 -> getG4SafetyFileCode {
                nextOrder()
            }

            // Level 100 is read only on non-G4 devices with a battery pack count above 0. A null
            // count or -1 skips it.
            100 -> {
                if (isG4()) {
                    nextOrder()
                } else {
                    getBatPackNum {
                        if (it != null && it > 0) {
                            readDataFromDevice(bean)
                        } else {
                            nextOrder()
                        }
                    }
                }
            }

            else -> {
                // Level 99 falls here too; getProtocolCode turns it into a G4 file read.
                readDataFromDevice(bean)
            }
        }
    }

    private fun isG4(): Boolean {
        return DeviceInfo.getInstance().currProtocol == Protocol.FOUR
    }

    fun readDataFromDevice(
        bean: InterfaceBean, goNext: Boolean = true, callback: () -> Unit = {}
    ) {
        // getProtocolCode calls back synchronously. The reply goes to handleRequestResult, which
        // stores data and, if goNext, advances the loop.
        getProtocolCode(bean) {

            BluetoothSource.getInstance()
                .write(it,
                    protocol = DeviceInfo.getInstance().currProtocol) {
                    handleRequestResult(it, bean, goNext, callback)
                }
        }
    }


    /**
     * Resumes when handleRequestResult invokes the onDbUpdated callback: after the database write
     * on success, or after failure handling.
     */
    suspend fun readDataFromDeviceSuspend(bean: InterfaceBean, goNext: Boolean = true) =
        suspendCoroutine<Unit> {
            readDataFromDevice(bean, goNext) {
                it.resume(Unit)
            }
        }

    /**
     * 获取项目号，注意获取的CPU的
     */
    private fun getProjectNum(callback: (Int?) -> Unit) {
        // A cached project number skips the request, so the device is asked only while the value
        // is null.
        if (DeviceInfo.getInstance().currProjectNum != null) {
            callback(DeviceInfo.getInstance().currProjectNum)
            return
        }

        // The first reply word is parsed as hex, so "0004" gives 4. On failure the callback
        // receives the existing value, possibly null, and the level-0 bean is skipped.
        val code = ModBusProtocol().getCode(0x88, 0x01)
        BluetoothSource.getInstance()
            .write(code) {
                if (it.isSuccess()) {
                    it.data?.get(0)?.let { data ->
                        DeviceInfo.getInstance().currProjectNum = data.toInt(16)
                    }
                }
                callback(DeviceInfo.getInstance().currProjectNum)
            }
    }

    private fun getBatPackNum(callback: (Int?) -> Unit) {
        // The device is queried only while batPackNumber is null. A failure stores -1, which
        // prevents further queries and makes level-100 beans skip.
        if (DeviceInfo.getInstance().batPackNumber == null
            && DeviceInfo.getInstance().batPackNumber != -1
        ) {
            val code = ModBusProtocol().getCode(0x900d, 0x01)
            BluetoothSource.getInstance()
                .write(code) {

                    if (it.isSuccess()) {
                        it.data?.get(0)?.let { data ->
                            DeviceInfo.getInstance().batPackNumber =
                                hexHigh(data).toInt()
                            i(TAG,
                                "batPackNumber=${
                                    DeviceInfo.getInstance().batPackNumber
                                }")
                        }
                    } else {
                        DeviceInfo.getInstance().batPackNumber = -1
                    }
                    callback(DeviceInfo.getInstance().batPackNumber)
                }
        } else {
            callback(DeviceInfo.getInstance().batPackNumber)
        }
    }


    /**
     * 处理请求结果
     */
    internal fun handleRequestResult(
        result: ResultBean, bean: InterfaceBean, goNext: Boolean = true, onDbUpdated: () -> Unit = {}
    ) {
        // The store runs on IO so the next order need not wait for it.
        if (result.isSuccess()) {
            //进行数据更新，跟下一次指令无关，所以异步更新数据
            GlobalScope.launch(Dispatchers.IO) {
                // Level-99 data is keyed by infoId in four_saftyRule. Other levels are keyed by
                // startAddress in their own tableName.
                if (bean.level == 99) {
                    DbManager.updateValue(bean.infoId!!,
                        "four_saftyRule",
                        result.data)
                } else {
                    DbManager.updateValue(bean.startAddress!!,
                        bean.tableName!!,
                        result.data)
                }
                onDbUpdated()
            }
        } else {
            // A busy link returns without nextOrder or onDbUpdated. The index is unchanged, so
            // resumeLoop retries the same interface.
            if (result.code == BluetoothSource.CODE_BUSY) {
                w(TAG, "loop error 有指令正在执行")
                isLoop = false
                return
            }
            // isLoop is cleared on send failure, but goNext still advances, and resume sets isLoop
            // again.
            if (result.code == BluetoothSource.CODE_SEND_FAIL) {
                isLoop = false
            }
        }
        if (goNext) {
            nextOrder()
        }
        // Failure calls onDbUpdated after advancing, so a suspended readDataFromDeviceSuspend
        // caller still resumes.
        if (!result.isSuccess()) {
            onDbUpdated()
        }
    }

    /**
     * The index is incremented before pausing, so a paused loop later continues at the following
     * interface.
     */
    internal fun nextOrder() {
        currLoopIndex++
        if (mOrderFinishCallbackList.isNotEmpty()) {
            i(TAG, "pause loop part 2")
            mOrderFinishCallbackList.forEach {
                GlobalScope.launch(Dispatchers.Main) {
                    it()
                }
            }
            mOrderFinishCallbackList.clear()
            isLoop = false
        } else {
            // Each step is relaunched as a new coroutine on orderLooper rather than called
            // directly.
            if (!stopLooper) {
                GlobalScope.launch(threadContext) {
                    resume()
                }
            } else {
                isLoop = false
                Log.w(TAG, "stopLooper=$stopLooper 停止继续轮询")
            }
        }
    }


    /**
     * For level 99, offset and length are doubled (infoId 10 and count 3 give 20 and 6) and passed
     * with the cached safety file code.
     */
    private fun getProtocolCode(bean: InterfaceBean, callback: (String) -> Unit) {
        if (bean.level == 99) {
            callback(ModBusProtocol().getG4FileReadCode(bean.infoId!! * 2,
                bean.registerCount!! * 2,
                G4SafetyFileCode))
        } else {
            callback(ModBusProtocol().getCode(bean.startAddress!!, bean.registerCount!!))
        }
    }

    /**
     * On failure, finish still receives the value, which stays empty, and the fetch is retried on
     * the next pass.
     */
    fun getG4SafetyFileCode(finish: (String) -> Unit) {
        if (G4SafetyFileCode.isNotEmpty()) {
            finish(G4SafetyFileCode)
        } else {
            RWFile.getFileInfo(ModBusProtocol.funReadFile,
                "safety") { isSuccess, fileCode, _, _ ->
                if (isSuccess) {
                    G4SafetyFileCode = fileCode
                }
                finish(G4SafetyFileCode)
            }

        }
    }

    /**
     * The read result is ignored; finish is called once the read completes.
     */
    private fun getG4DeviceInfo(finish: () -> Unit) {
        RWFile.readDeviceInfo("87",
            arrayListOf()) { _, _, _ ->
            finish()
        }
    }


    /**
     * Both protocols sort by level, so lower levels are requested first and 98 comes before 99 and
     * 100.
     */
    private suspend fun getLoopInterfaceList(): List<InterfaceBean> {
        return if (DeviceInfo.getInstance().currProtocol != Protocol.FOUR) {
            DbManager.getAllInterface(Protocol.THREE)
                .sortedBy { it.level }
        } else {
            DbManager.getAllInterface(Protocol.FOUR)
                .sortedBy { it.level }
        }
    }

    /**
     * Running on orderLooper serializes the isLoop check and the enqueue with the loop's own
     * steps.
     */
    fun pause(finish: () -> Unit) {
        GlobalScope.launch(threadContext) {
            if (isLoop) {
                mOrderFinishCallbackList.add(finish)
            } else {
                finish()
            }
        }
    }

    /**
     * After this, resume() returns at once until resumeLoop clears stopLooper, and the next pass
     * reloads orderList.
     */
    fun stop() {
        GlobalScope.launch(threadContext) {
            stopLooper = true
            isLoop = false
            mHandle.removeMessages(WAITE)
            mOrderFinishCallbackList.clear()
            orderList.clear()
            G4SafetyFileCode = ""
            deviceInfo.clear()
            mHandle.removeMessages(LOAD_STATUS)
            step = 0
            lastStep = -1
            currLoopIndex = 0
            BluetoothSource.getInstance().flush()
        }
    }

    var lastStep = -1
    /**
     * While step < 2, step is reported only when it changes, and the check reschedules every 500
     * ms. For example, 0 is reported, a repeated 0 is silent, then 1 is reported. Step 2 is
     * reported once and stops rescheduling.
     */
    fun loadStatus(callback: (CallbackBean) -> Unit) {
        mHandle.removeMessages(LOAD_STATUS)
        if (step < 2) {
            if (step != lastStep) {
                callback(CallbackBean(data = mapOf("step" to "$step")))
                lastStep = step
            }
            val message = Message()
            message.what = LOAD_STATUS
            message.obj = callback
            mHandle.sendMessageDelayed(message, 500)
        } else {
            callback(CallbackBean(data = mapOf("step" to "$step")))
        }
    }

    /**
     * Only progress is rewound. orderList, queued callbacks and the safety file code are kept.
     */
    fun reset() {
        step = 0
        lastStep = -1
        currLoopIndex = 0
    }
}
