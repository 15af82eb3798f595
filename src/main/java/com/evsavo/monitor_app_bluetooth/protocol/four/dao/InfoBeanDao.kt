/*
 * Room access to info_table, which can be read by key, by address range or by caller-built SQL,
 * and written back through many update methods.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.dao

import androidx.room.Dao
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InfoBean

@Dao
interface InfoBeanDao {
    /**
     * The address filter is whatever the caller writes into the SQL; rows are mapped to InfoBean.
     */
    @RawQuery
    fun loadByAddress(sql: SupportSQLiteQuery): List<InfoBean>

    /**
     * Runs the caller's statement as is; results, if any, are mapped to InfoBean.
     */
    @RawQuery
    fun updateForStartAddress(sql: SupportSQLiteQuery): List<InfoBean>

    //跟新mainControlInfo 信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMainControlInfo(infoList: List<InfoBean>)

    //跟新 mainSystemInfo 信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMainSystemInfo(infoList: List<InfoBean>)

    //跟新 MainRunInfo 信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMainRunInfo(infoList: List<InfoBean>)

    //跟新 MainParamterInfo 信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMainParamterInfo(infoList: List<InfoBean>)

    //跟新 mainRemoteControlInfo 信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMainRemoteControlInfo(infoList: List<InfoBean>)

    //跟新 mainWriteCommandsInfo 信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMainWriteCommandsInfo(infoList: List<InfoBean>)

    //跟新 updateRemoteCommunicationInfo
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateRemoteCommunicationInfo(infoList: List<InfoBean>)

    //跟新 updateSaftyRule 信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSaftyRule(infoList: List<InfoBean>)

    //跟新 factory pattern设置值
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateFactoryPattern(infoList: List<InfoBean>)

    //跟新bms信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateBmsInfo(infoList: List<InfoBean>)

    //跟新 DCDC信息
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDcdcModule(infoList: List<InfoBean>)

    /**
     * Keys with no matching row are simply absent from the result, so its size can be smaller than
     * keyList.
     */
    @Query("select * from info_table where _key in (:keyList)")
    fun loadDataByKeys(keyList: List<String>): List<InfoBean>

    /**
     * What gets cleared depends wholly on the SQL passed in.
     */
    @RawQuery
    fun clear(sql: SupportSQLiteQuery): List<InfoBean>

    /**
     * Both bounds are inclusive and rows come back in ascending address order, e.g. start 10, end
     * 12 returns addresses 10, 11 and 12; start above end gives an empty list.
     */
    @Query("SELECT * FROM info_table WHERE address >= :start AND address <= :end order by address")
    fun loadByStartAddress(start: Int, end: Int): List<InfoBean>
}
