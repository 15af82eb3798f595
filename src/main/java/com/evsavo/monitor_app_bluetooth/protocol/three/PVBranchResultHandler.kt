/*
 * Turns a successful ResultBean into a one-entry array for the PV branch current limit. The entry
 * holds a key, a scaled value, and fixed min and max strings.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

class PVBranchResultHandler(
  private val callback: Callback,
) : (ResultBean) -> Unit {

  override fun invoke(
    bean: ResultBean,
  ) {
    if (bean.isSuccess(callback)) {
      val resArray = Arguments.createArray()
      val map = Arguments.createMap()
      map.putString("key", "pv_branch_current_limit")
      // Requires bean.data to be non-null and non-empty, because !! and [0] throw otherwise. The
      // hex word is scaled by 0.1, so a decoded 100 becomes "10.0".
      val result = (ParseUtil.hexStringToDecimal(bean.data!![0]) * 0.1).toString()
      map.putString("value", result)
      // The bounds are constant strings and do not depend on the decoded value.
      map.putString("min", "0")
      map.putString("max", "65535")
      resArray.pushMap(map)
      callback.invoke(bean.code, bean.message, resArray)
    }
  }
}
