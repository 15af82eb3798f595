package com.evsavo.monitor_app_bluetooth.protocol.four.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The main fault table; the other four_*Fault tables share its shape.
 */
@Entity(tableName = "four_mainFault")
class FaultBean(@PrimaryKey var id: Int = 0) : BaseFaultBean()
