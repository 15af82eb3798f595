/*
 * Builds the peak clipping settings array from a successful ResultBean through BaseSetting's peak
 * shaving reader. The result is passed to the callback only when that reader returns an array.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class PeakClippingModeResultHandler(
  private val callback: Callback,
  private val module: ModBusModule3,
) : (ResultBean) -> Unit {

  override fun invoke(
    bean: ResultBean,
  ) {
    if (bean.isSuccess(callback)) {
      val resArray = BaseSetting().getPeakShavingModule(module.reactContext,bean)
      // A null array from BaseSetting means the callback is never invoked, not even with the code
      // and message.
      resArray?.let {
        callback.invoke(bean.code, bean.message, it)
      }
    }
  }
}
