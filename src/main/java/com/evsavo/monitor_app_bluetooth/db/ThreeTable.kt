package com.evsavo.monitor_app_bluetooth.db

/**
 * 三相数据Db表定义
 */
object ThreeTable {
    /**
     * Each value is a table name with the three_ prefix. Changing a value points reads and writes
     * at a different table, so rows stored under the old name are no longer reached.
     */
    const val StatusInfo = "three_statusInfo" //状态信息
    const val ManagerG3 = "three_manager" //管理信息G3
    const val SystemInfoG3 = "three_systemInfo" //系统信息G3
    const val CommonInfoG3 = "three_common" //通用信息G3
    const val BatteryInfo = "three_batteryInfo" //电池信息
    const val SafetyG3 = "three_safety" //安全组G3
    const val BasicInfoG3 = "three_basic" //基本信息G3
    const val CoreFunctionG3 = "three_coreFunction" //核心功能信息G3
    const val GridConnectOutG3 = "three_gridConnectOut" //并网输出信息G3
    const val OffGridOutG3 = "three_offGridOut" //离网输出信息G3
    const val BduFaultG3 = "three_bduFault" //BDU故障信息G3
    const val PcuFaultG3 = "three_pcuFault" //PCU故障信息G3
    const val PcuWaringG3 = "three_pcuWaring" //PCU告警信息G3
    const val MainFaultG3 = "three_mainFault" //主故障信息G3
    const val DcdcFaultG3 = "three_dcdcFault" //DCDC故障信息G3
    const val BmsInfoG3 = "three_bms" //BMS信息G3
    const val DcdcG3 = "three_dcdc" //DCDC信息G3
    const val PvInputG3 = "three_pvInput" //PV输入信息G3
    const val ConfluenceInfoG3 = "three_confluenceInfo" //组网信息G3
    const val RemoteControlG3 = "three_remoteControl" //远程控制G3
    const val TerminalTemp = "three_terminalTemp" //终端漏电流检测温度
    const val TerminalTempFault = "three_terminalTempFault" //终端漏电流检测温度故障
    const val ArcPullInfoG3 = "three_arcPullInfo" //三相大功率拉弧检测信息G3
    const val CustomBlocks_0 = "three_customBlocks_0" //三相自定义数据块_0  STP

    const val CustomBlocks_4 = "three_customBlocks_4"  //三相自定义数据块_4  电池充放电 stp
    const val CustomBlocks_5 = "three_customBlocks_5" //三相自定义数据块_5  系统故障 stp
    const val PcuAndBduG3 = "three_pcuAndBdu" // 系统状态信息_PCU和BDU从属状态 stp
    /**
     * This is kept apart from ElectricG3 ("three_electric") even though both are described as
     * meter info; the two names address different tables.
     */
    const val MeterInfo = "three_meter" //电表信息 stp
    const val BitG3 = "three_bit" //升级bit信息

    const val AllInterfaceG3 = "three_allInterface" //全部接口参数信息G3
    const val ChipVersionG3 = "three_chipversion" //芯片版本信息
    const val BatteryInputG3 = "three_batteryInput" //电池输入信息G3
    const val PlcG3 = "three_plc" //PLC信息G3
    const val ElectricG3 = "three_electric" //电表信息G3

    const val InternalInfoG3 = "three_internalInfo" //  内部信息G3
}
