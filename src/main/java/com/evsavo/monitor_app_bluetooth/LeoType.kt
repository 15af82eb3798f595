package com.evsavo.monitor_app_bluetooth

/**
 * Keys are compared with characters 2 to 5 of a name of at least 20 characters. A match keeps
 * THREE and clears DeviceInfo's startPolling flag.
 */
enum class LeoType(val key: String) {
    LEO1("1027"),
    LEO1_W("1035"),
    LEO2("1026"),
    LEO2_W("1034"),
    LEO3("1017"),
    LEO3_W("1033"),
    LEO5("0023"),
    CH1000("0022"),
    SEM5000("0037")
}
