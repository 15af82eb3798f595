/*
 * Parses a line-based rule text and checks its checksum. The first line is the header. The lines
 * after it, up to one starting with "CS:", are rule lines, and the last line is the tail. In each
 * line, the comma-separated decimal fields after a colon become zero-padded hex, concatenated
 * together. verificationCS(source) joins the header and rule hex, runs it through
 * CRCUtils.calculateCRC, a half swap and encode, and compares the result with the tail. getCS
 * builds a "CS:" line from the same computation.
 */
package com.evsavo.monitor_app_bluetooth.utils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object SaftyRuleUtlis {
    /**
     * 获取文件头
     */
    fun getHeader(source: String): String? {
        try {
            val bufferedReader = stringToBufferedReader(source)
            var tmp = bufferedReader.readLine() ?: return null
            // Uses the last colon, so text before it may hold colons of its own. A first line with
            // no colon yields null.
            var index = tmp.lastIndexOf(":")
            if (index < 0) {
                return null
            }
            // Cuts off the prefix and also the line's final character; for example "X:1,2,300;"
            // leaves "1,2,300".
            tmp = tmp.substring(index + 1, tmp.length - 1)
            val split =
                tmp.split(",".toRegex())
                    .toTypedArray()
            val sb = StringBuilder()
            for (i in split.indices) {
                tmp = split[i]
                tmp = ParseUtil.decimalToHexString(tmp)
                // The first two fields are padded to two hex digits and later fields to four, so a
                // hex value longer than its width is kept whole.
                sb.append(zeroPadding(tmp, if (i <= 1) 2 else 4))
            }
            return sb.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取安规rule
     */
    fun getRuleContent(source: String): ArrayList<String>? {
        try {
            val bufferedReader = stringToBufferedReader(source)
            // The first line is the header and is skipped; an empty source gives null.
            var tmp = bufferedReader.readLine()
            if (tmp == null) {
                return null
            }
            val rules = ArrayList<String>()
            // The run block reads the next line and yields it as the loop test. The loop stops at
            // end of input or at the "CS:" checksum line, which is not included.
            while (run {
                    tmp = bufferedReader.readLine()
                    tmp
                } != null) {
                if (tmp.startsWith("CS:")) {
                    break
                }
                val index = tmp.indexOf(":")
                // A rule line without a colon throws away all rules gathered so far and returns
                // null.
                if (index < 0) {
                    return null
                }
                tmp = tmp.substring(index + 1, tmp.length - 1)
                val split =
                    tmp.split(",".toRegex())
                        .toTypedArray()
                val sb = StringBuilder()
                for (s in split) {
                    // Fields are trimmed before conversion. Fields that convert to an empty string
                    // are left out, so one line's hex holds only the converted fields, each four
                    // digits wide.
                    tmp = s.trim()
                    tmp = ParseUtil.decimal16ToHexString(tmp)
                    if (tmp.isNotEmpty()) {
                        sb.append(zeroPadding(tmp, 4))
                    }
                }
                rules.add(sb.toString())
            }
            return rules
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取安规Rule数据
     */
    fun getRuleData(source: String): ArrayList<Array<String?>>? {
        try {
            val bufferedReader = stringToBufferedReader(source)
            var tmp = bufferedReader.readLine()
            if (tmp == null) {
                return null
            }
            val ruleData = ArrayList<Array<String?>>()
            while (run {
                    tmp = bufferedReader.readLine()
                    tmp
                } != null) {
                if (tmp.startsWith("CS:")) {
                    break
                }
                val index = tmp.indexOf(":")
                if (index < 0) {
                    return null
                }
                tmp = tmp.substring(index + 1, tmp.length - 1)
                val split =
                    tmp.split(",".toRegex())
                        .toTypedArray()
                // Unlike getRuleContent, each field keeps its position: there is one slot per
                // comma-separated field, left null when conversion gives "". Fields are also not
                // trimmed here.
                val dataSplit = arrayOfNulls<String>(split.size)
                for (j in split.indices) {
                    tmp = split[j]
                    tmp = ParseUtil.decimal16ToHexString(tmp)
                    if (tmp.isNotEmpty()) {
                        dataSplit[j] = zeroPadding(tmp, 4)
                    }
                }
                ruleData.add(dataSplit)
            }
            return ruleData
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取结尾数据
     */
    fun getTail(source: String): String? {
        try {
            val bufferedReader = stringToBufferedReader(source)
            var tmp: String? = null
            // 保留最后一行
            while (true) {
                val line = bufferedReader.readLine() ?: break
                tmp = line
            }
            // A source with no lines gives null.
            tmp ?: return null
            val index = tmp.lastIndexOf(":")
            if (index < 0) {
                return null
            }
            // Unlike the header and rule lines, the final character is kept here. Each field is
            // padded to two hex digits, so the tail is one byte per field, in order.
            tmp = tmp.substring(index + 1)
            val split =
                tmp.split(",".toRegex())
                    .toTypedArray()
            val sb = StringBuilder()
            for (s in split) {
                sb.append(zeroPadding(ParseUtil.decimalToHexString(s), 2))
            }
            return sb.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 生成校验字
     */
    fun getCS(content: String?): String {
        var crc = CRCUtils.calculateCRC(content)
        // Swaps the two halves of the CRC hex string before conversion; for example "ABCD" becomes
        // "CDAB".
        crc = crc.substring(crc.length / 2) + crc.substring(0, crc.length / 2)
        val decimal = ParseUtil.hexStringToDecimal(crc)
        var s = ParseUtil.decimalToHexString(encode(decimal).toInt())
        s = zeroPadding(s, 4)
        // Keeps only the last four hex digits so the value fits in two bytes.
        if (s.length > 4) {
            s = s.substring(s.length - 4)
        }
        // The low byte is written first and the high byte second, both in decimal. getTail turns
        // this back into hex in the same order, and verificationCS swaps the halves to recover s.
        val first = ParseUtil.hexStringToDecimal(s.substring(2))
        val second = ParseUtil.hexStringToDecimal(s.substring(0, 2))
        return "CS:$first,$second"
    }

    /**
     * Repeats getCS's computation but without zero padding. The tail's halves are swapped back
     * before parsing: for a tail built by getTail from a getCS line, low-then-high becomes
     * high-then-low.
     */
    fun verificationCS(tail: String?, content: String?): Boolean {
        val crc = CRCUtils.calculateCRC(content)
        val crcValue = crc.substring(crc.length / 2) + crc.substring(0, crc.length / 2)
        val decimal = ParseUtil.hexStringToDecimal(crcValue)

        var s = ParseUtil.decimalToHexString(encode(decimal).toInt())
        if (s.length > 4) {
            s = s.substring(s.length - 4)
        }
        var tailFront: String? = null
        var tailFrom: String? = null
        tail?.let {
            tailFront = tail.substring(0, tail.length / 2)
            tailFrom = tail.substring(tail.length / 2, tail.length)
        }
        val currentCV = ParseUtil.hexStringToDecimal(tailFrom + tailFront)
        // Comparing parsed numbers rather than strings lets an unpadded s match a padded tail.
        val cs =  ParseUtil.hexStringToDecimal(s)
        return currentCV == cs
    }
    /**
     * 检验CS
     */
    fun verificationCS(source: String): Boolean {
        // A missing header fails at once. Otherwise the rule hex is appended in line order after
        // the header to form the content the checksum covers.
        val header = getHeader(source) ?: return false
        val tail = getTail(source)
        val rule = getRuleContent(source)
        val sb = StringBuilder()
        sb.append(header)
        rule?.let {
            for (s in rule) sb.append(s)
        }
        val content = sb.toString()
        return verificationCS(tail, content)
    }

    /**
     * Raises crc modulo m to the power n by square-and-multiply: each set bit of n multiplies
     * result by the current a, and a is squared as n shifts right. Long arithmetic keeps products
     * of values below m from overflowing. toShort keeps the low 16 bits but reads them as signed,
     * so results of 0x8000 or more come back negative.
     */
    fun encode(crc: Int) : Int {
        val m = 65939L
        var a = crc % m
        var n = 17
        var result = 1L
        while (n > 0) {
            if (n and 1 == 1) {
                result = result * a % m
            }
            n = n ushr 1
            //属于乘方的操作直接用乘法超出范围
            a = a * a % m
        }
        //这个Short转化是为了保证值只有 0xffff
        return result.toShort().toInt()
    }

    /**
     * 不够位数的在前面补0，保留num的长度位数字
     *
     * @param num
     * 原始数据
     */
    fun zeroPadding(num: String, len: Int): String {
        // For example, zeroPadding("1F", 4) gives "001F". A string already len characters or
        // longer is returned unchanged, never cut.
        val mark = len - num.length
        if (mark <= 0) {
            return num
        }
        val sb = StringBuilder()
        for (i in 0 until mark) {
            sb.append('0')
        }
        return sb.append(num).toString()
    }

    /**
     * Each parser builds its own reader, so every call rescans the source from its first line.
     */
    fun stringToBufferedReader(source: String): BufferedReader {
        return BufferedReader(InputStreamReader(source.byteInputStream()))
    }
}
