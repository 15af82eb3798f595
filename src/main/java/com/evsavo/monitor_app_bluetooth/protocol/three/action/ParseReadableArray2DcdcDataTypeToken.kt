package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.DcdcInfoBean

/**
 * dcdc 数据转typeToken json-bean
 */
class ParseReadableArray2DcdcDataTypeToken : TypeToken<List<DcdcInfoBean>>()
