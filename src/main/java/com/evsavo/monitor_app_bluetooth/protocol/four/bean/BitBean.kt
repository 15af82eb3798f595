package com.evsavo.monitor_app_bluetooth.protocol.four.bean

/**
 * value is the only mutable property and is part of hashCode, so changing it moves instances
 * within hashed sets.
 */
data class BitBean(
  val id: Int,
  val startAddress: Int?,
  val startBit: Int?,
  val endBit: Int?,
  val name: String?,
  val key: String? = "",
  var value: String? = "",
  val remark: String?
)
