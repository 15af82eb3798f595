/*
 * Reads the equipment model from a successful reply with BaseSetting.getEquipmentModel and returns
 * it to the Callback, using ModBusModule3's React context.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  设备型号的解析
//*****************************************************************
internal class EquipmentModelCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // The model is parsed only after isSuccess confirms the bean.
        if (bean.isSuccess(callback)) {
            val equipmentModel = BaseSetting().getEquipmentModel(module.reactContext, bean)
            // The parsed model is sent without a null check, alongside the reply's code and
            // message.
            callback.invoke(bean.code, bean.message, equipmentModel)
        }
    }
}
