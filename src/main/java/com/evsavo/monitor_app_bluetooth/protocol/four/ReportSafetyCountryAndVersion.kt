/*
 * Passes an already built array to the callback with code 0.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeArray

internal fun reportSafetyCountryAndVersion(callback: Callback, array: WritableNativeArray) {
    callback(0, "成功", array)
}
