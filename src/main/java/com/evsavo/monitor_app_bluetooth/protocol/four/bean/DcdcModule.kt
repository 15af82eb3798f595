/*
 * Data class carrying one id; generated equals, hashCode and copy use only id.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class DcdcModule(val id: Int) : BaseInfoBean()
