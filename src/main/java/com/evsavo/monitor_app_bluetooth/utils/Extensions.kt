package com.evsavo.monitor_app_bluetooth.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import java.math.BigDecimal
import java.math.RoundingMode

/*
 * The extension forms of the helpers. Their plain-function forms are in Helpers.kt: a helper and
 * its extension share a JVM signature, so they cannot live in one file.
 */

/** Left-pads the text with '0' to [length] characters and never cuts it: 1F gives "001F" for 4. */
fun Any?.zeroPadding(length: Int): String = (this?.toString() ?: "").padStart(length, '0')

/** Right-pads the text with '0' to [length] characters. */
fun String?.zeroPaddingEnd(length: Int): String = (this ?: "").padEnd(length, '0')

/** The high byte of a register: "ABCD" gives "AB". */
fun String?.hexHigh(): String = zeroPadding(4).let { it.substring(0, it.length / 2) }

/** The low byte of a register: "ABCD" gives "CD". */
fun String?.hexLow(): String = zeroPadding(4).let { it.substring(it.length / 2) }

/** Reverses the byte order of the hex text: "12345678" gives "78563412". */
fun String?.dataWithReverse(): String = (this ?: "").chunked(2).reversed().joinToString("")

/** The number in the text ("12", "12.7" gives 12), 0 when there is none. */
fun String?.toIntSafe(): Int = this?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() } ?: 0

fun String?.toLongSafe(): Long = this?.trim()?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() } ?: 0L

fun Boolean.toInt(): Int = if (this) 1 else 0

/** Rounds half up to [decimals] places, which drops the float noise of `value * 0.1`. */
fun Double.round(decimals: Int): Double =
    if (isNaN() || isInfinite()) this else BigDecimal(toString()).setScale(decimals, RoundingMode.HALF_UP).toDouble()

/** The decimal places of an accuracy such as 0.01 (2) or 1 (0). */
fun Any?.decimalPlaces(): Int =
    this?.toString()?.toBigDecimalOrNull()?.stripTrailingZeros()?.scale()?.coerceAtLeast(0) ?: 0

/** The value under [key] as text, "" when it is absent. */
fun Map<*, *>?.optString(key: String): String = this?.get(key)?.toString() ?: ""

/** A number, or text holding one, under [key]; 0 otherwise. */
fun Map<*, *>?.optInt(key: String): Int = when (val value = this?.get(key)) {
    is Number -> value.toInt()
    is String -> value.toIntSafe()
    else -> 0
}

/** true for true, "true", a non-zero number or "1"; false otherwise. */
fun Map<*, *>?.optBoolean(key: String): Boolean = when (val value = this?.get(key)) {
    is Boolean -> value
    is Number -> value.toInt() != 0
    is String -> value.equals("true", true) || value.toIntSafe() != 0
    else -> false
}

/** The value under [key] as text (numbers and booleans too), null when absent or null. */
fun ReadableMap?.optString(key: String): String? {
    if (this == null || !hasKey(key)) return null
    return when (getType(key)) {
        ReadableType.Null -> null
        ReadableType.String -> getString(key)
        else -> toHashMap()[key]?.toString()
    }
}

/** A writable copy of the map. */
fun ReadableMap.toWriteMap(): WritableMap = Arguments.makeNativeMap(toHashMap())

fun ReadableArray?.toListString(): String = this?.toArrayList().toString()

/** The bean's fields as a map for JS (see [beanToMap]). */
fun Any.beanToMap(): WritableNativeMap = beanToMap(this)
