package com.evsavo.monitor_app_bluetooth.protocol

/**
 * One parameter of the BLE data-logger stick (blueParamsList): its id (4 hex digits), how its
 * value is encoded (U16, ASCII, UTF-8 ...), its accuracy (integer) and, when set, the value
 * packed for the frame. regAddr is the same id under the name some callers use.
 */
class BlueParams(
    var paramsId: String = "",
    var type: String? = null,
    integer: Int? = null,
    var packData: String? = null
) {
    var accuracy: Int? = integer

    constructor(regAddr: String) : this(paramsId = regAddr)
}
