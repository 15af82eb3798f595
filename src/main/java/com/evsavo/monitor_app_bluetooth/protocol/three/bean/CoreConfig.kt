package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One register of the core-function block ("U16" or two "ASCII" characters).
 */
data class CoreConfig(
    var type: String? = null,
    var accuracy: Double = 0.0,
    var des: String = "",
    var value: String = ""
) : BaseData()
