package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BaseConfig

/**
 * 过频降额设置
 */
class OverFrequencyReductionListTypeToken : TypeToken<List<BaseConfig>>()
