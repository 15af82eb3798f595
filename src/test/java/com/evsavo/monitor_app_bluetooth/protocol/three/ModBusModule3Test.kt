package com.evsavo.monitor_app_bluetooth.protocol.three

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleGattCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.G3Registers
import standin.InverterDevice

/** The G3 pages against the G3 stand-in. */
@RunWith(RobolectricTestRunner::class)
class ModBusModule3Test {
    private val device = G3Registers.fill(InverterDevice("SP1020A1B2C3D4E5F6G7", "11:22:33:44:55:66", -60))
    private val module = ModBusModule3(ReactApplicationContext(RuntimeEnvironment.getApplication()))

    @Before
    fun connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        device.start()
        BleManager.getInstance().init(RuntimeEnvironment.getApplication())
        BleManager.getInstance().connect(device.mac, object : BleGattCallback() {
            override fun onStartConnect() {}
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {}
            override fun onDisConnected(active: Boolean, bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {}
            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt, status: Int) {
                BluetoothSource.getInstance().setService(gatt.getService(InverterDevice.SERVICE))
                BluetoothSource.getInstance().notifyMsg()
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun close() = device.close()

    /** What the callback got. */
    private fun ask(call: (Callback) -> Unit): List<Any?> {
        var got: List<Any?> = emptyList()
        call(Callback { got = it.toList() })
        shadowOf(Looper.getMainLooper()).idle()
        return got
    }

    private fun list(value: Any?): List<Map<String, Any?>> =
        @Suppress("UNCHECKED_CAST") ((value as ReadableArray).toArrayList() as List<Map<String, Any?>>)

    @Test
    fun probe() {
        println(ask(module::getVoltageProtectConfig))
        println(ask(module::getSafetyCountryAndVersion))
        println(ask(module::getCurrentSystemTime))
        println(ask(module::getParallelControl))
        println(ask(module::getCTVariable))
        println(ask(module::getRealtimeList))
        println(ask { module.getHistroyTimeWithPage(1, it) })
        println(ask(module::getAllGeneratingCapacity))
        println(ask { module.getIVScanInfoWithPage(1, it) })
        println(ask(module::getDcdcSystemInfo))
        println(ask(module::getODMData))
        println(ask(module::getRemoteDebuggerControlsWord))
        println(ask { module.getEmsConfigInfo(1, it) })
        println(ask { module.getAddressMaskWithType(1, it) })
        println(ask(module::getBasicOneConfig))
        println(ask(module::getSystemInfoTwoFilter))
    }
}
