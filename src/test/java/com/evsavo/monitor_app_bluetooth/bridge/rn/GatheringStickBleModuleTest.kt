/*
 * Exercises the SFRNGatheringStickBle module as BluetoothPackage creates it, against a
 * DataLoggerDevice holding one serial number, network name, password and address. The answer
 * helper turns a promise- or callback-style call into a returned value by pumping the Robolectric
 * main looper until a result arrives or ten seconds pass. One test shows authorisation answering
 * false and network configuration answering -1000 while the logger joins no network. The other
 * reads parameters 0002 and 0005 over BLE and then writes 0005. The logger is closed after each
 * test.
 */
package com.evsavo.monitor_app_bluetooth.bridge.rn

import com.evsavo.monitor_app_bluetooth.linkToStandIn
import android.Manifest
import android.app.Activity
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.BluetoothPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import standin.DataLoggerDevice

/** SFRNGatheringStickBle (SDK authorisation, the logger's BLE parameters) through the module as BluetoothPackage creates it, against the data-logger stand-in. */
@RunWith(RobolectricTestRunner::class)
class GatheringStickBleModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    /**
     * The module is picked by its bridge name from the package's full list; first throws if no
     * module has that name, and the cast fails if it is another type.
     */
    private val module = BluetoothPackage().createNativeModules(context).first { it.name == "SFRNGatheringStickBle" } as GatheringStickBleModule
    private val logger = DataLoggerDevice("0123456789", "HomeNet", "secret-pass", "192.168.1.60")

    @After
    fun close() = logger.close()

    /**
     * The call gets a setter as its completion, then main-looper idles alternate with 10 ms
     * sleeps; since null also means no answer yet, a call that answers null waits the whole ten
     * seconds and returns null.
     */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T? {
        var result: T? = null
        call { result = it }
        val end = System.currentTimeMillis() + 10000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun refusesAuthorisationAndLeavesTheLoggerOffTheNetwork() {
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Grants both Wi-Fi permissions and reports a completed association with SSID AP_123456789
        // and a fixed BSSID, so the phone appears connected when configuration runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("AP_123456789")
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01")
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        // The logger's listening port goes through the JVM-wide apconfig.port system property,
        // which is not cleared after the test.
        System.setProperty("apconfig.port", logger.port.toString())

        // the SDK's authorisation is a licence check whose service cannot be had: it refuses
        assertEquals(false, answer<Any?> { done -> module.authYzSdk(Promise { done(it) }) })
        // After the refused authorisation, configuration with the logger's own serial, SSID and
        // password answers -1000, and joinedSsid staying null shows the logger was never given the
        // network.
        assertEquals(-1000, answer<Any?> { done -> module.configYzNetwork("0123456789", "HomeNet", "secret-pass", false, Promise { done(it) }) })
        assertEquals(null, logger.joinedSsid)
    }

    @Test
    fun readsAndChangesTheLoggerParametersOverBle() {
        // The logger gets a BLE name and address, and linkToStandIn receives that address before
        // any BLE call is made.
        val ble = logger.bluetooth("BLE-LOGGER-01", "11:22:33:44:55:88")
        linkToStandIn(ble.mac)
        // params builds one native map per parameter; values takes the callback's first argument
        // as an array and keeps each entry's packData.
        fun params(vararg entries: Map<String, String>) = Arguments.makeNativeArray(entries.toList())
        fun values(answer: Array<out Any?>?) = (answer!![0] as ReadableArray).toArrayList().map { (it as Map<*, *>)["packData"] }

        val read = answer<Array<out Any?>> { done -> module.getGatheringStickWithParams(params(mapOf("paramsId" to "0002"), mapOf("paramsId" to "0005")), Callback { done(it) }) }
        assertEquals(listOf("BLE-LOGGER", "1"), values(read))
        val written = answer<Array<out Any?>> { done -> module.setGatheringStickWithParams(params(mapOf("paramsId" to "0005", "packData" to "7")), Callback { done(it) }) }
        assertEquals(listOf("7"), values(written))
        // The callback echoes "7", but the logger stores 0005 as the four-digit, zero-padded
        // "0007".
        assertEquals("0007", logger.params["0005"])
    }
}
