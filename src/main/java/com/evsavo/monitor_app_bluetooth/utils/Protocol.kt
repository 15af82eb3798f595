package com.evsavo.monitor_app_bluetooth.utils

/**
 * The inverter's protocol generation: THREE (G3) or FOUR (G4). DeviceInfo tells them apart.
 */
enum class Protocol {
    THREE,
    FOUR
}
