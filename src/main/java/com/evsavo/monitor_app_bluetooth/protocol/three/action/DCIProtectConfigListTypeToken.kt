/*
 * Gson type token that lets a JSON array be parsed into List<BaseConfig> with typed elements.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BaseConfig

class DCIProtectConfigListTypeToken : TypeToken<List<BaseConfig>>()
