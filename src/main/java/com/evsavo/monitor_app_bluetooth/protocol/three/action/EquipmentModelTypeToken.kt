/*
 * Gson type token describing List<SystemInfoTwo>, used to deserialize a JSON array into
 * SystemInfoTwo items.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.SystemInfoTwo

class EquipmentModelTypeToken : TypeToken<List<SystemInfoTwo>>() {

}
