package com.evsavo.monitor_app_bluetooth.protocol.middle.bean

/**
 * What a near-field or polling-loop step reports: a code (0 success), its message, the data it
 * read and, for transfers, the progress.
 */
class CallbackBean(
    var code: Int = 0,
    var msg: String? = "",
    var data: Any? = null,
    var progress: Int = 0
)
