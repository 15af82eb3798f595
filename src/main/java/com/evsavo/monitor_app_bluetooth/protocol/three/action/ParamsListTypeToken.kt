/*
 * Gson type token for deserializing a JSON array into a List of BlueParams.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.BlueParams

class ParamsListTypeToken : TypeToken<List<BlueParams>>()
