package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.protocol.BluetoothOrderManager

/**
 * The near-field command layer's entry point.
 */
object DataConversionManager {

    /**
     * A value of the G4 device information the polling loop read (BluetoothOrderManager.deviceInfo),
     * "" when no entry holds key.
     */
    fun getG4DeviceInfo(key: String): String =
        BluetoothOrderManager.deviceInfo.firstNotNullOfOrNull { it[key] }?.toString() ?: ""
}
