package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One register of system information 2 (model, serial numbers, versions).
 */
data class SystemInfoTwo(
    var desc: String = "",
    var value: String = ""
) : BaseData()
