/*
 * Data class with a single id, compared by id through generated equals.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class MainRemoteControlInfo(val id: Int) : BaseInfoBean()
