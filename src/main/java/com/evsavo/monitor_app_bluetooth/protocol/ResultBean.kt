package com.evsavo.monitor_app_bluetooth.protocol

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableArray

/**
 * The answer to one request written over BLE (BluetoothSource): code 0 is success, other codes
 * are the device's or the link's errors (13 time-out, 15 busy, 10000 send failure ...).
 * data holds the answer's values (the registers of a read, as 4 hex digits each), message the
 * text of an error or the payload of a frame with no register layout, responseStr the raw
 * answer as hex.
 */
open class ResultBean(
    var code: Int = 0,
    var message: String = "",
    var data: Array<String>? = null
) {
    var result: String = ""

    var responseStr: String? = null

    val msg: String
        get() = message

    /** data as an array the bridge carries to JS (it carries no Kotlin array). */
    val dataArray: WritableArray?
        get() = data?.let { Arguments.makeNativeArray(it.toList()) }

    fun isSuccess(): Boolean = code == 0

    /** On failure JS gets (code, message) through callback. */
    fun isSuccess(callback: Callback?): Boolean {
        if (!isSuccess()) {
            callback?.invoke(code, message)
        }
        return isSuccess()
    }

    override fun toString(): String =
        "ResultBean(code=$code, message='$message', data=${data?.contentToString()}, responseStr=$responseStr)"
}
