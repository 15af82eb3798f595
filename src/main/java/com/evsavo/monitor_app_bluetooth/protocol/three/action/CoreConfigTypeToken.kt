/*
 * Gson type token for reading a JSON array as a List of CoreConfig objects.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.CoreConfig

class CoreConfigTypeToken : TypeToken<List<CoreConfig>>()
