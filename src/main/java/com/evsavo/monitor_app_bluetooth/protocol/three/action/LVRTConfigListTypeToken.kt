package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BaseConfig

/**
 * lvrt低压穿越
 */
class LVRTConfigListTypeToken : TypeToken<List<BaseConfig>>()
