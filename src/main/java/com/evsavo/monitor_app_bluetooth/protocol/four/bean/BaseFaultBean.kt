package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.ColumnInfo

/**
 * One fault or event: bit Bit of byte Byte of fault word Table, or the history event event_id.
 * Field names follow the columns of the four_*Fault tables.
 */
open class BaseFaultBean {
    var event_id: Int? = null
    var event_name: String? = null
    var event_desc: String? = null

    @ColumnInfo(name = "Byte")
    var byteIndex: Int? = null

    @ColumnInfo(name = "Bit")
    var bit: Int? = null

    @ColumnInfo(name = "Table")
    var table: Int? = null
    var level: String? = null
}
