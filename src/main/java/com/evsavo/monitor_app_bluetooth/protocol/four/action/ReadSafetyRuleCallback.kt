/*
 * Run by BluetoothOrderManager to read the device's safety rule: it sends the command built by
 * ModBusProtocol().getCode(0xA410, 2) and waits for the reply. On a successful reply with data, it
 * starts readSafetyRuleUpdate on the IO dispatcher, builds the rule version from the two returned
 * words, and asks RWFile for the safety file's info, handing the result to
 * ReadSafetyRuleCallbackLambda. A failed or empty reply calls resumeLoop instead.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.enums.FileType
import com.evsavo.monitor_app_bluetooth.protocol.four.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 读安规
 * */
class ReadSafetyRuleCallback(
    private val reactContext: ReactApplicationContext,
    private val payload: StringBuilder,
    private val body: StringBuilder
):(BluetoothOrderManager)->Unit {

    override fun invoke(bluetoothOrderManager: BluetoothOrderManager) {
        (BluetoothSource.instance).write(ModBusProtocol().getCode(0xA410, 2),false, Protocol.FOUR){
            if (it.isSuccess() && it.data != null){
                // The update runs concurrently with the version parsing and the file-info request
                // below, so their order is not fixed.
                GlobalScope.launch(Dispatchers.IO) {
                    readSafetyRuleUpdate(it)
                }
                /**
                 * 解析安规版本号
                * */
                val country = ParseUtil.hexStringToDecimal(it.data!![0]?.substring(0, 2)).zeroPadding(2)
                val region = ParseUtil.hexStringToDecimal(it.data!![0]?.substring(2)).zeroPadding(2)
                val ver = ParseUtil.hexStringToDecimal(it.data!![1])
                // version is a labelled line ending in a newline, and ruleVersion is the
                // dash-joined form such as 10-03-5.
                val version = "COUNTRY&Region&Ver:$country,$region,$ver,\n"
                val ruleVersion = "$country-$region-$ver"

                RWFile.getFileInfo(ModBusProtocol.funReadFile, FileType.safety.name, ReadSafetyRuleCallbackLambda(reactContext, ruleVersion,payload,body, it,version))
            }else{
                resumeLoop()
            }
        }
    }
}
