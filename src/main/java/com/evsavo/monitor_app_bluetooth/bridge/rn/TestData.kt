/*
 * Builds fixed sample command maps in the shape the React Native bridge carries, one top-level
 * function per command, each returning a freshly created WritableMap. Most maps hold requestId,
 * nodeId and functionName at the top level, plus an optional nested map under the key params whose
 * keys depend on the command. Every value is put as a string, even ones that look numeric. The
 * functions share no state, so any of them can be called in any order and as often as needed, and
 * each call yields an independent map. testFileTransfer is the exception: its transfer fields sit
 * at the top level with no functionName or params, and testExportFaultRecordToUsb is the only
 * builder that takes an argument.
 */
package com.evsavo.monitor_app_bluetooth.bridge.rn

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * The channel goes in as the string "1", not an integer, so a consumer must read it with a string
 * getter and convert it itself.
 */
fun testReadIvScan(): WritableMap{
    val commandMap = Arguments.createMap()
    // Every builder uses this same requestId literal, so maps from different builders cannot be
    // told apart by requestId alone; functionName, or the file fields in testFileTransfer, is what
    // distinguishes them.
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "readIvScanData")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("ivScanChannel", "1")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * The content value is stored as one opaque string exactly as written; nothing here splits, checks
 * or converts it.
 */
fun testCustomCommand(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "customCommand")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("content", "0103970000206866")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * Carries a single param, manualTrigger, set to the string "1".
 */
fun testRemoteDebugTrigger(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "remoteDebugTrigger")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("manualTrigger", "1")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * Both params are strings; readTarget is passed through verbatim, with no parsing or formatting
 * here.
 */
fun testRemoteDebug(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "remoteDebug")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("readTarget", "20231207170814S")
    paramsMap.putString("readGroupNum", "1")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * This map has no params key at all, unlike testReadItalayAutoTestResult, so a consumer that looks
 * up params gets nothing back rather than an empty map.
 */
fun testReadRemoteDebugConfig(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "readRemoteDebugConfig")

    return commandMap
}

fun testSetRemoteDebugConfig(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "setRemoteDebugConfig")

    val paramsMap = Arguments.createMap()
    // The range 1..5 is inclusive, so five slots of five keys each give 25 entries; for example,
    // index 3 writes target3, group3, address3, scale3 and type3, each with the same value as
    // every other slot.
    for (index in 1 .. 5){
        paramsMap.putString("target$index", "0")
        paramsMap.putString("group$index", "255")
        paramsMap.putString("address$index", "1")
        paramsMap.putString("scale$index", "1")
        paramsMap.putString("type$index", "1")
    }

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * Like testReadRemoteDebugConfig, this builder sends only the three top-level fields and omits
 * params.
 */
fun testRemoteDebugTarget(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "remoteDebugTarget")

    return commandMap
}

/**
 * Sends only the three top-level fields; there is no params entry.
 */
fun testLoadStatus(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "loadStatus")

    return commandMap
}

/**
 * All three ivScan settings are sent together in one params map, each as a string.
 */
fun testSetIvScan(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "ivScan")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("ivScanPeriod", "300")
    paramsMap.putString("ivScanEnable", "1")
    paramsMap.putString("forceScan", "0")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * Paging is expressed as two string params, page "1" and pageSize "10"; nothing here checks that
 * they are positive.
 */
fun testReadHistoryEvents(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "readHistoryEvents")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("page", "1")
    paramsMap.putString("pageSize", "10")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

fun testReadEvents(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    // This is the only builder whose nodeId carries the _TERMINAL suffix; every other one uses the
    // bare id.
    commandMap.putString("nodeId", "SS398321103_TERMINAL")
    commandMap.putString("functionName", "readEvents")

    return commandMap
}

/**
 * Unlike the other builders, this one sets no functionName and no params; fileUrl, firmRole,
 * fileType and timeOutPeriod are all top-level string entries.
 */
fun testFileTransfer(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    // An absolute path on the device's shared storage, passed as a plain string with no check that
    // the file exists.
    commandMap.putString("fileUrl", "/sdcard/556483100834803712.sofar")
    commandMap.putString("firmRole", "255")
    commandMap.putString("fileType", "2")
    commandMap.putString("timeOutPeriod", "60")

    return commandMap
}

