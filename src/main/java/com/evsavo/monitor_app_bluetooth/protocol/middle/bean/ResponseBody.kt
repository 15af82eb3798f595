package com.evsavo.monitor_app_bluetooth.protocol.middle.bean

/**
 * The answer to one near-field command: the request's ids and function name, a code (0 success),
 * its message and the data.
 */
class ResponseBody(
    var requestId: String = "",
    var nodeId: String = "",
    var functionName: String = "",
    var code: Int = 0,
    var msg: String? = "",
    var data: Any? = null
) {
    fun toDataMap(): Map<String, Any?> = mapOf(
        "requestId" to requestId,
        "nodeId" to nodeId,
        "functionName" to functionName,
        "code" to code,
        "msg" to msg,
        "data" to data
    )
}
