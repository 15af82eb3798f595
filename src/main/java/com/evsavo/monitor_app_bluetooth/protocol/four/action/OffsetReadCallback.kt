/*
 * Reacts to one fetch step for a register block. A nonzero code resumes the polling loop and
 * passes the error on. Otherwise it reads the block's bytes from the path, saves them to the
 * database and, in an IO coroutine, returns the formatted rows.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class OffsetReadCallback(
    private val orderBean: InterfaceBean,
    private val callback: Callback
) : (Int, String, String, Long) -> Unit {
    override fun invoke(code: Int, message: String, path: String, reserveTime: Long) {
        if (code != 0) {
            resumeLoop()
            callback.invoke(code, message)
            return
        }
        // Each register is two bytes, so infoId 100 with registerCount 8 reads 16 bytes starting
        // at byte offset 200.
        RWFile.read(path, orderBean.infoId!! * 2, orderBean.registerCount!! * 2) {
            if (it.isSuccess(callback)) {
                GlobalScope.launch(Dispatchers.IO) {
                    DbManager.updateValue(orderBean.infoId!!, orderBean.tableName!!, it.data)
                    // The end address is inclusive: infoId 100 with 8 registers loads addresses
                    // 100 to 107.
                    val list = DbManager.loadDataByStartAddress(
                        orderBean.infoId!!,
                        orderBean.infoId!! + orderBean.registerCount!! - 1,
                        orderBean.tableName!!,
                    )
                    val data = ParseData.formatData(list)
                    callback.invoke(it.code, it.message, data)
                }
            }
            // The loop is resumed whether or not the read succeeded, and possibly before the
            // launched database work has finished.
            resumeLoop()
        }
    }
}
