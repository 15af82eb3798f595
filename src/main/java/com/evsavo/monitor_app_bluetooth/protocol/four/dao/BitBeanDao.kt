/*
 * Room access to bit_table, either through caller-built SQL or by exact address lookup.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BitBean

@Dao
interface BitBeanDao {
    /**
     * Room runs the caller's SQL as given and maps any result rows to BitBean.
     */
    @RawQuery
    fun updateValue(sql: SupportSQLiteQuery): List<BitBean>

    /**
     * Returns every row with this exact address, or an empty list when none match.
     */
    @Query("select * from bit_table where address =:address")
    fun getDataForAddress(address: Int): List<BitBean>
}
