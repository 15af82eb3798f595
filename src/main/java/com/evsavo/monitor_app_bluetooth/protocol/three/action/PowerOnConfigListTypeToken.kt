package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BaseConfig

/**
 * 上电保护
 */
class PowerOnConfigListTypeToken : TypeToken<List<BaseConfig>>()
