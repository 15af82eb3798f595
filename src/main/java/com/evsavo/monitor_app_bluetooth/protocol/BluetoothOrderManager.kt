package com.evsavo.monitor_app_bluetooth.protocol

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 恢复循环，在指令发送完成后执行此方法
 */
fun resumeLoop(isStart: Boolean? = false) {
    // Without a connection nothing is launched and the loop is left as it is; a null isStart is
    // treated like false.
    if (DeviceInfo.bluetoothIsConnected()) {
        GlobalScope.launch(BluetoothOrderManager.threadContext) {
            LogUtil.e("print", "isStart=" + isStart)
            if (isStart == true) { //开始标记
                BluetoothOrderManager.reset()
            }
            // This is checked after the optional reset, so a running loop is never started a
            // second time.
            if (BluetoothOrderManager.isLoop) {
                LogUtil.w("resumeLoop", "isLoop=" + BluetoothOrderManager.isLoop + " 已在轮询中")
                return@launch
            }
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
   // completed.
   suspendCoroutine<Unit> {


        pauseLoop {
            GlobalScope.launch(BluetoothOrderManager.threadContext) {
                fn()
                resumeLoop() //恢复轮询
                it.resume(Unit)
            }
        }
    }
}
