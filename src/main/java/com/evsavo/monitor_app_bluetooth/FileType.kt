/*
 * Maps each JS type code to a storage folder and a file suffix.
 */
package com.evsavo.monitor_app_bluetooth

enum class FileType(val type: String, val folder: String, val suffix: String) {
    safety("1", "saftyRule", "txt"),
    firmware("2", "firmware", "bin"),
    G4_Firmware("3", "G4_Firmware", "sofar"),
}
