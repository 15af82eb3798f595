package com.evsavo.monitor_app_bluetooth.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object Util {

    /** The date [date] written in [pattern]; a text that does not parse gives the current time. */
    fun timeToDate(date: String, pattern: String): Calendar {
        val calendar = Calendar.getInstance()
        runCatching { SimpleDateFormat(pattern, Locale.US).parse(date) }.getOrNull()?.let { calendar.time = it }
        return calendar
    }

    /**
     * Milliseconds since 1970 of [time] written in [pattern], in the phone's time zone. Fields
     * need not be padded ("2024-1-2 3:4:5"). A text that does not parse gives 0.
     */
    fun timeToTimeStamp(time: String, pattern: String): Long =
        runCatching { SimpleDateFormat(pattern, Locale.US).parse(time)?.time }.getOrNull() ?: 0L

    /**
     * Compares versions such as "V1.5.4" part by part as numbers (a leading V is ignored, a
     * missing part counts as 0): negative, 0 or positive as [a] is older, the same or newer.
     */
    fun compareVersionStrings(a: String, b: String): Int {
        val partsA = a.trim().removePrefix("V").removePrefix("v").split(".")
        val partsB = b.trim().removePrefix("V").removePrefix("v").split(".")
        for (i in 0 until maxOf(partsA.size, partsB.size)) {
            val x = partsA.getOrNull(i)?.filter { it.isDigit() }?.toIntOrNull() ?: 0
            val y = partsB.getOrNull(i)?.filter { it.isDigit() }?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }
}
