package com.evsavo.monitor_app_bluetooth.db.bean

/** A block of registers the polling loop reads: the G4 database's row type, for both protocols. */
typealias InterfaceBean = com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean
