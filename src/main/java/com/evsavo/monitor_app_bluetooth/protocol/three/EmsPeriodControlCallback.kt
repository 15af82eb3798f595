/*
 * Turns a successful EMS period-control reply into a map through BaseSetting.getEmsPeriodControl
 * and returns it through the Callback. No module or React context is needed, because the parser
 * takes only the bean.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	: -EMS时段控制
//*****************************************************************
internal class EmsPeriodControlCallback(
    private val callback: Callback
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // A false result from isSuccess stops processing here.
        if (bean.isSuccess(callback)) {
            val map = BaseSetting().getEmsPeriodControl(bean)
            // A null map causes no reply from this method.
            if (null != map) {
                callback.invoke(bean.code, bean.message, map)
            }
        }
    }
}
