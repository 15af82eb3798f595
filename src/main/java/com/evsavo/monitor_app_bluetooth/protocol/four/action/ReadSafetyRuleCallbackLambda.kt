/*
 * Receives a result code, message, file code and size. A code of 0 starts the rule read at index 0
 * and hands ReadSafetyRuleFileLambda the same builders and header so it can assemble the final
 * result. Any other code is reported to React Native as a final event, and then resumeLoop is
 * called.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.sendEvent

internal class ReadSafetyRuleCallbackLambda(
    private val reactContext: ReactApplicationContext,
    private val ver: String,
    private val payload: StringBuilder,
    private val body: StringBuilder,
    private val bean: ResultBean,
    private val header: String
) :
    (Int, String, String, Long) -> Unit {

    override fun invoke(code: Int, errorMsg: String, fileCode: String, fileSize: Long) {
        if (code == 0) {
            SafetyRule4.readDeviceRules(
                reactContext, 0, fileCode, ver, payload, body, ReadSafetyRuleFileLambda(
                    bean, payload, header, body, reactContext
                )
            )
        } else {
            sendEvent(
                reactContext, "SFReadSafetyRules",
                Arguments.createMap().apply {
                    putInt("code", code)
                    putString("msg", errorMsg)
                    putBoolean("isEnd", true)
                    putString("ver", ver)
                    // Progress is 0.0 on this path because no rule read was started.
                    putDouble("progress", 0.0)
                }
            )
            resumeLoop()
        }
    }

}
