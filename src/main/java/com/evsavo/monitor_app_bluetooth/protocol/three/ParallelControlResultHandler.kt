/*
 * Decodes the first three hex words of a successful ResultBean into parallel-operation settings.
 * These are the control value, the master/slave value and the address. Each is returned as a
 * key/value map in one array through the callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

class ParallelControlResultHandler(
  private val callback: Callback,
) : (ResultBean) -> Unit {

  override fun invoke(
    bean: ResultBean,
  ) {
    if (bean.isSuccess(callback)) {
      // If bean.data is null, the handler returns without invoking the callback. Each hex string
      // becomes a decimal number.
      val dataList = bean.data?.map { ParseUtil.hexStringToDecimal(it) } ?: return
      val resArray = Arguments.createArray()
      val map = Arguments.createMap()
      map.putString("key", "Parallel_Control")
      // Indexes 0, 1 and 2 are read directly, so the list needs at least three entries or an
      // exception is thrown. The values are sent as decimal strings, not scaled.
      map.putString("value",dataList[0].toString())
      resArray.pushMap(map)

      val map1 = Arguments.createMap()
      map1.putString("key", "Parallel_Master_Slave")
      map1.putString("value",dataList[1].toString())
      resArray.pushMap(map1)

      val map2 = Arguments.createMap()
      map2.putString("key", "Parallel_Address")
      map2.putString("value",dataList[2].toString())
      resArray.pushMap(map2)
      // All three maps are pushed in a fixed order before the single callback invocation.
      callback.invoke(bean.code, bean.message, resArray)
    }
  }
}
