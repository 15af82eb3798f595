/*
 * Enables the shadow adapter and connects BleManager to a MAC. Once connected, it gives
 * BluetoothSource the GATT service under InverterDevice.SERVICE and turns on notifications, wiring
 * the link without going through BluetoothModule.
 */
package com.evsavo.monitor_app_bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleGattCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.InverterDevice

/** Turns Bluetooth on, connects to a started stand-in and hands its service to BluetoothSource, as the app does once connected. */
fun linkToStandIn(mac: String) {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    BleManager.getInstance().init(RuntimeEnvironment.getApplication())
    BleManager.getInstance().connect(mac, object : BleGattCallback() {
        override fun onStartConnect() {}
        // Failures and disconnects are ignored, so a failed link shows up only as later requests
        // going unanswered.
        override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {}
        override fun onDisConnected(active: Boolean, bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {}
        override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt, status: Int) {
            BluetoothSource.getInstance().setService(gatt.getService(InverterDevice.SERVICE))
            BluetoothSource.getInstance().notifyMsg()
        }
    })
    // One drain runs the connect callbacks queued so far; nothing waits beyond it.
    shadowOf(Looper.getMainLooper()).idle()
}
