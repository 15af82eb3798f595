package com.evsavo.monitor_app_bluetooth.utils

import android.util.Log

/**
 * The project's log, over android.util.Log; a null message is logged as "null".
 */
object LogUtil {
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun w(tag: String, msg: String?) {
        Log.w(tag, msg.toString())
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }
}
