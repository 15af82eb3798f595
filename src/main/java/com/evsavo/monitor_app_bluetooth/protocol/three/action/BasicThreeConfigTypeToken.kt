/*
 * Gson type token that keeps the full List<BasicConfigOne> type so JSON arrays deserialize into
 * BasicConfigOne elements.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BasicConfigOne

class BasicThreeConfigTypeToken : TypeToken<List<BasicConfigOne>>()
