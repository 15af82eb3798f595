package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/**
 * The near-field layer's forms of recorded and scanned data (plain maps and lists, no RN types).
 */
object DataFormatUtil {

    /** IV-scan words in voltage/current pairs (V/10, A/100), at most maxCount pairs: {voltage: [...], current: [...]}. */
    fun formatIvScanData(maxCount: Int, data: ArrayList<String?>): Any {
        val pairs = data.chunked(2).filter { it.size == 2 }.take(maxCount)
        return hashMapOf(
            "voltage" to pairs.map { (ParseUtil.hexStringToDecimal(it[0]) / 10.0).toString() },
            "current" to pairs.map { (ParseUtil.hexStringToDecimal(it[1]) / 100.0).toString() }
        )
    }

    /** Recorded words as signed decimal text. */
    fun formatRecorderData(data: ArrayList<String?>): Any =
        data.map { ParseUtil.hexStringToShort(it).toString() }

    /** Recorded words as signed decimal text, dealt into groupNum channels in turn. */
    fun formatRecorderDataToArrayList(groupNum: String, data: ArrayList<String?>): Any {
        val groups = groupNum.toIntOrNull()?.takeIf { it > 0 } ?: 1
        return (0 until groups).map { g -> data.filterIndexed { i, _ -> i % groups == g }.map { ParseUtil.hexStringToShort(it).toString() } }
    }
}
