package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One safety-region register; a negative min marks a signed field.
 */
data class BaseConfig(
    var accuracy: Double = 0.0,
    var des: String = "",
    var index: Int = 0,
    var type: String? = null,
    var unit: String? = null,
    var value: Double = 0.0,
    var min: Double = 0.0,
    var max: Double = 0.0
) : BaseData()
