/*
 * BaseInfoBean subclass holding one id that drives its generated equality.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class MainSystemInfo(val id: Int) : BaseInfoBean()
