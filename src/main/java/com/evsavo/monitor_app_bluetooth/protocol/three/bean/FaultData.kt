package com.evsavo.monitor_app_bluetooth.protocol.three.bean

import com.evsavo.monitor_app_bluetooth.utils.beanToMap
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray

/**
 * A fault file: entry k (from 1) holds "fault{k}", the events of fault word k, item j for bit j.
 */
data class FaultData(
    var faultArray: List<Map<String, List<FaultItem>>?>? = null
) {
    /**
     * The events whose bit is set in the fault words, word k against "fault{k}".
     */
    fun transformList(data: Array<String>?): WritableArray {
        val list = ArrayList<Any>()
        faultArray?.forEachIndexed { k, map ->
            val word = data?.getOrNull(k) ?: return@forEachIndexed
            val bits = ParseUtil.hexStringToDecimal(word)
            map?.get("fault${k + 1}")?.forEachIndexed { j, item ->
                if ((bits shr j) and 1 == 1) list.add(item.beanToMap())
            }
        }
        return Arguments.makeNativeArray(list)
    }
}

data class FaultItem(
    var event_id: String = "",
    var event_name: String = "",
    var event_desc: String = ""
)
