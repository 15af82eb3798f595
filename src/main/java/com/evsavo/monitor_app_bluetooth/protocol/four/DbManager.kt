/*
 * Keeps one process-wide Room database, built from a bundled asset file, behind suspend helpers
 * that read definition rows and write the values last received into their value column. init must
 * run first. Until it does, mDataBase is null, so every reader returns an empty list and every
 * writer does nothing. Most queries are assembled as SQL text with the table name chosen by the
 * caller. The four_saftyRule table is matched on infoId, and all other info tables on
 * startAddress.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SimpleSQLiteQuery
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseFaultBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BitBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.NewFieldBean

object DbManager {
    const val TAG = "DbManager"
    /**
     * Set before the build so that only the first init call has any effect; the contexts passed to
     * later calls are ignored.
     */
    private var hasInit = false

    private const val dbName = "sofarsolar.db"

    private const val assetsDbPath = "sofarsolar.db"

    var mDataBase: AppDatabase? = null


    fun init(applicationContext: Context) {
        if (hasInit) return
        hasInit = true
        // build() only prepares the database; the file is opened (and on first use copied from
        // the bundled asset) by the first query, which runs off the main thread. On a schema
        // version change with no migration, it is dropped and recreated, and stored values are lost.
        mDataBase = Room
            .databaseBuilder(applicationContext, AppDatabase::class.java, dbName)
            .createFromAsset(assetsDbPath)
            .fallbackToDestructiveMigration()
            .build()
    }

    suspend fun getAllInterface(): List<InterfaceBean> {
        // A null database or DAO falls through the elvis to an empty list, so callers cannot tell
        // "not initialized" from "no rows".
        return mDataBase?.InterfaceBeanDao()?.getAll() ?: arrayListOf()
    }

    suspend fun getBitInfoForAddress(address: Int): List<BitBean> {
        return mDataBase?.BitBeanDao()?.getDataForAddress(address) ?: ArrayList()
    }

    suspend fun loadDataByKeys(keyList: List<String>): List<BaseInfoBean> {
        return mDataBase?.InfoBeanDao()?.loadDataByKeys(keyList) ?: ArrayList()
    }

    suspend fun loadDataByStartAddress(
        startAddress: Int, endAddress: Int, tableName: String
    ): List<BaseInfoBean> {

        // the safety rule table is keyed by infoId instead of startAddress
        val sql = if (tableName == "four_saftyRule") {
            "SELECT * FROM $tableName WHERE infoId BETWEEN $startAddress AND $endAddress"
        } else {
            "SELECT * FROM $tableName WHERE startAddress BETWEEN $startAddress AND $endAddress"
        }

        // BETWEEN is inclusive at both ends, so a range of 100 to 103 returns the rows keyed 100,
        // 101, 102 and 103.
        return mDataBase?.InfoBeanDao()?.loadByAddress(SimpleSQLiteQuery(sql)) ?: ArrayList()
    }

    /**
     * Unlike the overload above, no table is chosen here; the rows and their range test come from
     * the DAO's own fixed query.
     */
    suspend fun loadDataByStartAddress(
        startAddress: Int, endAddress: Int
    ): List<BaseInfoBean> {
        return mDataBase?.InfoBeanDao()?.loadByStartAddress(startAddress, endAddress)
            ?: ArrayList()
    }

    suspend fun clearValue() {
        val tableNameList = arrayOf(
            "four_bms",
            "four_control",
            "four_dcdc",
            "four_factory",
            "four_paramter",
            "four_remoteCommunication",
            "four_remoteControl",
            "four_run",
            "four_saftyRule",
            "four_system",
            "four_writeCommands",
            "four_bit",
            "four_plc"
        )
        // Each table gets its own UPDATE, so rows and their addresses remain; only the stored
        // values go back to NULL.
        for (it in tableNameList) {
            mDataBase?.InfoBeanDao()?.clear(SimpleSQLiteQuery("UPDATE $it SET value=NULL"))
        }
    }

    /**
     * 更新数据
     */
    suspend fun updateValue(
        startAddress: Int, tableName: String, data: Array<out String?>?
    ) {
        data ?: return
        // Offset from startAddress: with startAddress 200 and data ["1", "2", null], rows 200, 201
        // and 202 are written, and the null element stores NULL.
        var count = 0
        for (str in data) {
            //修改数据表中的value字段
            val sql = if (tableName == "four_saftyRule") {
                "UPDATE $tableName SET value=? WHERE infoId=" + (startAddress + count)
            } else {
                "UPDATE $tableName SET value=? WHERE startAddress=" + (startAddress + count)
            }
            // One statement per element with no surrounding transaction, so a failure partway
            // leaves the earlier rows already updated.
            mDataBase?.InfoBeanDao()?.updateForStartAddress(SimpleSQLiteQuery(sql, arrayOf(str)))
            count++
        }
    }

    /**
     * 更新BIT的值
     */
    suspend fun updateBitValue(startAddress: Int, key: String, value: String) {
        // key is quoted because KEY is an SQL keyword, and both the value and the key are bound as
        // arguments rather than spliced into the text.
        val sql = "UPDATE four_bit SET value=? WHERE startAddress=$startAddress AND four_bit.\"key\"=?"
        mDataBase?.BitBeanDao()?.updateValue(SimpleSQLiteQuery(sql, arrayOf(value, key)))
    }

    suspend fun getFaultDataForEventId(eventId: Int, tablename: String): List<BaseFaultBean> {
        val sql = "SELECT * FROM $tablename WHERE event_id=$eventId"
        return mDataBase?.FaultBeanDao()?.getDataForEventId(SimpleSQLiteQuery(sql))
            ?: ArrayList()
    }

    /**
     * 根据参数 获取故障的数据
     */
    suspend fun getFaultDataForParams(
        byte: Int, bit: Int, table: Int, tablename: String
    ): List<BaseFaultBean> {
        // Table is quoted because TABLE is a reserved word; the three numbers together pick the
        // fault bit.
        val sql =
            "SELECT * FROM $tablename WHERE Bit=$bit AND Byte=$byte AND \"Table\"=$table"
        return mDataBase?.FaultBeanDao()?.getDataForParams(SimpleSQLiteQuery(sql))
            ?: ArrayList()
    }

    /**
     * 获取单个新字段的数据
     */
    suspend fun getNewFieldList(fileId: Int): List<NewFieldBean> {
        // fileId is passed to the DAO's query, and an uninitialized database yields an empty list
        // here too.
        return mDataBase?.NewFieldDao()?.getKeyListByFileId(fileId) ?: ArrayList()
    }
}
