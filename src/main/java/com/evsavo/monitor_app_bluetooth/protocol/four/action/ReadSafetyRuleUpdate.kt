/*
 * Writes a reply's data into the four_saftyRule table at the fixed start address 42000 through
 * DbManager.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean

internal suspend fun readSafetyRuleUpdate(bean: ResultBean) {
    DbManager.updateValue(
        42000,
        "four_saftyRule",
        bean.data
    )
}
