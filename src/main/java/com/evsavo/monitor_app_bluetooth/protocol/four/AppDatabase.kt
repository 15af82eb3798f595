/*
 * Declares the Room database for five entity tables (InterfaceBean, InfoBean, BitBean,
 * NewFieldBean and FaultBean). It hands out one DAO per table through abstract accessors that Room
 * implements.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import androidx.room.Database
import androidx.room.RoomDatabase
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BitBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.FaultBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InfoBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.NewFieldBean
import com.evsavo.monitor_app_bluetooth.protocol.four.dao.BitBeanDao
import com.evsavo.monitor_app_bluetooth.protocol.four.dao.FaultBeanDao
import com.evsavo.monitor_app_bluetooth.protocol.four.dao.InfoBeanDao
import com.evsavo.monitor_app_bluetooth.protocol.four.dao.InterfaceBeanDao
import com.evsavo.monitor_app_bluetooth.protocol.four.dao.NewFieldDao

/**
 * With exportSchema off, no schema file is written. Any change to these entities needs the version
 * raised plus a migration, or Room fails when it opens the database.
 */
@Database(entities = [InterfaceBean::class, InfoBean::class, BitBean::class, NewFieldBean::class,FaultBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun InterfaceBeanDao(): InterfaceBeanDao

    abstract fun InfoBeanDao(): InfoBeanDao

    abstract fun BitBeanDao(): BitBeanDao

    abstract fun NewFieldDao(): NewFieldDao

    abstract fun FaultBeanDao(): FaultBeanDao

}
