/*
 * Runs as a queued order step that sends protocol through the shared BluetoothSource and passes
 * the write result to a new WriteRuleFileResultCallback built from reactContext and text.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.protocol.four.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource

class WriteRuleFileLoop(
    private val protocol: String,
    private val reactContext: ReactApplicationContext,
    private val text: String,
) : (BluetoothOrderManager) -> Unit {
    override fun invoke(it: BluetoothOrderManager) {
        BluetoothSource.getInstance().write(protocol) { result ->
            WriteRuleFileResultCallback(reactContext, text)(result)
        }
    }

}
