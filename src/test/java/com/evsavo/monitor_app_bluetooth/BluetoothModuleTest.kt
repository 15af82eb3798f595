/*
 * Each test creates BluetoothModule from BluetoothPackage with the adapter enabled and two
 * InverterDevices running, g3 and g4. The two devices differ in name, MAC, RSSI and the value at
 * register 0x4E20. tearDown cancels all links, idles the main looper and closes both devices.
 * Results come from events the context records by name, from callbacks, and from a Promise that
 * collects resolved values. pumpUntil idles the main looper for up to 5 s, and detected protocols
 * are read back from the DeviceInfo singleton.
 */
package com.evsavo.monitor_app_bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.InverterDevice

/** SFBlueToothManager (Bluetooth state, scan, connect, raw frames, location checks) against the G3 and G4 inverter stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BluetoothModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    /**
     * Register 0x4E20 holds 0 on g3 and 1 on g4; the raw read below expects g4's 1 back.
     */
    private val g3 = InverterDevice("SP1020A1B2C3D4E5F6G7", "11:22:33:44:55:66", -58).register(0x4E20, 0)
    private val g4 = InverterDevice("SP1401A1B2C3D4E5F6G7", "11:22:33:44:55:77", -71).register(0x4E20, 1)
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private lateinit var module: BluetoothModule

    @Before
    fun setUp() {
        shadowOf(adapter).setEnabled(true)
        g3.start()
        g4.start()
        module = BluetoothPackage().createNativeModules(context).filterIsInstance<BluetoothModule>().single()
    }

    @After
    fun tearDown() {
        module.cancelAllBleConnect()
        shadowOf(Looper.getMainLooper()).idle()
        g3.close()
        g4.close()
    }

    private fun events(name: String) = context.emittedEvents.filter { it[0] == name }.map { it[1] as ReadableMap }

    private fun pumpUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Counts state-1 events first and waits for one more, so a second connect in the same test is
     * also awaited.
     */
    private fun connect(device: InverterDevice) {
        val connected = events("SFConnectBlueState").count { it.getInt("state") == 1 }
        module.connectBleWithUUIDString(device.mac)
        pumpUntil { events("SFConnectBlueState").count { it.getInt("state") == 1 } > connected }
    }

    @Test
    fun bluetoothStateAndItsChangeEvent() {
        // Reports the current state as an event (true); the broadcast below then reports false.
        module.getBluetoothState()
        shadowOf(adapter).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        var status: Any? = null
        module.getSystemBlueStatus(Callback { status = it[0] })
        assertEquals(listOf(true, false), events("SFBluetoothState").map { it.getBoolean("state") })
        assertEquals(false, status)
    }

    @Test
    fun scanListsBothInverters() {
        module.startBleScan()
        var list: ReadableArray? = null
        pumpUntil {
            // Asks for the list each round until both inverters are in it; list!! holds only
            // because the callback answers synchronously.
            module.getCurrBluetoothList(Callback { list = it[0] as ReadableArray })
            list!!.size() == 2
        }
        module.cancelBleScan()
        val byMac = (0 until list!!.size()).map { list!!.getMap(it)!! }.associateBy { it.getString("deviceUUID") }
        assertEquals(g4.name, byMac.getValue(g4.mac).getString("deviceName"))
        assertEquals(-71, byMac.getValue(g4.mac).getInt("RSSI"))
        // advertisementData for g3 is its MAC digits without colons.
        assertEquals("112233445566", byMac.getValue(g3.mac).getString("advertisementData"))
    }

    @Test
    fun connectTellsG3FromG4AndDisconnects() {
        connect(g3)
        assertEquals(Protocol.THREE, DeviceInfo.getInstance().currProtocol)
        module.cancelAllBleConnect()
        shadowOf(Looper.getMainLooper()).idle()
        // After cancelling and idling, DeviceInfo holds no device.
        assertEquals(null, DeviceInfo.getInstance().bleDevice)
        connect(g4)
        assertEquals(Protocol.FOUR, DeviceInfo.getInstance().currProtocol)
        // Each connect gives 2 then 1, and the cancel between them gives 3.
        assertEquals(listOf(2, 1, 3, 2, 1), events("SFConnectBlueState").map { it.getInt("state") })
        assertEquals(true, events("SFConnectBlueShowPassword").last().getBoolean("state"))
    }

    @Test
    fun aLinkThatCannotBeSetUpReportsFailure() {
        // g3 refuses the MTU request, so its connect ends in state 4 after 2.
        g3.rejectsMtu = true
        module.connectBleWithUUIDString(g3.mac)
        pumpUntil { events("SFConnectBlueState").size == 2 }
        module.cancelAllBleConnect()
        shadowOf(Looper.getMainLooper()).idle()
        // With these write and notify UUIDs plus a third UUID set, the g4 connect also ends in 4;
        // the 3 before it comes from the cancel.
        module.inputWriteUUID(InverterDevice.WRITE.toString(), InverterDevice.NOTIFY.toString(), "0000FFE0-0000-1000-8000-00805F9B34FB")
        module.connectBleWithUUIDString(g4.mac)
        pumpUntil { events("SFConnectBlueState").size == 5 }
        assertEquals(listOf(2, 4, 3, 2, 4), events("SFConnectBlueState").map { it.getInt("state") })
    }

    @Test
    fun registerReadSettlesTheProtocolAfterConnecting() {
        // g4's 0x4E20 now holds 0, so the register read started by deviceConnectSuccess must
        // settle the protocol to THREE.
        g4.register(0x4E20, 0)
        connect(g4)
        DeviceInfo.getInstance().deviceConnectSuccess()
        pumpUntil { DeviceInfo.getInstance().currProtocol == Protocol.THREE }
        assertEquals(Protocol.THREE, DeviceInfo.getInstance().currProtocol)
    }

    @Test
    fun rawCommandAnswerComesAsNotify() {
        connect(g4)
        // Read of one register at 0x4E20: 01 03 4E20 0001 plus CRC.
        module.bluetoothWriteData(ModBusProtocol().getCode(0x4E20, 1))
        pumpUntil { events("SFBlueTransmissionNotify").isNotEmpty() }
        // Answer 01 03, 2 bytes, value 0001 from g4's register; dropLast(4) removes the CRC.
        assertEquals("0103020001", events("SFBlueTransmissionNotify").single().getString("notifyHex")!!.dropLast(4))
    }

    @Test
    fun locationAndSdkChecks() {
        val answers = mutableListOf<Any?>()
        // Collects every resolved value in call order.
        val promise = Promise { answers += it }
        module.checkLocationPermissions(promise)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        module.checkLocationPermissions(promise)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        module.checkGPSIsOpen(promise)
        // Answers the SDK level, 35 here, which the finally block below sets back.
        module.getSdkLevel(promise)
        // from API 23 on, BLE scans need location services on
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            module.checkGPSIsOpen(promise)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // No permission, then permission granted, GPS off at SDK 35, level 35, GPS off at SDK 28.
        assertEquals(listOf<Any?>(false, true, false, 35, false), answers)
    }
}
