package com.evsavo.monitor_app_bluetooth

/**
 * One device of BluetoothModule's scan list: name, MAC (deviceUUID), RSSI and the
 * manufacturer-specific advertisement data as hex.
 */
data class BluetoothInfo(
    val deviceName: String,
    val deviceUUID: String,
    val rssi: Int,
    val advertisementData: String
)
