package com.evsavo.monitor_app_bluetooth.protocol.four.action

/**
 * Where recording num of the fault recorder of type ("M" master, "S" slave) starts in its file.
 */
class RecorderNumInfo(val type: String, val num: Int, val offset: Int)
