package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * 使用说明:PCU信息
 */
@Entity
data class PcuInfo(
    @ColumnInfo(name = "id") val id: Int
) : BaseInfoBean()
