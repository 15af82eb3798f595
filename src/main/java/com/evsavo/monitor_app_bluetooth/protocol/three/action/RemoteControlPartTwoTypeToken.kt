package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.RemoteControlPartTwo

/**
 * 远程开关机
 */
class RemoteControlPartTwoTypeToken : TypeToken<List<RemoteControlPartTwo>>()
