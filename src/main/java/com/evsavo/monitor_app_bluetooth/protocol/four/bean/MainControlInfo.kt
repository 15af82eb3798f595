/*
 * Data class holding one id; generated members consider only that id.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class MainControlInfo(val id: Int) : BaseInfoBean()
