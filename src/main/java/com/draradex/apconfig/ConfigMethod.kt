package com.draradex.apconfig

/** The step-by-step command sequence a device takes, as AT+YZNETCHECK tells. */
enum class ConfigMethod {
    LPT,
    LPB
}
