/*
 * Encodes every module of rulesOrder, in that order, into one safety-rule string: each module's
 * entries from rules become a binary digit string, which SafetyRule4 appends to result and
 * content. Once all modules are done, a checksum over content is appended to result, and result is
 * returned through the callback with code 0.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import com.evsavo.monitor_app_bluetooth.utils.mapToBean

import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis

/**
 * 填充json安规
 * */
suspend fun fillSafetyAllData(
    result: StringBuilder,
    content: StringBuilder,
    callback: Callback,
    rules: ReadableMap
) {
    rulesOrder.forEachIndexed {  i , rule ->
        val ruleArray: ReadableArray? = rules.getArray(rule.name) //根据模块名获取安规信息
        val ruleList = arrayListOf<BaseInfoBean>()
        // A module absent from rules gives an empty list, and that empty list is still encoded.
        ruleArray?.let {
            for (index in 0 until it.size()){
                val map = it.getMap(index)
                ruleList.add(map.mapToBean())
            }
        }
        /**
         * 把具体每个模块的安规信息转换成二进制,以String形式，一位数字为一个字符
         * */
        val ruleData = ParseData.unFormatDataListToString(ruleList)

        /**
         * i 模块序号
         * result、content 填充结果
         * ruleData 需填充的二进制
         * rule.bean.infoId 模块id
         * */
        SafetyRule4.hexDataToRuleData(i,result,content,ruleData,rule.bean.infoId!!)
    }
    // The checksum is taken only after the loop so that it covers the content of every module.
    val cs = SaftyRuleUtlis.getCS(content.toString())
    result.append(cs)

    callback(0, "成功",   "$result")
}
