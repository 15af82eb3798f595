package com.evsavo.monitor_app_bluetooth.db

import androidx.sqlite.db.SimpleSQLiteQuery
import com.evsavo.monitor_app_bluetooth.db.bean.InterfaceBean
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

    /** The blocks the polling loop reads for protocol (none before the database is open). */
    suspend fun getAllInterface(protocol: Protocol): List<InterfaceBean> {
        val database = FourDbManager.mDataBase ?: return arrayListOf()
        val table = if (protocol == Protocol.FOUR) Table.AllInterface else ThreeTable.AllInterfaceG3
        return try {
            database.query(SimpleSQLiteQuery("SELECT * FROM $table")).use { c ->
                fun int(column: String) = c.getColumnIndexOrThrow(column).let { if (c.isNull(it)) null else c.getInt(it) }
                val list = arrayListOf<InterfaceBean>()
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
            LogUtil.e(TAG, "getAllInterface $table: ${e.message}")
            arrayListOf()
        }
    }

    /** Stores data at startAddress, startAddress + 1 ... of tableName (four_saftyRule: by infoId). */
    suspend fun updateValue(startAddress: Int, tableName: String, data: Array<String>?) =
        FourDbManager.updateValue(startAddress, tableName, data)
}
