/*
 * Maps a numeric request type to the four-digit start address string for a block of parameters to
 * read. Types 1 to 12 each select one stored address, and every other value, including 0 and
 * negatives, falls back to the system part one address.
 */
package com.evsavo.monitor_app_bluetooth.enums

object SFGetAddressMaskType {

    // 读取货币单位的起始地址
    val SFGetAddressMaskTypeCurrency = "0040"

    // 读取系统1参数的起始地址
    val SFGetAddressMaskTypeSystemPartOne = "0400"

    // 读取系统2参数的起始地址
    val SFGetAddressMaskTypeSystemPartTwo = "0440"

    // 读取并网参数的起始地址
    val SFGetAddressMaskTypeGridConnectedOutput = "0480"

    // 读取离网参数的起始地址
    val SFGetAddressMaskTypeOffGridOutput = "0500"

    // 读取PV输入参数的起始地址
    val SFGetAddressMaskTypePVInput = "0580"

    // 读取电池1参数的起始地址
    val SFGetAddressMaskTypeBatteryPartOne = "0600"

    // 读取电池2参数的起始地址
    val SFGetAddressMaskTypeBatteryPartTwo = "0640"

    // 读取电量参数的起始地址
    val SFGetAddressMaskTypeElectricQuantity = "0680"

    // 读取基本1参数的起始地址
    val SFGetAddressMaskTypeBasicPartOne = "1000"

    // 读取基本2参数的起始地址
    val SFGetAddressMaskTypeBasicPartTwo = "1040"

    // 读取远程控制参数的起始地址
    val SFGetAddressMaskTypeRemoteControl = "1100"
    /**
     * For example, type 6 returns "0580" and type 12 returns "1100", while type 13 or 0 returns
     * "0400", the same as type 2, so the result alone cannot show whether the type was unknown.
     */
    fun getAddressMaskStartWithType(type: Int): String {
        return when (type) {
            1 -> SFGetAddressMaskTypeCurrency
            2 -> SFGetAddressMaskTypeSystemPartOne
            3 -> SFGetAddressMaskTypeSystemPartTwo
            4 -> SFGetAddressMaskTypeGridConnectedOutput
            5 -> SFGetAddressMaskTypeOffGridOutput
            6 -> SFGetAddressMaskTypePVInput
            7 -> SFGetAddressMaskTypeBatteryPartOne
            8 -> SFGetAddressMaskTypeBatteryPartTwo
            9 -> SFGetAddressMaskTypeElectricQuantity
            10 -> SFGetAddressMaskTypeBasicPartOne
            11 -> SFGetAddressMaskTypeBasicPartTwo
            12 -> SFGetAddressMaskTypeRemoteControl
            else -> SFGetAddressMaskTypeSystemPartOne
        }
    }
}
