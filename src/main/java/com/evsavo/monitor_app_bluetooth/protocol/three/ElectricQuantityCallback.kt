/*
 * Reads the electric quantity from a successful reply via BaseSetting.getElectricQuantity and
 * sends it to the Callback, using the React context from ModBusModule3.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  解析电量
//*****************************************************************
internal class ElectricQuantityCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // Parsing happens only when isSuccess returns true; the callback is passed in too.
        if (bean.isSuccess(callback)) {
            val value = BaseSetting().getElectricQuantity(module.reactContext, bean)
            // Unlike several sibling handlers, the parsed value is forwarded without a null check,
            // so the third argument may be whatever getElectricQuantity returns.
            callback.invoke(bean.code, bean.message, value)
        }
    }
}
