/*
 * Reads every row of table_data_2 as InterfaceBean, unfiltered and unsorted.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.dao

import androidx.room.Dao
import androidx.room.Query
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean

@Dao
interface InterfaceBeanDao {
    //获取所有
    @Query("SELECT * FROM table_data_2")
    fun getAll(): List<InterfaceBean>
}
