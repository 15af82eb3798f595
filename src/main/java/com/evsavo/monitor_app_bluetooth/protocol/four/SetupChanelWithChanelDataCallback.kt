package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class SetupChanelWithChanelDataCallback(val callback: Callback) : Function1<ResultBean, Unit> {
    override fun invoke(result: ResultBean) {
        // Passes the result's code, message and data (as an array the bridge carries) to the callback.
        callback.invoke(result.code, result.message, result.dataArray)
    }
}
