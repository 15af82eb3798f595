package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * deviceModel.json: the model name for a model code.
 */
data class DeviceModel(val info: List<DeviceModelItem?> = listOf())

data class DeviceModelItem(
    var key: String = "",
    var value: String = "",
    var deviceId: String = ""
)
