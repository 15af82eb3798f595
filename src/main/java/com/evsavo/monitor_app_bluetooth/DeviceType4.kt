package com.evsavo.monitor_app_bluetooth

/**
 * The G4 models. key is compared with characters 3 to 5 of the BLE name (DeviceInfo: a name of 20
 * or more characters whose key is listed here speaks protocol FOUR); index is the model's
 * position in a row's deviceSelect flag string ("1" = the row applies to it).
 * The tree does not give the model codes: these are chosen here, kept clear of LeoType's, and the
 * stand-in devices use the same (README, values the code does not give).
 */
enum class DeviceType4(val key: String, val index: Int) {
    G4_TYPE_1("401", 0),
    G4_TYPE_2("402", 1),
    G4_TYPE_3("403", 2)
}
