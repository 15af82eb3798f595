package com.evsavo.monitor_app_bluetooth.protocol.four.bean

/**
 * deviceSelect and level have no defaults; tableName defaults to empty, other optionals to null.
 */
data class InterfaceBean(
  val id: Int,
  val infoId: Int? = null,
  val startAddress: Int? = null,
  val registerCount: Int? = null,
  val tableName: String? = "",
  val deviceSelect: String,
  val level: Int,
)
