/*
 * Parses a successful EMS configuration reply and returns it to the Callback. The constructor's
 * index is passed with the reply and the React context to BaseSetting.getEmsConfigInfo, which
 * picks how the reply is read.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  Ems配置信息回调
//*****************************************************************
internal class EmsConfigInfoCallback(
    private val callback: Callback,
    private val index: Int,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {

    override fun invoke(bean: ResultBean) {
        // Nothing is parsed or sent from here unless isSuccess returns true for this bean.
        if (bean.isSuccess(callback)) {
            // index comes first in the argument list, ahead of the React context and the bean.
            val emsConfigInfo = BaseSetting().getEmsConfigInfo(index, module.reactContext, bean)
            // A null result means the Callback is not invoked at all on this path.
            if (emsConfigInfo != null) {
                callback.invoke(bean.code, bean.message, emsConfigInfo)
            }
        }
    }
}
