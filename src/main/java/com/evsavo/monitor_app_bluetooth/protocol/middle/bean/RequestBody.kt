/*
 * Holds one request's fields as mutable strings plus a string-to-string params map, and gives them
 * back either as a one-line description or as a map whose keys are the property names.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle.bean

import java.util.HashMap

class RequestBody {
    var requestId: String = ""
    var nodeId: String = ""
    var functionName: String = ""
    var params: HashMap<String, String> = HashMap()
    var isRealTime: String = ""

    override fun toString(): String {
        return "requestId=$requestId, nodeId=$nodeId, functionName=$functionName, params=$params, isRealTime=$isRealTime"
    }

    fun toDataMap(): Map<String, Any> {
        val dataMap = mutableMapOf<String, Any>()
        dataMap["requestId"] = requestId
        dataMap["nodeId"] = nodeId
        dataMap["functionName"] = functionName
        // The same params HashMap object goes into the map, so later changes to params also show
        // in the returned map.
        dataMap["params"] = params
        dataMap["isRealTime"] = isRealTime
        return dataMap
    }
}
