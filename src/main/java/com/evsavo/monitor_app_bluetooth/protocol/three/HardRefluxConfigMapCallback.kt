/*
 * Completes a Hard_Reflux_Config reply. HardRefluxConfigCallback builds a WritableMap holding key
 * and enable, then hands it here with the Callback. This handler adds the first data entry of the
 * follow-up read as "value" and sends the map.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/*******************************************************************
 *功	能	： 回流功率值回调返回
 *******************************************************************/
internal class HardRefluxConfigMapCallback(
    private val callback: Callback,
    private val map: WritableMap
) : (ResultBean) -> Unit {
    override fun invoke(bean: ResultBean) {
        if (bean.isSuccess(callback)) {
            // Only bean.data[0] is read and converted by ParseUtil.hexStringToDecimal; the !!
            // throws if data is null instead of replying.
            map.putInt("value", ParseUtil.hexStringToDecimal(bean.data!![0]))
            // The same map object from HardRefluxConfigCallback is sent, so key, enable and value
            // go out together.
            callback.invoke(bean.code, bean.message, map)
        }
    }
}
