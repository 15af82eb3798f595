/*
 * Polls the protocol-four register ranges stored in the InterfaceBean table, sending one ModBus
 * read per bean in level order and saving each good reply through DbManager. resume sends the
 * order at currLoopIndex, and its write callback advances the index and calls resumeLoop for the
 * next one, so one order is out at a time. After the last order, the main-thread handler restarts
 * the pass three seconds later. pause stores a callback that runs once no order is in flight, and
 * the loop then stays idle until resumeLoop is called.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * describe : 蓝牙协议四 指令发送用与轮询
 */
object BluetoothOrderManager {
    private const val WAITE_TIME = 3000L
    const val WAITE = 1002
    private const val TAG = "BluetoothOrderManager"
    /**
     * Position in orderList of the next order to send; it is reset to 0 when a pass ends.
     */
    internal var currLoopIndex = 0
    var stopLooper = false
    /**
     * Set by pause while an order is in flight; resume and the write callback run it and clear it
     * instead of sending another order.
     */
    internal var currOrderFinishCallback: ((BluetoothOrderManager) -> Unit)? = null
        private set

    /**
     * True while a pass is running; pause reads it to decide whether to call back at once. The log
     * shows the old value.
     */
    private var isLoop = false
        set(value) {
            LogUtil.i(TAG, "set isLoop=$field")
            field = value
        }

    /**
     * Loaded from the database only while empty, so rows added later are not polled until the list
     * is empty again.
     */
    private val orderList = ArrayList<InterfaceBean>()

    @Suppress("ObjectPropertyName")
    var threadContext = newSingleThreadContext("orderLooper")

    suspend fun resume() {
        if (stopLooper) {
            LogUtil.w(TAG, "stopLooper=$stopLooper 不执行轮询，直接返回")
            return
        }
        isLoop = true
        if (orderList.isNullOrEmpty()) orderList.addAll(getLoopInterfaceList())
        if (orderList.isNullOrEmpty()) {
            LogUtil.w(TAG, "startLoop... orderList isNullOrEmpty")
            isLoop = false
            return
        }
        // With three orders, the callback for index 2 raises the index to 3, so this branch resets
        // it to 0 and schedules the next pass.
        if (orderList.size <= currLoopIndex) {
            currLoopIndex = 0
            isLoop = false
            LogUtil.i(TAG, "startLoop...一次轮询结束")
            mHandle.removeMessages(WAITE)
            mHandle.sendEmptyMessageDelayed(WAITE, WAITE_TIME)
            return
        }

        if (currOrderFinishCallback != null) {
            LogUtil.i(TAG, "pause loop part 1")
            currOrderFinishCallback?.invoke(this@BluetoothOrderManager)
            currOrderFinishCallback = null
            isLoop = false
            return
        }

        // The !! here and below throw if a bean lacks an address, register count or table name.
        val bean = orderList[currLoopIndex]
        val modBusProtocol = ModBusProtocol()
        val data = modBusProtocol.getCode(
            bean.startAddress!!,
            bean.registerCount!!
        )

        // The index advances on every response, so a failed order is skipped, not retried. Code 15
        // ends the loop without rescheduling, after running a pause that waits for this order.
        BluetoothSource.getInstance()
            .write(
                order = data,
                protocol = Protocol.FOUR
            ) { result ->
                currLoopIndex++
                when {
                    result.isSuccess() -> {
                        GlobalScope.launch(Dispatchers.IO) {
                            DbManager.updateValue(bean.startAddress!!, bean.tableName!!, result.data)
                        }
                        if (currOrderFinishCallback != null) {
                            LogUtil.i(TAG, "pause loop part 2")
                            currOrderFinishCallback?.invoke(this@BluetoothOrderManager)
                            currOrderFinishCallback = null
                            isLoop = false
                            return@write
                        }
                    }
                    // A busy channel ends the loop without rescheduling; only a later resumeLoop
                    // starts it again.
                    result.code == BluetoothSource.CODE_BUSY -> {
                        LogUtil.w(TAG, "loop error 有指令正在执行")
                        currOrderFinishCallback?.invoke(this@BluetoothOrderManager)
                        currOrderFinishCallback = null
                        isLoop = false
                        return@write
                    }
                    result.code == BluetoothSource.CODE_SEND_FAIL -> isLoop = false
                }
                if (!stopLooper) {
                    resumeLoop()
                } else {
                    isLoop = false
                    Log.w(TAG, "stopLooper=$stopLooper 停止继续轮询")
                }
            }
    }

    private suspend fun getLoopInterfaceList(): List<InterfaceBean> {
        return DbManager.getAllInterface().sortedBy { it.level }
    }

    val mHandle = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == WAITE) {
                resumeLoop()
            }
        }
    }

    /**
     * Removing WAITE cancels a scheduled pass. If nothing is in flight, finish runs at once on the
     * caller's thread; otherwise resume or the write callback runs it later.
     */
    fun pause(finish: (BluetoothOrderManager) -> Unit) {
        LogUtil.i(TAG, "pause... isLoop=$isLoop")
        mHandle.removeMessages(WAITE)
        if (!isLoop) {
            finish(this)
        } else {
            currOrderFinishCallback = finish
        }
    }

    /**
     * A pass already in flight ends at its next write callback, which checks stopLooper.
     */
    fun stop() {
        stopLooper = true
        mHandle.removeMessages(WAITE)
        currOrderFinishCallback = null
    }


}
