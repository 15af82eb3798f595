/*
 * Logs the battery configuration result as a warning under DataConversionManager's tag, then
 * passes it unchanged to the callback on the calling thread.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.LogUtil

internal fun reportBatteryConfigResult(result: CallbackBean, callback: (CallbackBean) -> Unit) {
    LogUtil.w(DataConversionManager.TAG, "result=$result")
    callback(result)
}
