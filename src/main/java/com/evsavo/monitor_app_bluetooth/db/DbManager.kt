/*
 * Reads the register data of both protocols from the one database that FourDbManager holds: key
 * mappings, function settings, chip-version blocks, module-type blocks, register rows and the
 * polling loop's blocks. It also writes values through that database. init must run first; until
 * then mDataBase is null and every query returns an empty list. Most queries go through rows,
 * which binds the arguments, builds one object per cursor row and turns any exception into a log
 * line and an empty list. The two register-row loaders go through InfoBeanDao instead, with no
 * catch of their own, and pick a protocol's rows by tableName prefix.
 */
package com.evsavo.monitor_app_bluetooth.db

import android.content.Context
import android.database.Cursor
import androidx.sqlite.db.SimpleSQLiteQuery
import com.evsavo.monitor_app_bluetooth.db.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.db.bean.ChipVersionBean
import com.evsavo.monitor_app_bluetooth.db.bean.FunctionAboutBean
import com.evsavo.monitor_app_bluetooth.db.bean.GroupInterfaceBean
import com.evsavo.monitor_app_bluetooth.db.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.db.bean.MappingBean
import com.evsavo.monitor_app_bluetooth.protocol.four.Table
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager as FourDbManager

/**
 * The register data of both protocols, over the one Room database that protocol.four.DbManager
 * opens (the same file): each protocol's block list lies in its *_allInterface table.
 */
object DbManager {
    private const val TAG = "DbManager"

    /** Opens the one database (protocol.four.DbManager's). */
    fun init(context: Context) = FourDbManager.init(context.applicationContext)

    /** The rows of one table's query, each made by row; none when the database is not open or lacks it. */
    private fun <T> rows(sql: String, args: List<Any?>, row: (Cursor) -> T): List<T> {
        // A fresh empty list here looks the same as a query with no rows, so callers cannot tell a
        // closed database from missing data.
        val database = FourDbManager.mDataBase ?: return arrayListOf()
        return try {
            // use closes the cursor even when row throws; the catch below then discards every row
            // built so far.
            database.query(SimpleSQLiteQuery(sql, args.toTypedArray())).use { c ->
                val list = arrayListOf<T>()
                // row only reads the current row; moving the cursor inside it would skip rows.
                while (c.moveToNext()) list.add(row(c))
                list
            }
        } catch (e: Exception) {
            // The SQL is logged without its bound arguments.
            LogUtil.e(TAG, "$sql: ${e.message}")
            arrayListOf()
        }
    }

