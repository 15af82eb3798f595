package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean

/**
 * One region of the safety rules: its name in the rule map and the registers it covers
 * (infoId = first register, registerCount).
 */
class RuleBean(val name: String, val bean: InterfaceBean)
