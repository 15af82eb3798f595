package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.RemoteControlPartOne

/**
 * 有功控制
 */
class PowerControlTypeToken : TypeToken<List<RemoteControlPartOne>>()
