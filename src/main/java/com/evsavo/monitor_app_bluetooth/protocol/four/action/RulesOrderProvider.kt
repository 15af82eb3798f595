/*
 * Fixed, lazily built list of the nine safety-rule modules. Its index order is the order in which
 * fillSafetyAllData reads modules from the rules map and the index it passes to SafetyRule4, so
 * reordering entries changes the encoded output.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean

/**
 * 读写的顺序
 */
val rulesOrder: ArrayList<RuleBean> by lazy {
    // The second InterfaceBean argument steps by 0x40 per module, from 0x0000 to 0x0200.
    arrayListOf(
        RuleBean("powerOn", InterfaceBean(1, 0x0000, 0, 0X0C, "four_saftyRule", "", 1)),
        RuleBean("voltageProtection", InterfaceBean(1, 0x0040, 0, 0X12, "four_saftyRule", "", 1)),
        RuleBean("frequencyProtect", InterfaceBean(1, 0x0080, 0, 0X0E, "four_saftyRule", "", 1)),
        RuleBean("dciProtect", InterfaceBean(1, 0x00C0, 0, 0X0D, "four_saftyRule", "", 1)),
        RuleBean("overvoltageAndUnderload", InterfaceBean(1, 0x0100, 0, 0X17, "four_saftyRule", "", 1)),
        RuleBean("overFrequencyReduction", InterfaceBean(1, 0x0140, 0, 0X23, "four_saftyRule", "", 1)),
        RuleBean("reactivePower", InterfaceBean(1, 0x0180, 0, 0X22, "four_saftyRule", "", 1)),
        RuleBean("lvrt", InterfaceBean(1, 0x01C0, 0, 0X20, "four_saftyRule", "", 1)),
        RuleBean("island", InterfaceBean(1, 0x0200, 0, 0X09, "four_saftyRule", "", 1)),
    )
}
