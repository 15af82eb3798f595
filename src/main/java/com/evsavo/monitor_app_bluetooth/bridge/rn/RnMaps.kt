package com.evsavo.monitor_app_bluetooth.bridge.rn

import android.content.Context
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.RequestBody
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

/*
 * The conversions between React Native's maps and the plain maps of the near-field layer.
 */

/** Sends an event to JS; a context that is no React context sends nothing. */
fun sendEvent(context: Context, eventName: String, params: WritableMap?) =
    com.evsavo.monitor_app_bluetooth.utils.sendEvent(context as? ReactContext, eventName, params)

/** The value of key as text (numbers and flags as JS sent them), null when absent or null. */
fun optString(map: ReadableMap?, key: String): String? =
    if (map == null || !map.hasKey(key)) null else map.toHashMap()[key]?.let { textOf(it) }

@JvmName("optStringOf")
fun ReadableMap?.optString(key: String): String? = optString(this, key)

private fun textOf(value: Any): String =
    if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value.toString()

/** The map as plain Kotlin values (maps, lists, text, numbers, flags). */
fun readableMapToDataMap(map: ReadableMap?): Map<String, Any?> = map?.toHashMap() ?: HashMap()

fun readableArrayToDataMapList(array: ReadableArray?): List<Map<String, Any?>> =
    (0 until (array?.size() ?: 0)).map { readableMapToDataMap(array!!.getMap(it)) }

/** A command from JS: its ids, its function name, isRealTime and its params, each as text. */
fun mapToRequestBody(map: ReadableMap): RequestBody = RequestBody().apply {
    requestId = optString(map, "requestId") ?: ""
    nodeId = optString(map, "nodeId") ?: ""
    functionName = optString(map, "functionName") ?: ""
    isRealTime = optString(map, "isRealTime") ?: ""
    (readableMapToDataMap(map)["params"] as? Map<*, *>)?.forEach { (key, value) ->
        if (key != null && value != null) params[key.toString()] = textOf(value)
    }
}

fun dataMapToWritableMap(data: Map<*, *>): WritableMap {
    val map = Arguments.createMap()
    data.forEach { (key, value) ->
        val k = key?.toString() ?: return@forEach
        when (value) {
            null -> map.putNull(k)
            is String -> map.putString(k, value)
            is Boolean -> map.putBoolean(k, value)
            is Int, is Short, is Byte -> map.putInt(k, (value as Number).toInt())
            is Number -> map.putDouble(k, value.toDouble())
            is Map<*, *> -> map.putMap(k, dataMapToWritableMap(value))
            is Collection<*> -> map.putArray(k, dataListToWritableArray(value))
            is Array<*> -> map.putArray(k, dataListToWritableArray(value.toList()))
            else -> map.putString(k, value.toString())
        }
    }
    return map
}

private fun dataListToWritableArray(list: Collection<*>): WritableArray {
    val array = Arguments.createArray()
    list.forEach { value ->
        when (value) {
            null -> array.pushNull()
            is String -> array.pushString(value)
            is Boolean -> array.pushBoolean(value)
            is Int, is Short, is Byte -> array.pushInt((value as Number).toInt())
            is Number -> array.pushDouble(value.toDouble())
            is Map<*, *> -> array.pushMap(dataMapToWritableMap(value))
            is Collection<*> -> array.pushArray(dataListToWritableArray(value))
            else -> array.pushString(value.toString())
        }
    }
    return array
}
