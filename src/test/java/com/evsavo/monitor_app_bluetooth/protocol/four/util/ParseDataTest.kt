/*
 * Checks ParseData in both directions on hand-built BaseInfoBean lists: formatData turns hex
 * register words into the strings pages show, and unFormatDataListToString turns those strings
 * back into words. bean fills the fields these rules read, and shown and sent run the suspending
 * calls under runBlocking.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.util

import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The G4 pages' rules: register words to shown values (ParseData.formatData) and back. */
@RunWith(RobolectricTestRunner::class)
class ParseDataTest {
    private fun bean(key: String, type: String, value: String, parsing: Int = 0, accuracy: String? = null) =
        BaseInfoBean().apply { this.key = key; dataType = type; this.value = value; parsingType = parsing; this.accuracy = accuracy }

    private fun shown(vararg beans: BaseInfoBean) =
        runBlocking { ParseData.formatData(beans.toList()) }.toArrayList().map { (it as Map<*, *>)["value"] }

    private fun sent(vararg beans: BaseInfoBean) = runBlocking { ParseData.unFormatDataListToString(beans.toList()) }

    @Test
    fun registerWordsAsThePagesShowThem() {
        // I16 FF38 is -200, times 0.01 gives "-2.00"; U16 FFFF is 65535, times 0.1 gives "6553.5";
        // parsing 1 splits 0C05 into bytes 12 and 5, parsing 8 keeps the digits as 12:34, and
        // parsing 11 gives 0x12 = 18 and 0x1E = 30.
        assertEquals(
            listOf("SP", "12-5", "12:34", "18:30", "-2.00", "6553.5"),
            shown(bean("a", "ASCII", "5350"), bean("b", "U16", "0C05", 1), bean("c", "U16", "1234", 8), bean("d", "U16", "121E", 11),
                bean("e", "I16", "FF38", accuracy = "0.01"), bean("f", "U16", "FFFF", accuracy = "0.1")))
        // 32 bits: the _PartOne low word comes first and keeps its raw word
        assertEquals(listOf("FC18", "-10.00"), shown(bean("p_PartOne", "I32", "FC18", accuracy = "0.01"), bean("p", "I32", "FFFF", accuracy = "0.01")))
        // U32 joins high word 0001 and low 86A0 into 0x186A0 = 100000.
        assertEquals("100000", shown(bean("q_PartOne", "U32", "86A0"), bean("q", "U32", "0001"))[1])
    }

    /**
     * 12.35 at 0.1 becomes 123 = 007B, -2.00 at 0.01 becomes -200 = FF38, and -10.00 at 0.01 is
     * -1000 = 0xFFFFFC18, sent as one string with the low word first while its _PartOne gives "".
     */
    @Test
    fun shownValuesBackToRegisterWords() {
        // fractions below the accuracy are dropped; negative values in two's complement
        assertEquals(
            listOf("007B", "FF38", "0C05", "1234", "121E", "", "FC18FFFF"),
            sent(bean("a", "U16", "12.35", accuracy = "0.1"), bean("b", "I16", "-2.00", accuracy = "0.01"), bean("c", "U16", "12-5", 1),
                bean("d", "U16", "12:34", 8), bean("e", "U16", "18:30", 11),
                bean("p_PartOne", "I32", "0"), bean("p", "I32", "-10.00", accuracy = "0.01")))
    }
}
