package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The register map (table info_table); DbManager hands its rows out as BaseInfoBean.
 */
@Entity(tableName = "info_table")
class InfoBean(@PrimaryKey var id: Int = 0) : BaseInfoBean()
