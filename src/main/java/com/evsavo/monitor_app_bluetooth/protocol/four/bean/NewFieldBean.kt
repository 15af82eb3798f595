package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 使用说明:bms dcdc pcu 表字段认知
 */
@Entity(tableName = "new_field_table")
data class NewFieldBean(
    @PrimaryKey @ColumnInfo(name = "id") val id: Int,//序号
    @ColumnInfo(name = "key") val key: String,//字段key
    @ColumnInfo(name = "file_id") val fileId: Int,//1:bms 2:dcdc 3:pcu
    @ColumnInfo(name = "remark") val remark: String,//说明,方便搜索
    @ColumnInfo(name = "reserved_1") val reserved1: String? = null,
    @ColumnInfo(name = "reserved_2") val reserved2: String? = null,
)
