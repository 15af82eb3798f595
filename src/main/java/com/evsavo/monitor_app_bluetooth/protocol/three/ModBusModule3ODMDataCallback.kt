/*
 * First stage of the ODM read: on success it sends the ODM_Data2 request and hands the first bean
 * to ModBusModule3ODMDataResultCallback, which answers JS.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol

internal class ModBusModule3ODMDataCallback(
    private val callback: Callback
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // callback gets no reply from this stage, because it is passed on to the second stage
            // together with the first bean.
            BluetoothSource.getInstance().write(
                ModBusProtocol().getCode(
                    RegisterAddress.ODM_Data2, 0x40
                ), callback = ModBusModule3ODMDataResultCallback(
                    callback,
                    bean
                )
            )
        }
    }
}
