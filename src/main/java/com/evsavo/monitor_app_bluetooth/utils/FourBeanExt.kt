package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BitBean
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.Gson

/*
 * Helpers over the G4 register beans (protocol.four.bean).
 */

/**
 * The bean's map for one bit field of it: the field's key and value in place of the bean's, marked
 * isBit so that a write sends it back through the bit table (ParseData.unFormatDataList).
 */
fun BaseInfoBean.bitToMap(bit: BitBean): WritableNativeMap = beanToMap().apply {
    putString("key", bit.key)
    putString("value", bit.value)
    putBoolean("isBit", true)
}

/** The bean a JS map stands for: the inverse of beanToMap. */
fun mapToBean(map: ReadableMap?): BaseInfoBean =
    Gson().fromJson(Gson().toJson(map?.toHashMap() ?: HashMap<String, Any>()), BaseInfoBean::class.java)

@JvmName("mapToBeanExtension")
fun ReadableMap?.mapToBean(): BaseInfoBean = mapToBean(this)

/** Whether one of the beans has [key]. */
fun List<BaseInfoBean>.containsKey(key: String): Boolean = any { it.key == key }
