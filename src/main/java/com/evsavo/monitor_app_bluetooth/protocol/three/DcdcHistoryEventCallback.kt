/*
 * Parses a successful DCDC history reply with BaseSetting.getDcdcHistroyTimeWithPage and returns
 * the result through the React Native Callback, reading the React context from the owning
 * ModBusModule3.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  DCDC历史记录的回调
//*****************************************************************
internal class DcdcHistoryEventCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // When isSuccess returns false, this method sends nothing further itself; isSuccess is
        // given the callback so it can act on that case.
        if (bean.isSuccess(callback)) {
            val map = BaseSetting().getDcdcHistroyTimeWithPage(
                module.reactContext,
                bean
            )
            // Code, message and map go out as three arguments, and the map is not checked for null
            // first.
            callback.invoke(bean.code, bean.message, map)
        }
    }
}
