/*
 * Room row in bit_table, keyed by id; startAddress is stored under column address, and only value
 * can change after construction.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bit_table")
data class BitBean(
  @PrimaryKey val id: Int,
  @ColumnInfo(name = "address") val startAddress: Int?,
  val startBit: Int?,
  val endBit: Int?,
  val name: String?,
  val key: String? = "",
  var value: String? = "",
  val remark: String?
)
