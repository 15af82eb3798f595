/*
 * Holds the string constants for the module-four database tables, each value prefixed "four_" so
 * these tables stay apart from other modules.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

/**
 * 创建数据库常量
 */
object Table {
    /**
     * The values are the stored table names, so changing one, even to correct its spelling, makes
     * code read and write a different table than the data already saved.
     */
    const val RunInfo = "four_run" //运行状态
    const val WriteCommandsInfo = "four_writeCommands" //写入命令参数
    const val PCUInfo = "four_pcu" //PCU
    const val BDUInfo = "four_bdu" //BDU
    const val BmsInfo = "four_bms" //BMS
    const val Dcdc = "four_dcdc" //DC/DC
    const val ParamterInfo = "four_paramter" // 参数
    const val AllInterface = "four_allInterface" // 所有的接口
    const val ControlInfo = "four_control" // 控制指令
    const val PLC = "four_plc" // PLC
    const val RemoteControlInfo = "four_remoteControl" // 远程控制
    const val RemoteCommunicationInfo = "four_remoteCommunication" // 远程通信

    const val SaftyRule = "four_saftyRule" // 安规标准

    const val SystemInfo = "four_system" // 系统信息
    const val Factory = "four_factory" // 工厂信息

    const val bmsFault = "four_bmsFault" // BMS故障信息
    const val pcuWaring = "four_pcuWaring" // PCU告警信息
    const val dcdcWaring = "four_dcdcWaring" // dcdc告警信息
    const val pcuFault = "four_pcuFault" // pcu故障信息
    const val dcdcFault = "four_dcdcFault" // dcdc故障信息
    const val mainFault = "four_mainFault" // 主模块故障信息

    const val statusInfo = "four_statusInfo" // 状态信息
    const val energyRun = "four_energyRun"
    const val energyParameter = "four_energyParameter" // 能量参数

    const val Bit = "four_bit"
}
