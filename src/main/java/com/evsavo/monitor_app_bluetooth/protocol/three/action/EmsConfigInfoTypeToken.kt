package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.DcdcInfoBean

/**
 * dcdc使用过的typeToken
 */
class EmsConfigInfoTypeToken : TypeToken<List<DcdcInfoBean>>()
