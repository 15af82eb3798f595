/*
 * Handles the reply to one step of a chained, indexed read of safety rules. Each reply is stored,
 * parsed into the shared body and payload builders, and reported to React Native as a progress
 * event. The next index is then requested through SafetyRule4.readDeviceRules with the same
 * callback. A failed reply ends the chain: it sends a final failure event and passes 0x10 to the
 * callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ReadDeviceRulesLambda(
    private val index: Int,
    private val body: StringBuilder,
    private val payload: StringBuilder,
    private val orderBean: InterfaceBean,
    private val ver: String,
    private val reactContext: ReactApplicationContext,
    private val fileCode: String,
    private val callback: (code: Int) -> Unit
) : (ResultBean) -> Unit {

    override fun invoke(bean: ResultBean) {
        // The store runs on the IO dispatcher and is not awaited, so it also happens for failed
        // replies and may finish after the parsing below.
        GlobalScope.launch(Dispatchers.IO) {
            DbManager.updateValue(orderBean.infoId!!, orderBean.tableName!!, bean.data)
        }
        if (bean.isSuccess()) {
            SafetyRule4.hexDataToRuleData(index, body, payload, bean.data!!.toList(), orderBean.infoId!!)
            sendEvent(
                reactContext, "SFReadSafetyRules",
                Arguments.createMap().apply {
                    putInt("code", 0)
                    putString("msg", "读取成功")
                    putString("data", "")
                    putBoolean("isEnd", false)
                    putString("ver", ver)
                    // Progress grows by a tenth per step; for example, index 0 gives 0.1 and index
                    // 4 gives 0.5.
                    putDouble("progress", (index + 1) * 0.10)
                }
            )
            SafetyRule4.readDeviceRules(reactContext, index + 1, fileCode, ver, payload, body, callback)
        } else {
            sendEvent(
                reactContext, "SFReadSafetyRules",
                Arguments.createMap().apply {
                    putInt("code", 0x10)
                    putString("msg", "读取失败")
                    putBoolean("isEnd", true)
                    putString("ver", ver)
                    putDouble("progress", (index + 1) * 0.10)
                }
            )
            callback.invoke(0x10)
        }
    }
}