    /**
     * getColumnIndexOrThrow throws for a missing column, which rows catches, so the whole query
     * gives an empty list rather than a partial one.
     */
    private fun Cursor.text(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

    /**
     * marks(3) gives "?,?,?", one placeholder for each value bound after it.
     */
    private fun marks(n: Int) = List(n) { "?" }.joinToString(",")

    private fun mapping(c: Cursor) =
        MappingBean(c.text("monitorKey"), c.text("type"), c.text("threeStartAddress"), c.text("fourStartAddress"))

    suspend fun queryMappingTable(keys: List<String>): List<MappingBean> =
        rows("SELECT * FROM mapping_table WHERE monitorKey IN (${marks(keys.size)})", keys, ::mapping)

    suspend fun queryMappingTableByType(types: List<String>): List<MappingBean> =
        rows("SELECT * FROM mapping_table WHERE type IN (${marks(types.size)})", types, ::mapping)

    suspend fun queryFunctionAboutByName(name: String): List<FunctionAboutBean> =
        rows("SELECT * FROM function_about WHERE name = ? ORDER BY id", listOf(name)) {
            // Missing addresses become "" here, while MappingBean keeps them as null.
            FunctionAboutBean(it.text("name"), it.text("monitorKey"), it.text("threeStartAddress") ?: "", it.text("fourStartAddress") ?: "")
        }

    suspend fun queryChipVersion(chipCode: Int): List<ChipVersionBean> =
        rows("SELECT * FROM chip_version WHERE chipCode = ? ORDER BY id", listOf(chipCode)) {
            // A NULL or non-numeric cell makes !! or toInt throw; rows catches that, and the query
            // returns no blocks at all.
            ChipVersionBean(it.text("startAddress")!!.toInt(), it.text("addressCount")!!.toInt())
        }

    /** The blocks of one module type (PCU, BDU, BMS, DCDC) for protocol. */
    suspend fun queryGroupInterface(moduleType: String, protocol: Protocol): List<GroupInterfaceBean> =
        rows("SELECT * FROM group_interface WHERE moduleType = ? AND protocol = ? ORDER BY id", listOf(moduleType, protocol.name)) {
            // As in queryChipVersion, one bad row empties the whole result.
            GroupInterfaceBean(it.text("startAddress")!!.toInt(), it.text("registerCount")!!.toInt())
        }

    /**
     * For example, Protocol.THREE gives "three_%", a LIKE pattern for tableName values that begin
     * with three.
     */
    private fun tables(protocol: Protocol) = if (protocol == Protocol.FOUR) "four_%" else "three_%"

    /** The register rows of protocol from start to end, in address order. */
    suspend fun loadDataByStartAddress(start: Int, end: Int, protocol: Protocol): List<BaseInfoBean> =
        FourDbManager.mDataBase?.InfoBeanDao()?.loadByAddress(SimpleSQLiteQuery(
            "SELECT * FROM info_table WHERE address BETWEEN ? AND ? AND tableName LIKE ? ORDER BY address",
            arrayOf(start, end, tables(protocol))
        )) ?: arrayListOf()

    /** The register rows of protocol at these addresses (decimal text), in address order. */
    suspend fun loadDataByStartAddressList(addresses: List<String>, protocol: Protocol): List<BaseInfoBean> =
        FourDbManager.mDataBase?.InfoBeanDao()?.loadByAddress(SimpleSQLiteQuery(
            "SELECT * FROM info_table WHERE address IN (${marks(addresses.size)}) AND tableName LIKE ? ORDER BY address",
            (addresses.map { it.toIntOrNull() } + tables(protocol)).toTypedArray()
        )) ?: arrayListOf()

    /** The blocks the polling loop reads for protocol (none before the database is open). */
    suspend fun getAllInterface(protocol: Protocol): List<InterfaceBean> {
        val database = FourDbManager.mDataBase ?: return arrayListOf()
        // The table name is put into the SQL text because a bound placeholder cannot name a table.
        val table = if (protocol == Protocol.FOUR) Table.AllInterface else ThreeTable.AllInterfaceG3
        return try {
            database.query(SimpleSQLiteQuery("SELECT * FROM $table")).use { c ->
                fun int(column: String) = c.getColumnIndexOrThrow(column).let { if (c.isNull(it)) null else c.getInt(it) }
                val list = arrayListOf<InterfaceBean>()
                // A NULL id makes int("id")!! throw, and the catch then drops every block read so
                // far. A NULL level becomes 0 and a NULL deviceSelect becomes "".
                while (c.moveToNext()) {
                    list.add(InterfaceBean(
                        id = int("id")!!,
                        infoId = int("infoId"),
                        startAddress = int("startAddress"),
                        registerCount = int("registerCount"),
                        tableName = c.getString(c.getColumnIndexOrThrow("tableName")),
                        deviceSelect = c.getString(c.getColumnIndexOrThrow("deviceSelect")) ?: "",
                        level = int("level") ?: 0
                    ))
                }
                list
            }
        } catch (e: Exception) {
            // The table name in the log shows which protocol's block list failed.
            LogUtil.e(TAG, "getAllInterface $table: ${e.message}")
            arrayListOf()
        }
    }

    /** Stores data at startAddress, startAddress + 1 ... of tableName (four_saftyRule: by infoId). */
    suspend fun updateValue(startAddress: Int, tableName: String, data: Array<String>?) =
        FourDbManager.updateValue(startAddress, tableName, data)
}
