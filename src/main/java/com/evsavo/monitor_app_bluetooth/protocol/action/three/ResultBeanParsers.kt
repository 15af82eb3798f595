package com.evsavo.monitor_app_bluetooth.protocol.action.three

import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow

/*
 * FunG3Impl's readings of a G3 answer (registers as 4 hex digits each) for the near-field layer.
 */

/** Whether register index is not 0. */
fun ResultBean.getBooleanValue(index: Int): Boolean = ParseUtil.hexStringToDecimal(data?.getOrNull(index)) != 0

/** The registers' hex, joined. */
fun ResultBean.getStringValue(): String = data?.joinToString("") ?: ""

/**
 * Event records of 4 registers: event id, then year/month, day/hour, minute/second as bytes; the
 * event's name is not on the device.
 */
fun ResultBean.parseEventBean(): CallbackBean = CallbackBean(code, message, data.orEmpty().toList().chunked(4).filter { it.size == 4 }.map {
    mapOf(
        "timeNo" to ParseUtil.hexStringToDecimal(it[0]),
        "year" to ParseUtil.hexStringToDecimal(it[1].hexHigh()), "month" to ParseUtil.hexStringToDecimal(it[1].hexLow()),
        "day" to ParseUtil.hexStringToDecimal(it[2].hexHigh()), "hour" to ParseUtil.hexStringToDecimal(it[2].hexLow()),
        "minute" to ParseUtil.hexStringToDecimal(it[3].hexHigh()), "second" to ParseUtil.hexStringToDecimal(it[3].hexLow()),
        "event_name" to ""
    )
})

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
