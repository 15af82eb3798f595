/*
 * Writes each message to Android's log under the tag APConfig and also, stamped to the
 * millisecond, into a list shared through one lazily built instance.
 */
package com.draradex.apconfig

import android.util.Log
import com.draradex.apconfig.log.APDebugLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Keeps the log of the current configuration run; configure clears it at the start of each run. */
class AppLogger {
    /**
     * Readers get this live list, not a copy.
     */
    var logs: MutableList<APDebugLog>? = ArrayList()
        private set

    /**
     * clear and log both lock this instance, so one never runs while the other edits the list.
     */
    @Synchronized
    fun clear() {
        logs?.clear()
    }

    fun info(message: String) {
        log(message, null)
    }

    @Synchronized
    fun log(message: String, throwable: Throwable? = null) {
        val text = if (throwable == null) message else "$message: $throwable"
        Log.i("APConfig", text)
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        logs?.add(APDebugLog(date, text))
    }

    companion object {
        val instance: AppLogger by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppLogger() }
    }
}
