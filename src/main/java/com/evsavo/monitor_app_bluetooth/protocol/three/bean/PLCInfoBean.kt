/*
 * Holds one described reading; type, accuracy, unit and value can be reassigned, desc cannot.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

data class PLCInfoBean(
    var type: String? = null,
    var accuracy: Double = 0.0,
    var unit: String? = "",
    val desc: String,
    var value: String
) : BaseData()
