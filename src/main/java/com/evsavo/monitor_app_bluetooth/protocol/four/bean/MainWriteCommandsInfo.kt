/*
 * Data class wrapping an id; copy, equals and hashCode use only it.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class MainWriteCommandsInfo(val id: Int) : BaseInfoBean()
