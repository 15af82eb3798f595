package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One register of remote control 2 or of the remote-debug words.
 */
data class RemoteControlPartTwo(
    var type: String? = null,
    var des: String = "",
    var accuracy: String? = null,
    var unit: String? = null,
    var min: String? = null,
    var max: String? = null,
    var value: String = ""
) : BaseData()
