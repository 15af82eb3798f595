package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One read-only value register.
 */
data class InfoBean(
    var type: String? = null,
    var desc: String = "",
    var max: String = "",
    var min: String = "",
    var accuracy: Double = 0.0,
    var unit: String = "",
    var value: String = ""
) : BaseData()
