package com.evsavo.monitor_app_bluetooth.utils

import java.util.zip.CRC32

/**
 * Checksums over the bytes that hex text stands for.
 */
object CRCUtils {

    /**
     * CRC-16/MODBUS (start 0xFFFF, reflected polynomial 0xA001) as 4 hex digits, low byte first,
     * ready to append to a frame: "010397000020" gives "6866".
     */
    fun calculateCRC(hex: String?): String {
        var crc = 0xFFFF
        for (b in hexToBytes(hex)) {
            crc = crc xor (b.toInt() and 0xFF)
            repeat(8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        val low = ParseUtil.decimalToHexString(crc and 0xFF).padStart(2, '0')
        val high = ParseUtil.decimalToHexString(crc ushr 8).padStart(2, '0')
        return low + high
    }

    /** CRC-32 (as zip uses it) as 8 hex digits, high byte first. */
    fun calculateHexStrCRC32(hex: String?): String {
        val crc32 = CRC32()
        crc32.update(hexToBytes(hex))
        return ParseUtil.longToHexString(crc32.value).padStart(8, '0')
    }

    private fun hexToBytes(hex: String?): ByteArray {
        val text = hex?.replace(" ", "") ?: ""
        return ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
