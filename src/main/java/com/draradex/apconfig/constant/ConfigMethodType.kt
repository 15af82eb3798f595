package com.draradex.apconfig.constant

/** The configuration methods a caller may allow in methodList, by [key]. */
enum class ConfigMethodType(val key: Int) {
    /** One command carrying SSID and password (AT+YWFPW). */
    Single(1),

    /** The step-by-step LPT or LPB command sequence. */
    LPT_LPB(2)
}
