package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.RemoteControlPartOne

/**
 * pid控制
 */
class PidInfoTypeToken : TypeToken<List<RemoteControlPartOne>>()
