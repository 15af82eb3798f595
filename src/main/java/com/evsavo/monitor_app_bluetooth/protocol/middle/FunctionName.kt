/*
 * Holds the string keys that name protocol functions, one constant per operation, each value
 * spelled exactly like its identifier. Several come in pairs, such as read and set variants, and
 * the USB upgrade keys also have G3 variants.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

/**
 * Because these are const vals in an object, the values are compile-time constants inlined at
 * every use and can serve as when branches; changing a value changes the key at each of those
 * sites once they are recompiled.
 */
object FunctionName {
    /**
     * 读取数据
     */
    const val readData = "readData"

    /**
     * 下发命令
     */
    const val customCommand = "customCommand"

    /**
     * 读取事件
     */
    const val readEvents = "readEvents"

    /**
     * 读取历史事件
     */
    const val readHistoryEvents = "readHistoryEvents"

    /**
     * 读取历史能量
     */
    const val readHistoryEnergy = "readHistoryEnergy"

    /**
     * 设置参数
     */
    const val setData = "setData"

    /**
     * 获取实时数据信息
     */
    const val loadStatus = "loadStatus"

    /**
     * 更新SN号
     */
    const val updateSnNum = "updateSnNum"

    /**
     * 读取全部安规参数
     */
    const val readAllSafety = "readAllSafety"

    /**
     * 阈值设置
     */
    const val setEMSConfig = "setEMSConfig"

    /**
     * 意大利自动测试
     */
    const val italayAutoTest = "italayAutoTest"

    /**
     * 意大利自动测试返回结果
     */
    const val italayAutoTestResult = "italayAutoTestResult"


    /**
     * 导出安规文件
     */
    const val exportSafetyTxtFile = "exportSafetyTxtFile"

    /**
     * USB升级
     */
    const val startUsbUpgrade = "startUsbUpgrade"

    /**
     * USB升级G3
     */
    const val startUsbUpgradeG3 = "startUsbUpgradeG3"

    /**
     * USB升级 进度
     */
    const val queryUsbUpgradeProgress = "queryUsbUpgradeProgress"

    /**
     * USB升级 进度 G3
     */
    const val queryUsbUpgradeProgressG3 = "queryUsbUpgradeProgressG3"

    /**
     * 阈值设置读取
     */
    const val readEMSConfig = "readEMSConfig"

    /**
     * 导出日志文件
     */
    const val exportFileToUsb = "exportFileToUsb"

    /**
     * 导出故障记录文件
     */
    const val exportFaultRecordToUsb = "exportFaultRecordToUsb"

    /**
     * 恢复出厂设置
     */
    const val factoryReset = "factoryReset"

    /**
     * IV扫描
     */
    const val ivScanStart = "ivScanStart"

    /**
     * IV扫描配置-设置启用状态和周期
     */
    const val ivScanSetEnableAndPeriod = "ivScanSetEnableAndPeriod"

    /**
     * IV扫描配置-读取启用状态和周期
     */
    const val ivScanReadEnableAndPeriod = "ivScanReadEnableAndPeriod"

    /**
     * IV扫描配置-设置通道值并读取扫描结果
     */
    const val ivScanSetChannelAndRead = "ivScanSetChannelAndRead"

    /**
     * IV扫描配置
     */
    const val ivScan = "ivScan"

    /**
     * 读取IV扫描数据
     */
    const val readIvScanData = "readIvScanData"

    /**
     * 读取远程调试配置
     */
    const val readRemoteDebugConfig = "readRemoteDebugConfig"

    /**
     * 设置远程调试配置
     */
    const val setRemoteDebugConfig = "setRemoteDebugConfig"
    /**
     * remoteDebug, remoteDebug_Trigger, remoteDebugTrigger and remoteDebugTarget are four distinct
     * strings that differ only by underscores and suffixes, so a slip in the key silently names
     * another function. The underscored trigger and remoteDebugTrigger are separate entries even
     * though both are described as a trigger.
     */
    const val remoteDebug = "remoteDebug"

    /**
     * 远程调试触发
     */
    const val remoteDebug_Trigger = "remoteDebug_Trigger"

    /**
     * 远程调试结果
     */
    const val remoteDebug_Result = "remoteDebug_Result"

    /**
     * 远程调试挂起
     */
    const val remoteDebug_HangUp = "remoteDebug_HangUp"

    /**
     * 储能工作模式读取
     */
    const val energyStorageModeRead = "energyStorageModeRead"

    /**
     * 储能工作模式设置
     */
    const val energyStorageModeSetting = "energyStorageModeSetting"

    /**
     * 工程配置调试
     */
    const val remoteDebugTarget = "remoteDebugTarget"

    /**
     * 工程配置调试
     */
    const val remoteDebugTrigger = "remoteDebugTrigger"

    /**
     * 电池阈值设置读取
     */
    const val readBatteryConfig = "readBatteryConfig"

    /**
     * 电池阈值设置
     */
    const val setBatteryConfig = "setBatteryConfig"
}
