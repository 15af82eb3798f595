package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ReactivePower

/**
 * 无功管理
 */
class ReactivePowerConfigListTypeToken : TypeToken<List<ReactivePower>>()
