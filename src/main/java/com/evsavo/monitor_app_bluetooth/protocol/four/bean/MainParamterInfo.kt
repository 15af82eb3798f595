/*
 * BaseInfoBean subclass carrying an id; equality and hashing use just id.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class MainParamterInfo(val id: Int) : BaseInfoBean()
