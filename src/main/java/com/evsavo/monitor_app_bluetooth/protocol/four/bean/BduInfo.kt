/*
 * Data class tagging a BaseInfoBean with an id; generated equality compares only id.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class BduInfo(val id: Int) : BaseInfoBean()
