package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * The key every field descriptor carries, and the enable flag the block's mask sets.
 */
open class BaseData {
    var key: String = ""
    var enable: Int = 0
}
