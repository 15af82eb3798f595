package com.evsavo.monitor_app_bluetooth.db.bean

/** A JS key and the register that holds it on G3 and on G4 ("N", "N_k", or "-1": none). */
data class MappingBean(
    val monitorKey: String?,
    val type: String?,
    val threeStartAddress: String?,
    val fourStartAddress: String?
)

/** A row of a function's settings (e.g. BatteryConfig): its key and addresses on G3 and G4. */
data class FunctionAboutBean(
    val name: String?,
    val monitorKey: String?,
    val threeStartAddress: String,
    val fourStartAddress: String
)

/** A block of registers that holds a chip's version. */
data class ChipVersionBean(val startAddress: Int, val addressCount: Int)

/** A block of registers of one module type (PCU, BDU, BMS, DCDC ...), read again after the module is selected. */
data class GroupInterfaceBean(val startAddress: Int, val registerCount: Int)
