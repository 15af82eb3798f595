/*
 * Gson type token that keeps the List<BaseConfig> element type available at runtime for JSON
 * deserialization.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BaseConfig

class FrequencyProtectConfigListTypeToken : TypeToken<List<BaseConfig>>()
