/*
 * Builds historical energy statistics from a successful reply with
 * BaseSetting.getHistoryEnergyStatisticsInfo and returns them to the Callback. Only the raw data
 * list is handed over, not the whole bean or a context.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

//*****************************************************************
//功能	: -历史电能统计回调
//*****************************************************************
internal class HistoryElectricityCallback(
    private val callback: Callback
) : (ResultBean) -> Unit{
    override fun invoke(bean: ResultBean) {
        // No statistics are built unless isSuccess returns true.
        if (bean.isSuccess(callback)) {
            // bean.data is passed as it stands, including when it is null.
            val array = BaseSetting().getHistoryEnergyStatisticsInfo(
                bean.data
            )
            // The array is sent without a null check.
            callback.invoke(bean.code, bean.message, array)
        }
    }
}
