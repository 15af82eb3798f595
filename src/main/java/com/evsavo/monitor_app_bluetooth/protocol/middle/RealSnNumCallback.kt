package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/**
 * str and snNum are only appended to, never cleared, so each call needs fresh builders.
 */
internal fun realSnNumCallback(
    secondFrame: String,
    map: HashMap<String, String>,
    callback: (CallbackBean) -> Unit,
    str: StringBuilder,
    snNum: StringBuilder
): (ResultBean) -> Unit = {
    if (it.isSuccess()) {
        it.data?.forEach { dataBean ->
            str.append(dataBean)
        }
        // The second frame is sent only after the first read succeeds; its data is appended after
        // the first frame's data in str.
        BluetoothSource.instance.write(
            order = secondFrame,
            callback = { it1 ->
                if (it1.isSuccess()) {
                    it1.data?.forEach { queryBean ->
                        str.append(queryBean)
                    }
                    // Each pair of hex digits is one ASCII character of the serial number
                    for (i in str.indices step 2) {
                        snNum.append(ParseUtil.hexToASCII(str.substring(i, i + 2)))
                    }
                    // For example, str "4142" yields snNum "AB".
                    map["SnNum"] = snNum.toString()
                    callback(CallbackBean(it1.code, it1.message, map))
                } else {
                    map["SnNum"] = ""
                    callback(
                        CallbackBean(
                            it1.code, it1.message, map
                        )
                    )
                }
            }
        )
    } else {
        map["SnNum"] = ""
        callback(
            CallbackBean(
                it.code, it.message, map
            )
        )
    }

}
