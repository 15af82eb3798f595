/*
 * Defines Int codes 0 to 5 for firmware operation steps, with 0 meaning no operation; JvmName
 * exposes them to Java as static fields of FirmwareOperationKt.
 */
@file:JvmName("FirmwareOperationKt")

package com.evsavo.monitor_app_bluetooth.enums

/**
 * 操作类型
 */
const val SFFirmwareOperationNull = 0  //空操作
const val SFFirmwareOperationSharkHand = 1 //握手
const val SFFirmwareOperationGetFirmwareVersion = 2 //获取firmware version
const val SFFirmwareOperationDownloadFirmware = 3  //下载固件，也是上传文件
const val SFFirmwareOperationDistributeFirmware = 4    //分发固件
const val SFFirmwareOperationCheckFirmware = 5     //固件检测
