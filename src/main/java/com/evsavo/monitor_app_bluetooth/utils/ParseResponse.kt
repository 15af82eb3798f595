package com.evsavo.monitor_app_bluetooth.utils

/**
 * Reads the advertising data of a BLE scan record.
 */
object ParseResponse {

    /**
     * The manufacturer-specific data (AD type 0xFF) of the scan record as hex, "" when it has
     * none. The record is a run of structures: length (1 byte, counting type and data), type
     * (1 byte), data.
     */
    fun parseScanRecordForCustomData(scanRecord: ByteArray?): String {
        if (scanRecord == null) return ""
        var i = 0
        while (i < scanRecord.size) {
            val length = scanRecord[i].toInt() and 0xFF
            if (length == 0 || i + 1 + length > scanRecord.size) break
            val type = scanRecord[i + 1].toInt() and 0xFF
            if (type == 0xFF) return ParseUtil.byte2Hex(scanRecord.copyOfRange(i + 2, i + 1 + length))
            i += length + 1
        }
        return ""
    }
}
