/*
 * Reads a successful ResultBean's data words in order as year, month, day, hour, minute and
 * second. It sends the resulting text as the third callback argument.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

/**
 * Formats the six time registers as "20yy-MM-dd HH:mm:ss".
 */
internal class CurrentSystemTimeCallback(private val callback: Callback) :
    (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        bean.isSuccess(callback).let {
            if (it) {
                // Null data or any size other than six sends nothing, so the caller is never
                // called back in that case.
                if (bean.data?.size == 6) {
                    bean.data?.let {
                        // Each word is decoded from hex to decimal and padded to two digits; for
                        // example, words "0018","0001","0009","000E","0005","0007" give
                        // "2024-01-09 14:05:07".
                        val str =
                            "20" + ParseUtil.hexStringToDecimal(it[0]).toString().zeroPadding(2) + "-" +
                                    ParseUtil.hexStringToDecimal(it[1]).toString()
                                        .zeroPadding(2) + "-" + ParseUtil.hexStringToDecimal(
                                it[2]
                            ).toString().zeroPadding(2) + " " + ParseUtil.hexStringToDecimal(it[3]).toString()
                                .zeroPadding(2) + ":" + ParseUtil.hexStringToDecimal(it[4]).toString()
                                .zeroPadding(2) + ":" + ParseUtil.hexStringToDecimal(it[5]).toString()
                                .zeroPadding(2)
                        callback.invoke(bean.code, bean.message, str)
                    }
                }
            }
        }
    }

}
