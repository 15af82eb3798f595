package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis

internal class ReadSafetyRuleFileLambda(
    private val bean: ResultBean,
    private val builder: StringBuilder,
    private val header: String,
    private val result: StringBuilder,
    private val reactContext: ReactApplicationContext
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        // Only code 0 sends the final event here. Other codes send nothing from this class.
        if (code == 0) {
            // The checksum covers the first two data elements followed by builder. The data sent
            // is header, then result, then that checksum.
            val xor = SaftyRuleUtlis.getCS("${bean.data!![0]}${bean.data!![1]}$builder")
            sendEvent(
                reactContext,
                "SFReadSafetyRules",
                Arguments.createMap()
                    .apply {
                        putInt("code", 0)
                        putString("msg", "读取成功")
                        putString("data", header.toString() + result.toString() + xor)
                        putBoolean("isEnd", true)
                        putString("ver", "")
                        putDouble("progress", 1.0)
                    }
            )
        }
        // The loop resumes on every outcome, success or failure.
        resumeLoop()
    }
}
