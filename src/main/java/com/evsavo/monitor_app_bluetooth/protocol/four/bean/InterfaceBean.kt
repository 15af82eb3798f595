/*
 * Room row in table_data_2 keyed by id; deviceSelect and level are required, other fields default
 * to null or empty.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "table_data_2")
data class InterfaceBean(
  @PrimaryKey val id: Int,
  val infoId: Int? = null,
  val startAddress: Int? = null,
  val registerCount: Int? = null,
  val tableName: String? = "",
  val deviceSelect: String,
  val level: Int,
)
