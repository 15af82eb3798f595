package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One register of the reactive-power safety region.
 */
data class ReactivePower(
    var accuracy: Double = 0.0,
    var des: String = "",
    var index: Int = 0,
    var key: String = "",
    var type: String? = null,
    var unit: String? = null,
    var value: Double = 0.0,
    var min: Double = 0.0,
    var max: Double = 0.0,
    var enable: Int = 0
)
