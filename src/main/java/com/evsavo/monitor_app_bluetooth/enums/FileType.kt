package com.evsavo.monitor_app_bluetooth.enums

/**
 * The files a G4 inverter keeps, by the name RWFile sends to ask for them (the constant's name).
 */
enum class FileType {
    safety,
    event,
    ivscan
}
