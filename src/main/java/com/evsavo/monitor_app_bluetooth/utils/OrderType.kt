package com.evsavo.monitor_app_bluetooth.utils

/**
 * What a request written to the device is, and so how its answer is handled.
 */
enum class OrderType {
    /** A command whose answer is parsed into a ResultBean. */
    NORMAL,

    /** A read of the G4 "event" file. */
    FOUR_READ_EVENT,

    /** A read of the G4 "ivscan" file. */
    FOUR_IV_SCAN,

    /** A raw frame from JS; the answer is only passed back raw. */
    CMD_SEND_UN_ANALYSIS
}
