package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.bridge.TransferManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.JsonElement

/*
 * The plain-function forms of the helpers (their extension forms are in Extensions.kt), and
 * sendEvent.
 */

fun zeroPadding(num: Any?, len: Int): String = num.zeroPadding(len)

fun zeroPaddingEnd(num: String?, len: Int): String = num.zeroPaddingEnd(len)

fun hexHigh(hex: String?): String = hex.hexHigh()

fun hexLow(hex: String?): String = hex.hexLow()

fun dataWithReverse(hex: String?): String = hex.dataWithReverse()

/** The register [offset] registers after [base]. */
fun calculateAddress(base: Int, offset: Int): Int = base + offset

/**
 * The bean's fields (as Gson names them) as a map for JS; whole numbers stay whole, null fields
 * are left out.
 */
fun beanToMap(bean: Any?): WritableNativeMap {
    val tree = Gson().toJsonTree(bean)
    @Suppress("UNCHECKED_CAST")
    val map = (if (tree.isJsonObject) jsonToJava(tree) else emptyMap<String, Any?>()) as Map<String, Any>
    return Arguments.makeNativeMap(map)
}

private fun jsonToJava(element: JsonElement): Any? = when {
    element.isJsonObject -> element.asJsonObject.entrySet().associate { it.key to jsonToJava(it.value) }
    element.isJsonArray -> element.asJsonArray.map { jsonToJava(it) }
    element.isJsonNull -> null
    element.asJsonPrimitive.isBoolean -> element.asBoolean
    element.asJsonPrimitive.isNumber -> element.asDouble.let { if (it % 1.0 == 0.0 && it in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()) it.toInt() else it }
    else -> element.asString
}

/** Sends an event to JS through the context's device event emitter; no context, no event. */
fun sendEvent(reactContext: ReactContext?, eventName: String, params: WritableMap?) {
    reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, params)
}

/**
 * Sends an event from code that holds no React context: the listener a module registered under
 * [eventName] with TransferManager (MqttModule for "nativeResponse") passes it on to JS.
 */
fun sendEvent(eventName: String, data: Map<String, Any?>?) {
    TransferManager.notify(eventName, data)
}
