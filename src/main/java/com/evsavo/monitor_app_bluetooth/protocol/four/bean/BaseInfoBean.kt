package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * One register row of the G4 map: where it lies (startAddress, or infoId for safety rules), how
 * its hex is read (dataType, parsingType, accuracy) and the last value polled or written.
 * The column names _key and address are the ones InfoBeanDao's queries use.
 */
open class BaseInfoBean {
    @ColumnInfo(name = "_key")
    var key: String? = null

    @ColumnInfo(name = "address")
    var startAddress: Int? = null

    var infoId: Int? = null
    var tableName: String? = null
    var name: String? = null
    var value: String? = null
    var unit: String? = null
    var dataType: String? = null
    var parsingType: Int? = null
    var accuracy: String? = null

    // "R": read-only
    var addressType: String? = null

    // fault rows: number of the fault table
    var reserved1: String? = null
    var deviceSelect: String? = null

    // set from the JS map only, never stored
    @Ignore
    var isBit: Boolean = false
}
