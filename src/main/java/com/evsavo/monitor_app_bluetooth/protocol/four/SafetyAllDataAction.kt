/*
 * Wraps a React Native callback as a three-argument function that forwards code, message and map
 * unchanged.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap

class SafetyAllDataAction(private val callback: Callback) :(Int, String, WritableMap) -> Unit{
   override fun invoke(code: Int, msg: String, data: WritableMap) {
       callback(code,msg,data)
    }
}
