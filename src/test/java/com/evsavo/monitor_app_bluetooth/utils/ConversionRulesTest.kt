/*
 * Checks conversion helpers against fixed worked values: Modbus CRC-16 and CRC-32, the safety-rule
 * checksum round trip, and signed and unsigned hex parsing and formatting. It also covers
 * ASCII-hex conversion, bit access, zero padding and byte reversal.
 */
package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.three.RegisterAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger

/** The rules the frames and files rest on: checksums, hex conversions, padding. */
class ConversionRulesTest {

    @Test
    fun checksums() {
        // Modbus read frames, CRC low byte first
        assertEquals("6866", CRCUtils.calculateCRC("010397000020"))
        assertEquals("C5CD", CRCUtils.calculateCRC("01030000000A"))
        assertEquals("CBF43926", CRCUtils.calculateHexStrCRC32("313233343536373839"))
        val rule = "Header:1,2,3,4,\nR1:10,-20,\nCS:0,0"
        // The checksum input is the header text followed by the rule content's entries, joined
        // with nothing between them.
        val content = SaftyRuleUtlis.getHeader(rule) + SaftyRuleUtlis.getRuleContent(rule)!!.joinToString("")
        // Swapping the CS:0,0 placeholder for what getCS returns makes the text verify; changing
        // one value, -20 to -21, then makes it fail.
        val signed = rule.replace("CS:0,0", SaftyRuleUtlis.getCS(content))
        assertTrue(SaftyRuleUtlis.verificationCS(signed))
        assertEquals(false, SaftyRuleUtlis.verificationCS(signed.replace("-20", "-21")))
    }

    @Test
    fun ruleTextThatIsEmptyOrLacksItsNineRulesIsRefused() {
        assertEquals(null, SaftyRuleUtlis.getHeader(""))
        assertEquals(false, SaftyRuleUtlis.verificationCS(""))
        var answer: ResultBean? = null
        // Rule text with one rule line and an unsigned CS answers code 21; answer is read right
        // after write returns, so the answer is given synchronously.
        FileSource.instance.write(RegisterAddress.Safty_Rule, 12, "Header:1,2,3,4,\nR1:10,-20,\nCS:0,0") { answer = it }
        assertEquals(21, answer?.code)
    }

    @Test
    fun hexConversions() {
        assertEquals(65535, ParseUtil.hexStringToDecimal("FFFF"))
        assertEquals(0, ParseUtil.hexStringToDecimal(null))
        // FF85 is 65413 unsigned; as a signed 16-bit value it is 65413 - 65536 = -123.
        assertEquals((-123).toShort(), ParseUtil.hexStringToShort("FF85"))
        assertEquals(-2, ParseUtil.hexStringToI32("FFFFFFFE"))
        assertEquals(BigInteger("FFFFFFFFFFFFFFFF", 16), ParseUtil.hexStringToLong("FFFFFFFFFFFFFFFF"))
        // Output is not padded (300 gives 12C), and a non-number gives an empty string.
        assertEquals(listOf("FF85", "12C", ""), listOf("-123", "300", "x").map { ParseUtil.decimal16ToHexString(it) })
        assertEquals(listOf("FFFF", "0000FFFE"), listOf(ParseUtil.I16ToHexString(-1), ParseUtil.I32ToHexString(65534)))
        assertEquals(listOf("A", "C", "C"), listOf(ParseUtil.decimalToHexString(10), ParseUtil.decimalToHexString("12"), ParseUtil.decimalToHexString(12.0)))
        assertEquals("SN01", ParseUtil.hexToASCII("534E30310000"))
        assertEquals("534E3031", ParseUtil.ASCIIToHex("SN01"))
        assertEquals(listOf("101", "5", "5"), listOf(ParseUtil.hexStringToBinaryString("0005"), ParseUtil.binaryStringToHexString("101"), ParseUtil.binaryStringToDecimal("101").toString()))
        // Bit indexes count from the least significant bit: 0b101 has 1 at index 2 and 0 at index
        // 1.
        assertEquals(listOf(1, 0), listOf(ParseUtil.getIndexBinary(0b101, 2), ParseUtil.getIndexBinary(0b101, 1)))
    }

    @Test
    fun paddingAndByteOrder() {
        // Padding only lengthens: a value already longer than the width, such as 12345, is kept
        // whole.
        assertEquals(listOf("001F", "12345", "0007"), listOf("1F".zeroPadding(4), zeroPadding("12345", 4), 7.zeroPadding(4)))
        assertEquals("AB00", zeroPaddingEnd("AB", 4))
        // Values shorter than four digits are padded first, so F splits as 00 and 0F.
        assertEquals(listOf("AB", "CD", "00", "0F"), listOf("ABCD".hexHigh(), hexLow("ABCD"), "F".hexHigh(), "F".hexLow()))
        assertEquals("78563412", "12345678".dataWithReverse())
    }
}
