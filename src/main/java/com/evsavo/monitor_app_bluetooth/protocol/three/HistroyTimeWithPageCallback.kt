/*
 * Parses a successful paged history-time reply with BaseSetting.getHistroyTimeWithPage and returns
 * the result to the Callback, using the React context from ModBusModule3.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	:  历史时间的解析
//*****************************************************************
internal class HistroyTimeWithPageCallback(
    private val callback: Callback,
    private val module: ModBusModule3
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        // isSuccess decides whether anything is parsed or sent from here.
        if (bean.isSuccess(callback)) {
            // The parser receives the whole bean and the React context.
            val histroyTimeWithPage = BaseSetting().getHistroyTimeWithPage(
                module.reactContext, bean
            )
            // The parsed result is forwarded with no null check.
            callback.invoke(bean.code, bean.message, histroyTimeWithPage)
        }
    }
}
