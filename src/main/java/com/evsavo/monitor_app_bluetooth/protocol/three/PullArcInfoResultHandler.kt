/*
 * Turns a successful ResultBean into the pull-arc information array using BaseSetting and the
 * module's React context. The array is then sent to the callback.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class PullArcInfoResultHandler(
  private val callback: Callback,
  private val module: ModBusModule3,
) : (ResultBean) -> Unit {

  override fun invoke(
    bean: ResultBean,
  ) {
    if (bean.isSuccess(callback)) {
      // Reached only when isSuccess(callback) returns true.
      val resArray = BaseSetting().getPullArcInfo(module.reactContext,bean)
      callback.invoke(bean.code, bean.message, resArray)
    }
  }
}
