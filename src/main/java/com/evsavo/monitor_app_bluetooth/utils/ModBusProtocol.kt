package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.protocol.BlueParams

/**
 * Builds the Modbus RTU frames written to the inverter, as hex text with the CRC appended
 * (CRC-16/MODBUS, low byte first): read holding registers (03) and write multiple registers
 * (0x10), plus the G4 file read. The function codes the G4 file, download and upgrade frames use
 * are vendor codes the code does not give: chosen here (README, "Values the code does not give").
 */
class ModBusProtocol {

    companion object {
        const val deviceAddress = "01"
        const val funRead = "03"
        const val funWrite = "10"
        /** Read Device Identification (Modbus 0x2B, MEI type 0x0E). */
        const val funDeviceCode = "2B"
        const val funReadFile = "41"
        const val funWriteFile = "42"
        const val funDownloadFile = "43"
        const val funFrameworkUpdate = "44"
        const val funReadEnergy = "45"
    }

    private fun hex4(value: Int) = ParseUtil.decimalToHexString(value).zeroPadding(4)

    private fun withCrc(frame: String) = frame + CRCUtils.calculateCRC(frame)

    /** Read count registers from startAddress: "01 03 addr count CRC". */
    fun getCode(startAddress: Int, count: Int): String =
        withCrc(deviceAddress + funRead + hex4(startAddress) + hex4(count))

    /**
     * Write count registers from startAddress with data (4 hex digits a register; shorter data is
     * left-padded to count registers): "01 10 addr count bytes data CRC".
     */
    fun getCode(startAddress: Int, count: Int, data: String?): String {
        val values = (data ?: "").replace(" ", "").zeroPadding(count * 4)
        val bytes = ParseUtil.decimalToHexString(values.length / 2).zeroPadding(2)
        return withCrc(deviceAddress + funWrite + hex4(startAddress) + hex4(count) + bytes + values)
    }

    /** Write the flag (true 0001, false 0000) to each of count registers from startAddress. */
    fun getCode(startAddress: Int, count: Int, flag: Boolean): String =
        getCode(startAddress, count, (if (flag) "0001" else "0000").repeat(count))

    /** The same frames with the address as hex text ("A060", "0088"). */
    fun getCode(startAddress: String, count: Int): String =
        getCode(ParseUtil.hexStringToDecimal(startAddress), count)

    fun getCode(startAddress: String, count: Int, data: String?): String =
        getCode(ParseUtil.hexStringToDecimal(startAddress), count, data)

    /**
     * The BLE data logger's parameter frame: "01", cmd ("0001" read, "0002" write), the number of
     * parameters (1 byte), then each parameter's id (4 hex digits), followed, when it carries
     * packData, by the value's byte count (1 byte) and the value; CRC.
     */
    fun getCode(cmd: String, params: List<BlueParams>): String {
        val entries = params.joinToString("") { param ->
            param.paramsId.zeroPadding(4) + (param.packData?.let {
                ParseUtil.decimalToHexString(it.length / 2).zeroPadding(2) + it
            } ?: "")
        }
        return withCrc(deviceAddress + cmd + ParseUtil.decimalToHexString(params.size).zeroPadding(2) + entries)
    }

    /** G4 file read: "01 funReadFile 02 fileCode offset length CRC" (offset and length in bytes). */
    fun getG4FileReadCode(offset: Int, length: Int, fileCode: String): String =
        withCrc(deviceAddress + funReadFile + "02" + fileCode + hex4(offset) + hex4(length))
}
