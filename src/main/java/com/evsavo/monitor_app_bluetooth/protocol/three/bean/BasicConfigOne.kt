package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One parameter register; accuracy is the scale as text ("0.1").
 */
data class BasicConfigOne(
    var accuracy: String = "",
    var des: String = "",
    var unit: String? = null,
    var value: Double = 0.0,
    var min: Int = 0,
    var type: String? = null,
    var max: Double = 0.0
) : BaseData()
