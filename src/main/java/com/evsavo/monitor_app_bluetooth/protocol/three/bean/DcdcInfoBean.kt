package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One DC-DC or EMS register; "&" in the key stands for the module index.
 */
data class DcdcInfoBean(
    var type: String? = null,
    var desc: String = "",
    var accuracy: Double = 0.0,
    var unit: String = "",
    var value: String = ""
) : BaseData()
