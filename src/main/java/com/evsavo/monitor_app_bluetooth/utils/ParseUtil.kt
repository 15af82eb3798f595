package com.evsavo.monitor_app_bluetooth.utils

import java.math.BigInteger

/**
 * Conversions between the hex text of Modbus frames and numbers, binary strings and ASCII.
 * Hex comes out in upper case and unpadded (callers pad with zeroPadding). Null, blank or invalid
 * input gives 0 or "" and never throws, since callers hand in register values as String?.
 */
object ParseUtil {

    private fun clean(hex: String?): String = hex?.trim()?.replace(" ", "") ?: ""

    /** Unsigned value of up to 8 hex digits, e.g. "FFFF" gives 65535. */
    fun hexStringToDecimal(hex: String?): Int = clean(hex).toLongOrNull(16)?.toInt() ?: 0

    fun decimalToHexString(value: Int): String = Integer.toHexString(value).uppercase()

    fun decimalToHexString(value: Long): String = java.lang.Long.toHexString(value).uppercase()

    fun decimalToHexString(value: Double?): String = decimalToHexString(value?.toLong() ?: 0L)

    /** Decimal text ("12", "12.0") to hex; text that is no number gives "0". */
    fun decimalToHexString(value: String?): String =
        decimalToHexString(value?.trim()?.toDoubleOrNull()?.toLong() ?: 0L)

    /**
     * A signed decimal as 16-bit two's complement hex: -123 gives "FF85", 300 gives "12C".
     * Blank or non-numeric text gives "", which the safety-rule parser drops.
     */
    fun decimal16ToHexString(value: String?): String {
        val number = value?.trim()?.toDoubleOrNull() ?: return ""
        return decimal16ToHexString(number.toInt())
    }

    fun decimal16ToHexString(value: Int): String =
        if (value < 0) decimalToHexString(value and 0xFFFF) else decimalToHexString(value)

    fun decimal16ToHexString(value: Double?): String =
        if (value == null) "" else decimal16ToHexString(value.toInt())

    /** Signed 16-bit value: "FF85" gives -123. */
    fun hexStringToShort(hex: String?): Short = hexStringToDecimal(hex).toShort()

    /** Unsigned value of any length, e.g. a 64-bit mask of 16 hex digits. */
    fun hexStringToLong(hex: String?): BigInteger {
        val text = clean(hex)
        return if (text.isEmpty()) BigInteger.ZERO else runCatching { BigInteger(text, 16) }.getOrDefault(BigInteger.ZERO)
    }

    /** Signed 32-bit value: "FFFFFFFE" gives -2. */
    fun hexStringToI32(hex: String?): Int = hexStringToDecimal(hex)

    fun longToHexString(value: Long): String = decimalToHexString(value)

    fun longToHexString(value: BigInteger?): String = value?.toString(16)?.uppercase() ?: "0"

    fun longToHexString(value: String?): String = decimalToHexString(value)

    /** 16-bit two's complement, 4 digits: -1 gives "FFFF". */
    fun I16ToHexString(value: Int): String = decimalToHexString(value and 0xFFFF).padStart(4, '0')

    /** 32-bit two's complement, 8 digits. */
    fun I32ToHexString(value: Int): String = decimalToHexString(value).padStart(8, '0')

    /** Two hex digits per character; "00" bytes (the padding of fixed-size text fields) are left out. */
    fun hexToASCII(hex: String?): String {
        val text = clean(hex)
        val sb = StringBuilder()
        var i = 0
        while (i + 2 <= text.length) {
            val code = text.substring(i, i + 2).toIntOrNull(16) ?: 0
            if (code != 0) sb.append(code.toChar())
            i += 2
        }
        return sb.toString()
    }

    /** The bytes [start, end) of the hex text as ASCII. */
    fun hexToASCII(hex: String?, start: Int, end: Int): String {
        val text = clean(hex)
        val from = (start * 2).coerceIn(0, text.length)
        val to = (end * 2).coerceIn(from, text.length)
        return hexToASCII(text.substring(from, to))
    }

    fun ASCIIToHex(text: String?): String {
        val sb = StringBuilder()
        text?.forEach { sb.append(decimalToHexString(it.code and 0xFF).padStart(2, '0')) }
        return sb.toString()
    }

    /** Binary digits without leading zeros: "0005" gives "101". */
    fun hexStringToBinaryString(hex: String?): String = hexStringToLong(hex).toString(2)

    /** "101" gives "5". */
    fun binaryStringToHexString(binary: String?): String =
        (clean(binary).toBigIntegerOrNull(2) ?: BigInteger.ZERO).toString(16).uppercase()

    fun binaryStringToDecimal(binary: String?): Int = clean(binary).toLongOrNull(2)?.toInt() ?: 0

    fun decimalToBinaryString(value: Int): String = Integer.toBinaryString(value)

    /** Bit [index] of [value], 0 or 1. */
    fun getIndexBinary(value: Int, index: Int): Int = (value shr index) and 1

    fun byte2Hex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(HEX[(b.toInt() shr 4) and 0x0F]).append(HEX[b.toInt() and 0x0F])
        }
        return sb.toString()
    }

    private const val HEX = "0123456789ABCDEF"
}
