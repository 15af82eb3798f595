package com.evsavo.monitor.wificonfig.util

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Sends an event to JS through the device event emitter.
 */
fun ReactContext.sendEvent(eventName: String, params: WritableMap?) {
    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
}
