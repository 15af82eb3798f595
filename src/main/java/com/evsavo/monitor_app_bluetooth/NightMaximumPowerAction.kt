/*
 * Stores buy and sell values with a callback; invoking it with a ModBusModule4 passes buyNum
 * first, then sellNum, to setNightMaximumPowerOfSystemBuyData.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class NightMaximumPowerAction(
    private val buyNum: Int,
    private val sellNum: Int,
    private val callback: Callback
) :
    (ModBusModule4) -> Unit {

    override fun invoke(it: ModBusModule4) {
        it.setNightMaximumPowerOfSystemBuyData(buyNum, sellNum, callback)
    }
}
