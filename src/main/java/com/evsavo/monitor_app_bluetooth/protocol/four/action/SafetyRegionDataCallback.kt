/*
 * Writes one safety-region record into the device's safety file and mirrors it into the local
 * database. It first looks up the file code for writing, then writes the joined strings. Every
 * path ends by passing code and msg to the React callback and then calling resumeLoop.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.enums.FileType
import com.evsavo.monitor_app_bluetooth.protocol.four.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SafetyRegionDataCallback(
    private val infoId: Int,
    private val dataList: List<String>,
    private val callback: Callback
) : (BluetoothOrderManager) -> Unit {
    override fun invoke(it: BluetoothOrderManager) {
        RWFile.getFileInfo(ModBusProtocol.funWriteFile, FileType.safety.name) { code, msg, fileCode, version ->
            if (code == 0)
                // The offset is infoId * 2, so infoId 5 writes at 10; reduce joins the strings in
                // order and throws if dataList is empty.
                RWFile.write(
                    fileCode,
                    infoId * 2,
                    dataList.reduce { acc, s -> acc + s }
                ) { code, msg ->
                    if (code == 0) {
                        // The database update runs in the background and is not awaited, so the
                        // callback fires before it completes.
                        GlobalScope.launch(Dispatchers.IO) {
                            DbManager.updateValue(infoId, "four_saftyRule", dataList.toTypedArray())
                        }
                    }
                    callback(code, msg)
                    resumeLoop()
                }
            else {
                callback(code, msg)
                resumeLoop()
            }
        }
    }

}
