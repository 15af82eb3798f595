/*
 * Gson type token holding List<BasicConfigOne>, so generic element type survives erasure when
 * parsing JSON.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.BasicConfigOne

class BasicTwoConfigListTypeToken : TypeToken<List<BasicConfigOne>>()
