/*
 * Data class wrapping one id; instances with equal ids compare equal.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class EnergyRunInfo(val id: Int) : BaseInfoBean()
