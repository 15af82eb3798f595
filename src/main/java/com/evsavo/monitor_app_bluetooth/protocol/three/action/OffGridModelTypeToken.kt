/*
 * Gson type token carrying List<BasicConfigOne>, letting Gson build typed elements from a JSON
 * array.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BasicConfigOne

class OffGridModelTypeToken : TypeToken<List<BasicConfigOne>>() {

}
