package com.draradex.apconfig

import java.security.SecureRandom
import java.util.Locale

/** Hex text helpers of the command frame: two characters per byte, upper case on the wire. */
internal object HexCodec {
    private val random = SecureRandom()

    /** [byteCount] random bytes as hex text. */
    fun randomHex(byteCount: Int): String {
        val bytes = ByteArray(byteCount.coerceAtLeast(0))
        random.nextBytes(bytes)
        return bytesToString(bytes)
    }

    /** Left-pads [hex] with "0" to a whole number of [width]-character units. */
    fun padLeft(hex: String, width: Int): String {
        val rest = hex.length % width
        return if (rest == 0) hex else "0".repeat(width - rest) + hex
    }

    /** Splits hex text into its bytes, two characters each. */
    fun splitHex(hex: String): List<String> = hex.chunked(2)

    fun hexOfLong(value: Long): String = java.lang.Long.toHexString(value).uppercase(Locale.ROOT)

    /** The AT command text as hex of its UTF-8 bytes. */
    fun encodeCommand(command: String): String = bytesToString(command.toByteArray(Charsets.UTF_8))

    /** Hex of UTF-8 bytes back to text; "" when [hex] is not hex text. */
    fun decode(hex: String?): String {
        if (hex.isNullOrEmpty() || hex.length % 2 != 0) return ""
        return try {
            String(toBytes(hex), Charsets.UTF_8)
        } catch (e: NumberFormatException) {
            ""
        }
    }

    /** The sum of the payload's bytes, modulo 256, as two hex characters. */
    fun checksum(payload: String): String {
        var sum = 0
        for (b in toBytes(payload)) sum += b.toInt() and 0xFF
        return String.format(Locale.ROOT, "%02X", sum and 0xFF)
    }

    fun toBytes(hex: String): ByteArray = ByteArray(hex.length / 2) { i ->
        hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
    }

    fun bytesToString(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2)
        for (b in bytes) builder.append(String.format(Locale.ROOT, "%02X", b.toInt() and 0xFF))
        return builder.toString()
    }
}
