package com.evsavo.monitor_app_bluetooth.protocol.action.three

import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

/*
 * FunG3Impl's readings of a G3 answer (registers as 4 hex digits each) for the near-field layer.
 */

/** Whether register index is not 0. */
fun ResultBean.getBooleanValue(index: Int): Boolean = ParseUtil.hexStringToDecimal(data?.getOrNull(index)) != 0

/** The registers' hex, joined. */
fun ResultBean.getStringValue(): String = data?.joinToString("") ?: ""

/**
 * Event records of 4 registers (id, year/month, day/hour, minute/second) as the G3 events pages read them
 * (BaseSetting), each with its name: fault.json's, or for the DC-DC history dcdcFault.json's.
 */
fun ResultBean.parseEventBean(dcdc: Boolean = false): CallbackBean = CallbackBean(code, message, LocalJsonUtils.instance.context!!.let {
    if (dcdc) BaseSetting().getDcdcHistroyTimeWithPage(it, this) else BaseSetting().getHistroyTimeWithPage(it, this)
}.toArrayList())

/** A write's outcome as data (confirmBoolean), or the first register in decimal. */
fun ResultBean.parseResultBean(confirmBoolean: Boolean = true): CallbackBean =
    CallbackBean(code, message, if (confirmBoolean) isSuccess() else ParseUtil.hexStringToDecimal(data?.getOrNull(0)).toString())

/** The Italian self-test's values, signed decimal, in register order. */
fun ResultBean.parseItalayAutoTestResult(): CallbackBean =
    CallbackBean(code, message, data.orEmpty().map { ParseUtil.hexStringToShort(it).toString() })

/** The remote-debug configuration registers as hex, in register order. */
fun ResultBean.parseRemoteDebugConfigBean(): CallbackBean = CallbackBean(code, message, data.orEmpty().toList())

/** The USB upgrade's progress register: {type, progress}. */
fun ResultBean.parseUsbUpgradeProgressBean(type: String): CallbackBean =
    CallbackBean(code, message, mapOf("type" to type, "progress" to ParseUtil.hexStringToDecimal(data?.getOrNull(0)).toString()))
