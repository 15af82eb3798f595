/*
 * Room entity that adds an integer id column to BaseInfoBean.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity
data class RemoteCommunicationInfo(
    @ColumnInfo(name = "id") val id: Int
) : BaseInfoBean()
