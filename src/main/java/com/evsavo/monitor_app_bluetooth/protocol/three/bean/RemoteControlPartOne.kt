package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * One register of a control block; accuracy is the scale as text ("0": none).
 */
data class RemoteControlPartOne(
    var des: String = "",
    var key: String = "",
    var value: String = "",
    var type: String? = null,
    var accuracy: String = "0",
    var unit: String? = null,
    var min: String? = null,
    var max: String? = null,
    var enable: Int = 0
)
