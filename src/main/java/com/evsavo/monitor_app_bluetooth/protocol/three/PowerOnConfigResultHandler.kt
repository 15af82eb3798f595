/*
 * Turns a successful ResultBean into the power-on configuration list using BaseSetting and the
 * module's React context. The list is returned through the callback with the bean's code and
 * message.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class PowerOnConfigResultHandler(
  private val callback: Callback,
  private val module: ModBusModule3,
) : (ResultBean) -> Unit {

  override fun invoke(
    resultBean: ResultBean,
  ) {
    if (resultBean.isSuccess(callback)) {
      // Reached only when isSuccess(callback) is true. A new BaseSetting is created per
      // invocation.
      val resArray = BaseSetting().getPowerOnConfigList(module.reactContext,resultBean)
      callback.invoke(resultBean.code, resultBean.message, resArray)
    }
  }
}
