package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.ColumnInfo
import androidx.room.Entity

//PLC
@Entity
data class PLCBean(
    @ColumnInfo(name = "id") val id: Int,
) : BaseInfoBean()
