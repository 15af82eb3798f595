/*
 * BaseInfoBean subclass holding an id; data-class equality depends solely on id.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

data class EnergyParameterInfo(val id: Int) : BaseInfoBean()