/**
 * The date is a plain string in year-month-day form and is not parsed or validated here.
 */
fun testReadHistoryEnergy(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "readHistoryEnergy")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("type", "1")
    paramsMap.putString("date", "2023-11-15")
    paramsMap.putString("dataType", "1")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * All four clear flags are set to "1" in the same params map, so one call asks for every one of
 * them at once.
 */
fun testFactoryReset(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "factoryReset")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("clearEnergyHistory", "1")
    paramsMap.putString("clearEventHistory", "1")
    paramsMap.putString("clearSetting", "1")
    paramsMap.putString("clearCalibrationFactor", "1")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

fun testReadAllSafety(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "readAllSafety")

    return commandMap
}

fun testReadEMSConfig(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "readEMSConfig")

    return commandMap
}

/**
 * The key BatConfig_ID mixes case and underscore, unlike the camelCase keys elsewhere, and map
 * keys are matched exactly, so a consumer must read it with this exact spelling.
 */
fun testReadBatteryConfig(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "readBatteryConfig")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("BatConfig_ID", "1")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

fun testEnergySetting(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "energyStorageModeSetting")

    val paramsMap = Arguments.createMap()
    // DGPower is a decimal written as the string "0.1", so the reader must convert it to a number
    // itself.
    paramsMap.putString("mode", "6")
    paramsMap.putString("DGPower", "0.1")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

fun testRead(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "readData")

    val paramsMap = Arguments.createMap()
    // The backslash keeps the dollar sign literal; without it Kotlin would read $safetyCountry as
    // a string template referring to a variable.
    paramsMap.putString("inv\$safetyCountry", "")
    paramsMap.putString("inv\$safetyVersion", "")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

fun testSet(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "setData")

    val paramsMap = Arguments.createMap()
    // The same dollar escape applies here, so the keys are stored with a literal dollar sign
    // between inv and the field name.
    paramsMap.putString("inv\$Country_Code_flash", "000-000")
    paramsMap.putString("inv\$Safety_Version_flash", "1006")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * The only builder that takes an argument: step is copied unchanged into params, so the caller
 * decides which step is requested.
 */
fun testExportFaultRecordToUsb(step: String): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "exportFaultRecordToUsb")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("step", step)

    commandMap.putMap("params", paramsMap)

    return commandMap
}

fun testStartUsbUpgrade(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "startUsbUpgrade")

    return commandMap
}

fun testQueryUsbUpgradeProgress(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "queryUsbUpgradeProgress")

    val paramsMap = Arguments.createMap()
    // Sends fileType and chipType as strings alongside the query; both are fixed values in this
    // builder.
    paramsMap.putString("fileType", "0")
    paramsMap.putString("chipType", "33")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * This builder and testQueryUsbUpgradeProgressG3 both send type "3", so the start and the progress
 * query for the G3 variant use the same type value.
 */
fun testStartUsbUpgradeG3(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "startUsbUpgradeG3")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("type", "3")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

fun testQueryUsbUpgradeProgressG3(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "queryUsbUpgradeProgressG3")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("type", "3")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * Unlike testExportFaultRecordToUsb, the step here is fixed at "1" rather than supplied by the
 * caller, and a type param is sent as well.
 */
fun testExportFileToUsb(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "exportFileToUsb")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("step", "1")
    paramsMap.putString("type", "2")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * Sends a single testMode param as the string "2".
 */
fun testStartItalayAutoTest(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "italayAutoTest")

    val paramsMap = Arguments.createMap()
    paramsMap.putString("testMode", "2")

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * An empty params map is attached rather than omitted, so a consumer that looks up params finds an
 * empty map here but nothing at all in testExportSafetyTxtFile.
 */
fun testReadItalayAutoTestResult(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "italayAutoTestResult")

    // An empty params map is still sent
    val paramsMap = Arguments.createMap()

    commandMap.putMap("params", paramsMap)

    return commandMap
}

/**
 * Sends only the three top-level fields and has no params entry.
 */
fun testExportSafetyTxtFile(): WritableMap{
    val commandMap = Arguments.createMap()
    commandMap.putString("requestId", "305343807581323264")
    commandMap.putString("nodeId", "SS398321103")
    commandMap.putString("functionName", "exportSafetyTxtFile")

    return commandMap
}
