/*
 * Calls resumeLoop when invoked with a BluetoothOrderManager, resuming the polling loop.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

object ModBusModule4RestorePollingInterface : Function1<BluetoothOrderManager, Unit> {
    override fun invoke(manager: BluetoothOrderManager) {
        // 恢复轮询
        resumeLoop()
    }
}
