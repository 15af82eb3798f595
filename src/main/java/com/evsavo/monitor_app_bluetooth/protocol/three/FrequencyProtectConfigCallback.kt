/*
 * Parses a successful frequency-protection configuration reply into a list through
 * BaseSetting.getFrequencyProtectConfigList and sends it to the Callback, taking the React context
 * from ModBusModule3.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  频率保护配置查询回调
//*****************************************************************
internal class FrequencyProtectConfigCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // If isSuccess returns false, no parsing happens and no reply is sent from here.
        if (bean.isSuccess(callback)) {
            val map = BaseSetting().getFrequencyProtectConfigList(module.reactContext, bean)
            // The Callback receives the list only when parsing returns non-null; otherwise it is
            // not invoked on this path.
            if (null != map) {
                callback.invoke(bean.code, bean.message, map)
            }
        }
    }
}
