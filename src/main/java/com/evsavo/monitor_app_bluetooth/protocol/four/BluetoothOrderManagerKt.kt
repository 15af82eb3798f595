/*
 * Top-level entry points that start or pause the BluetoothOrderManager poll.
 */
@file:JvmName("BluetoothOrderManagerKt")

package com.evsavo.monitor_app_bluetooth.protocol.four

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun resumeLoop(){
    GlobalScope.launch(BluetoothOrderManager.threadContext) {
        // Clearing stopLooper here means a call to resumeLoop undoes an earlier stop().
        BluetoothOrderManager.stopLooper = false
        BluetoothOrderManager.resume()
    }
}

fun pauseLoop(finish: (BluetoothOrderManager) -> Unit){
    BluetoothOrderManager.pause(finish)
}
