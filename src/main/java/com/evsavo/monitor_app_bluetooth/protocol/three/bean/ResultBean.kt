package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/** The one answer type of BluetoothSource, under the name the G3 and G4 code imports. */
typealias ResultBean = com.evsavo.monitor_app_bluetooth.protocol.ResultBean
