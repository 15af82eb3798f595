/*
 * Turns the hex entries of a successful response into a React array with one element per bit
 * character. When type is 1, the last entry is kept out of the bit string. If that entry has four
 * characters, it is appended as a dotted string built from its high and low halves.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

class GetAddressMaskWithTypeHandler(private val callback: Callback, private val type: Int) :
    (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            bean.data?.apply {
                val dataList = ArrayList<String?>()
                // With type 1 and three entries, limitSize is 2, so only the first two entries are
                // turned into bits. Any other type uses every entry.
                val limitSize = if (type == 1) size - 1 else size
                forEachIndexed { index, data ->
                    if (index < limitSize) {
                        dataList.add(data)
                    }
                }
                // Padding keeps every entry at four bits per hex digit, so "0A" adds "00001010".
                val binaryStr = dataList.fold("") { prev, curr ->
                    prev + ParseUtil.hexStringToBinaryString(curr).zeroPadding((curr?.length ?: 0) * 4)
                }
                val array = Arguments.createArray()
                // Each bit character becomes its own array element, so a two-digit entry adds
                // eight elements.
                binaryStr.forEach { data ->
                    array.pushString(data.toString())
                }
                // 单独处理最后一个数据
                if (type == 1) {
                    this.last().let { last ->
                        if (last.length == 4) {
                            // substring(1) drops the first character of hexHigh before the dot is
                            // joined. A last entry whose length is not four adds nothing.
                            val res = "${last.hexHigh().substring(1)}.${last.hexLow()}"
                            array.pushString(res)
                        }
                    }
                }
                callback.invoke(bean.code, bean.message, array)
            }
        }
    }
}
