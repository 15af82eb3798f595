/*
 * Turns a successful ResultBean into the remote control information array and returns it through
 * the callback. Unlike the other handlers here, it needs no module or React context.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

class RemoteDebuggerControlsWordResultHandler(private val callback: Callback) : (ResultBean) -> Unit {

  override fun invoke(bean: ResultBean) {
    if (bean.isSuccess(callback)) {
      // Reached only when isSuccess(callback) is true.
      val resArray = BaseSetting().getRemoteControlInfo(bean)
      callback.invoke(bean.code, bean.message, resArray)
    }
  }
}
