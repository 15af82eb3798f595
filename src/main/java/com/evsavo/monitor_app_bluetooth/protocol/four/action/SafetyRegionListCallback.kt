/*
 * Handles the safety-file lookup result for a batch of safety-region records. On success it writes
 * all records as one string, mirrors them into the database, then reports and resumes the loop; on
 * failure it reports and resumes at once.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SafetyRegionListCallback(
    private val callback: Callback,
    private val infoList: List<BaseInfoBean>
) : (Int, String, String, Long) -> Unit {

    override fun invoke(code: Int, msg: String, fileCode: String, version: Long) {
        if (code == 0) {
            GlobalScope.launch(Dispatchers.IO) {
                // infoList must be non-empty and its first infoId non-null, because !! throws
                // otherwise; infoId 3 gives offset 6, and all records are written from there in
                // list order.
                val offset = infoList[0].infoId!! * 2
                val dataList = ParseData.unFormatDataListToString(infoList)
                RWFile.write(
                    fileCode,
                    offset,
                    dataList.reduce { acc, s -> acc + s }
                ) { code, msg ->
                    if (code == 0) {
                        // The rows are stored under the first record's infoId, and this update is
                        // not awaited before the callback runs.
                        GlobalScope.launch(Dispatchers.IO) {
                            DbManager.updateValue(
                                infoList[0].infoId!!,
                                "four_saftyRule",
                                dataList.toTypedArray()
                            )
                        }
                    }
                    callback(code, msg)
                    resumeLoop()
                }
            }
        }
        else {
            // On the failure path, the fileCode and version values are not used.
            callback(code, msg)
            resumeLoop()
        }
    }

}
