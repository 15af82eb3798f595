package com.evsavo.monitor_app_bluetooth

import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager

/**
 * A different device than the last one is connected: the values stored from the last device's
 * registers are cleared, so no page shows them for the new one. Runs off the main thread.
 */
internal suspend fun bleDeviceUpdate(module: BluetoothModule?) {
    DbManager.clearValue()
}
