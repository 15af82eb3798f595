/*
 * Stores a target type and callback; invoking it with a ModBusModule3 passes both to
 * setUpgradeResultTarget, and nothing happens before that.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3

internal class UpgradeResultTargetAction(
    private val type: Int,
    private val callback: Callback
) :
    (ModBusModule3) -> Unit {

    override fun invoke(it: ModBusModule3) {
        it.setUpgradeResultTarget(type, callback)
    }
}
