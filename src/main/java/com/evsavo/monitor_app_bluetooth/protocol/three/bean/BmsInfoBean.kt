package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One battery-management register.
 */
data class BmsInfoBean(
    var type: String? = null,
    var desc: String = "",
    var accuracy: Double = 0.0,
    var unit: String = "",
    var value: String = ""
) : BaseData()
