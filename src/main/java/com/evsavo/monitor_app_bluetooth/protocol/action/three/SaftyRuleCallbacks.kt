package com.evsavo.monitor_app_bluetooth.protocol.action.three

import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis

/*
 * The steps of SaftyRule's rule-file write over the near-field channel. Besides writeRule's own
 * 1 (checksum passed, writing starts) and 2 (checksum failed), the callback gets 3 when a write
 * fails, 4 when the rules are written and read back as the file's checksum says, 5 when the
 * read-back does not match.
 */
const val SAFETY_WRITE_FAILED = 3
const val SAFETY_WRITTEN = 4
const val SAFETY_READ_BACK_FAILED = 5

/** After the country code is written: the rule blocks, then the read-back and its check. */
internal class WriteRuleCallback(
    private val text: String,
    private val callback: ((Int) -> Unit)?,
    private val rule: SaftyRule
) : (ResultBean) -> Unit {
    override fun invoke(result: ResultBean) {
        if (!result.isSuccess()) {
            callback?.invoke(SAFETY_WRITE_FAILED)
            return
        }
        val list = SaftyRuleUtlis.getRuleContent(text)?.let { ArrayList<String?>(it) }
        rule.writeRule(list, 0) { written ->
            if (!written) {
                callback?.invoke(SAFETY_WRITE_FAILED)
                return@writeRule
            }
            // The check covers the country code registers, then every rule block, as read.
            val device = StringBuilder()
            BluetoothSource.getInstance().write(ModBusProtocol().getCode(rule.Country_Code, 2), callback = { country ->
                country.data?.forEach { device.append(it) }
                rule.readRule(list, 0, device) {
                    val same = SaftyRuleUtlis.verificationCS(SaftyRuleUtlis.getTail(text), device.toString())
                    callback?.invoke(if (same) SAFETY_WRITTEN else SAFETY_READ_BACK_FAILED)
                }
            })
        }
    }
}

/** One rule block written: the next one, or false to the caller on a failure. */
internal class WriteRuleListCallback(
    private val callBack: (Boolean) -> Unit,
    private val rule: SaftyRule,
    private val list: ArrayList<String?>?,
    private val index: Int
) : (ResultBean) -> Unit {
    override fun invoke(result: ResultBean) {
        if (result.isSuccess()) rule.writeRule(list, index + 1, callBack) else callBack(false)
    }
}

/** One rule block read back into builder: the next one; a failed read ends the read-back. */
internal class ReadRuleCallback(
    private val callBack: () -> Unit,
    private val builder: StringBuilder,
    private val rule: SaftyRule,
    private val list: ArrayList<String?>?,
    private val index: Int
) : (ResultBean) -> Unit {
    override fun invoke(result: ResultBean) {
        if (result.isSuccess()) {
            result.data?.forEach { builder.append(it) }
            rule.readRule(list, index + 1, builder, callBack)
        } else {
            callBack()
        }
    }
}
