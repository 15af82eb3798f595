package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/**
 * snHex and snNum are only appended to, never cleared, so each call needs fresh builders.
 */
internal fun realSnNumCallback(
    secondFrame: String,
    map: HashMap<String, String>,
    callback: (CallbackBean) -> Unit,
    snHex: StringBuilder,
    snNum: StringBuilder
): (ResultBean) -> Unit = {
    if (it.isSuccess()) {
        it.data?.forEach { dataBean ->
            snHex.append(dataBean)
        }
        // The second frame is sent only after the first read succeeds; its data is appended after
        // the first frame's data in snHex.
        BluetoothSource.instance.write(
            order = secondFrame,
            callback = { secondAnswer ->
                if (secondAnswer.isSuccess()) {
                    secondAnswer.data?.forEach { queryBean ->
                        snHex.append(queryBean)
                    }
                    // Each pair of hex digits is one ASCII character of the serial number
                    for (i in snHex.indices step 2) {
                        snNum.append(ParseUtil.hexToASCII(snHex.substring(i, i + 2)))
                    }
                    // For example, snHex "4142" yields snNum "AB".
                    map["SnNum"] = snNum.toString()
                    callback(CallbackBean(secondAnswer.code, secondAnswer.message, map))
                } else {
                    map["SnNum"] = ""
                    callback(
                        CallbackBean(
                            secondAnswer.code, secondAnswer.message, map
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
