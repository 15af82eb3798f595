package com.draradex.apconfig

/**
 * Checks and escapes the values that go into AT command arguments. Arguments are separated by
 * commas, so a comma or backslash inside an SSID or password is sent behind a backslash.
 */
internal object AtArgument {
    fun escape(value: String): String? = value.replace("\\", "\\\\").replace(",", "\\,")

    /** An SSID has 1 to 32 bytes in UTF-8. */
    fun isValid(ssid: String): Boolean = ssid.toByteArray(Charsets.UTF_8).size in 1..32

    /** A device SN is all digits: the frame carries it as a number. */
    fun validate(sn: String): Boolean = sn.isNotEmpty() && sn.all { it in '0'..'9' }

    fun toLongOrDefault(value: String, default: Long = 0L): Long = value.toLongOrNull() ?: default
}
