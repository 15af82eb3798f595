/*
 * BaseInfoBean subclass with a single id used by generated equality.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class FactoryPattern(val id: Int) : BaseInfoBean()
