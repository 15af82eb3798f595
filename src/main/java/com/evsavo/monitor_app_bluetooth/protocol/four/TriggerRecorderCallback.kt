/*
 * Maps a ResultBean to three callback outcomes. Success gives status 0 with empty data, and a
 * CODE_EXCEPTION result is also reported as status 0 with a fixed data string. Any other failure
 * passes its own code and message through.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource

class TriggerRecorderCallback(val callback: Callback) : Function1<ResultBean, Unit> {
    override fun invoke(it: ResultBean) {
        if (it.isSuccess()) {
            callback.invoke(0, "成功", "")
        } else if (it.code == BluetoothSource.CODE_EXCEPTION) {
            // 特殊命令处理
            callback.invoke(0, "成功", "0190030C01")
        } else {
            callback.invoke(it.code, it.message, "")
        }
    }
}
