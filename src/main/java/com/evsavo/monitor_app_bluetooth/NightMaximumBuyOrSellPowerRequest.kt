/*
 * Holds a React callback; invoking this with a ModBusModule4 calls
 * getNightMaximumBuyOrSellPowerOfSystem, passing the callback straight through.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class NightMaximumBuyOrSellPowerRequest(private val callback: Callback) : (ModBusModule4) -> Unit {
    override fun invoke(module: ModBusModule4) {
        module.getNightMaximumBuyOrSellPowerOfSystem(callback)
    }
}
