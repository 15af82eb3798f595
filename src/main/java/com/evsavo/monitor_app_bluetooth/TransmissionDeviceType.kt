package com.evsavo.monitor_app_bluetooth

/**
 * Who answers a frame sent over BLE: the inverter (DEFAULT) or the data-logger stick itself
 * (BLUE_COLLECTOR, its parameter frames).
 */
enum class TransmissionDeviceType {
    DEFAULT,
    BLUE_COLLECTOR
}
