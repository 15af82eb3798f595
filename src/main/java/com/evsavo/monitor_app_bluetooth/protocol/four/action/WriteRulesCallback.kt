/*
 * Handles the completion of one rule write in a chained sequence: success moves on to the next
 * entry of list, and failure ends the chain and reports code 2.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.utils.sendEvent

class WriteRulesCallback(
    private val reactContext: ReactApplicationContext,
    private val fileCode: String,
    private val list: ArrayList<String>,
    private val index: Int,
    private val callback: (Int) -> Unit
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        // 如果返回码为0，表示成功，继续写下一条规则
        if (code == 0) {
            // After rule 0 succeeds, writeRules runs with index 1, keeping fileCode and the same
            // final callback.
            SafetyRule4.writeRules(reactContext, fileCode, list, index + 1, callback)
        } else {
            // 如果写入规则时出错，推送异常写入失败
            val map: WritableMap = Arguments.createMap()
            // Code 2 goes into both the event and the callback, so React listeners and the caller
            // see the same result.
            map.putInt("code", 2)
            map.putString("msg", "安规写入失败")
            sendEvent(reactContext, "SFCheckSatftyRuleFile", map)
            callback(2)
        }
        Log.i("SafetyRule4", "success...$code")
    }

}
