package com.evsavo.monitor_app_bluetooth.db.bean

/** One register row (key, address, data type, accuracy, value): the G4 database's row type, for both protocols. */
typealias BaseInfoBean = com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
