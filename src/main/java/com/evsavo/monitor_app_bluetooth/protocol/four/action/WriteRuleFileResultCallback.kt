/*
 * Handles the reply to a safety-rule write request and drives the rest of the write. On success it
 * fetches the safety file's info from RWFile, writes the rule content through
 * SafetyRule4.writeRules, then sends the 0xA410 command again to check the rule. Each outcome is
 * reported to JavaScript as an SFCheckSatftyRuleFile event carrying code and msg, and each branch
 * ends by calling resumeLoop.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.enums.FileType
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.sendEvent

import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 下发安规
 * @param content 安规内容
 * */
class WriteRuleFileResultCallback(private val reactContext: ReactApplicationContext, private val content: String) : (ResultBean) -> Unit {

    /**
     * 写入安规数据
     */
    override fun invoke(it: ResultBean) {
        if (it.isSuccess()){
            RWFile.getFileInfo(ModBusProtocol.funWriteFile, FileType.safety.name) { code, msg, fileCode, _ ->
                if (code == 0){
                    // content is reshaped by getRuleContent before writing, and the writeRules
                    // callback receives 0 on success.
                    val data = SaftyRuleUtlis.getRuleContent(content)
                    SafetyRule4.writeRules(reactContext,fileCode, data ,0){
                        if (it == 0){
                            val map = Arguments.createMap()
                            map.putInt("code", 0)
                            map.putString("msg","安规写入成功")
                            sendEvent(reactContext,"SFCheckSatftyRuleFile",map)

                            /**
                             * 校验安规
                             * */
                            (BluetoothSource.instance).write(ModBusProtocol().getCode(0xA410, 2),false, Protocol.FOUR){
                                // The check-success event is sent from a coroutine after a 500 ms
                                // delay, so it can reach JavaScript after resumeLoop has already
                                // run.
                                if (it.code == 0){
                                    GlobalScope.launch {
                                        delay(500)
                                        val map = Arguments.createMap()
                                        map.putInt("code", 0)
                                        map.putString("msg","安规检验成功")
                                        sendEvent(reactContext,"SFCheckSatftyRuleFile",map)
                                    }
                                }
                                resumeLoop()
                            }
                        }
                        // Reached after writeRules reports, whatever value it returned.
                        resumeLoop()
                    }
                }else{
                    val map = Arguments.createMap()
                    map.putInt("code", code)
                    map.putString("msg",msg)
                    sendEvent(reactContext,"SFCheckSatftyRuleFile",map)
                    resumeLoop()
                }
            }
        }else{
            // A failed write reply is reported with the fixed code 2, while file-info failures
            // forward RWFile's own code and message.
            val map = Arguments.createMap()
            map.putInt("code", 2)
            map.putString("msg","安规写入失败")
            sendEvent(reactContext, "SFCheckSatftyRuleFile", map)
            resumeLoop()
        }
    }
}
