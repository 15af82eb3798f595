/*
 * Turns a successful ResultBean into the second remote control list using BaseSetting and the
 * module's React context. The result is passed to the callback with the bean's code and message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class RemoteContolPartTwoResultHandler(
  private val callback: Callback,
  private val module: ModBusModule3,
) : (ResultBean) -> Unit {

  override fun invoke(
    bean: ResultBean,
  ) {
    if (bean.isSuccess(callback)) {
      // Reached only when isSuccess(callback) returns true.
      val resArray = BaseSetting().getRemoteContolPartTwoList(module.reactContext,bean)
      callback.invoke(bean.code, bean.message, resArray)
    }
  }
}
