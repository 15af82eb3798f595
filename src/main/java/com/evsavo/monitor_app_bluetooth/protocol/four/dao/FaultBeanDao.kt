/*
 * Fault lookups whose filtering lives entirely in SQL the caller builds and passes in.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.dao

import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseFaultBean

@Dao
interface FaultBeanDao {
    /**
     * Has the same signature as getDataForEventId, so only the caller's query text tells them
     * apart.
     */
    @RawQuery
    fun getDataForParams(sql: SupportSQLiteQuery): List<BaseFaultBean>

    @RawQuery
    fun getDataForEventId(sql: SupportSQLiteQuery): List<BaseFaultBean>
}
