/*
 * Gson type token that keeps List<RemoteControlPartTwo> as the target type so Gson builds typed
 * elements from JSON.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.RemoteControlPartTwo

class RemoteControlInfoTypeToken : TypeToken<List<RemoteControlPartTwo>>()
