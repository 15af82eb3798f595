/*
 * Finishes the chained rule read. When the code is 0 it sends one final event whose data joins the
 * header, the accumulated body and a checksum, and in every case it calls resumeLoop afterwards.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis

internal class ReadSafetyRuleFileLambda(
    private val bean: ResultBean,
    private val payload: StringBuilder,
    private val header: String,
    private val body: StringBuilder,
    private val reactContext: ReactApplicationContext
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        // A nonzero code sends no event from here; only resumeLoop runs.
        if (code == 0) {
            // The checksum covers the first two data elements followed by payload. The data sent
            // is header, then body, then that checksum.
            val xor = SaftyRuleUtlis.getCS("${bean.data!![0]}${bean.data!![1]}$payload")
            sendEvent(
                reactContext,
                "SFReadSafetyRules",
                Arguments.createMap()
                    .apply {
                        putInt("code", 0)
                        putString("msg", "读取成功")
                        putString("data", header + body.toString() + xor)
                        putBoolean("isEnd", true)
                        putString("ver", "")
                        putDouble("progress", 1.0)
                    }
            )
        }
        resumeLoop()
    }
}
