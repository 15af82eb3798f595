/*
 * Drives WifiConfigModule, taken from WifiPackage, under Robolectric. It reports Wi-Fi and gateway
 * info from shadowed WifiManager state. It runs SmartLink against a local SmartLinkDevice that the
 * smartlink.host and smartlink.port properties point at. It also opens the location and settings
 * screens. Answers arrive through React callbacks and through events the context records;
 * pumpUntil idles the main looper until they are in, and tearDown closes any device a test opened.
 */
package com.evsavo.monitor.wificonfig

import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import standin.SmartLinkDevice
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiConfigModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val module = WifiPackage().createNativeModules(context).single() as WifiConfigModule
    private var device: SmartLinkDevice? = null

    @After
    fun tearDown() {
        device?.close()
    }

    /**
     * Each emitted event as a pair of its name and payload map.
     */
    private fun events() = context.emittedEvents.map { it[0] to (it[1] as ReadableMap) }

    private fun pumpUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun wifiInfoReportsSsidAndGateway() {
        val wifi = app.getSystemService(WifiManager::class.java)
        // The SSID is set with its quotes; the module must answer it without them.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"HomeNet\"") })
        // The gateway int is read from its lowest byte up: C0, A8, 01, 01 give 192.168.1.1.
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { gateway = 0x0101A8C0 })
        var ssid: Any? = null
        var network: ReadableMap? = null
        module.getWifiInfo(Callback { ssid = it[0] })
        module.getWifiNetworkInfo(Callback { network = it[0] as ReadableMap })
        // Only the network answer is awaited; the SSID answer has to be in by then.
        pumpUntil { network != null }
        assertEquals("HomeNet", ssid)
        assertEquals("192.168.1.1", network!!.getString("gatewayIP"))
        assertEquals("en0", network!!.getString("networkCard"))
    }

    @Test
    fun smartLinkReportsTheModuleThatJoinedOrTimesOut() {
        val module57 = SmartLinkDevice("HomeNet", "secret", "ACCF23A1B2C3", "192.168.1.57").also { device = it }
        System.setProperty("smartlink.host", "127.0.0.1")
        System.setProperty("smartlink.port", module57.port.toString())
        module.startWithSSID("HomeNet", "secret")
        // The right password gives a success event carrying the module's MAC and IP, then an end
        // event.
        pumpUntil { events().size == 2 }
        assertEquals(listOf("success", "end"), events().map { it.second.getString("mark") })
        assertEquals("ACCF23A1B2C3", events()[0].second.getString("mac"))
        assertEquals("192.168.1.57", events()[0].second.getString("ip"))

        context.emittedEvents.clear()
        module.startWithSSID("HomeNet", "wrong")
        // Wrong password: after a short real wait, 120 s of main-looper time pass so the timeout
        // fires, and only a fail event comes.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120000))
        assertEquals(listOf("fail"), events().map { it.second.getString("mark") })

        var stopped: Array<out Any?>? = null
        // Stopping answers true and a fixed text through the callback.
        module.stopSmartLink(Callback { stopped = it })
        assertEquals(listOf(true, "stop connect ok"), stopped!!.toList())
    }

    @Test
    fun locationAndSettingsScreens() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Resuming with an activity gives the module a current activity to start screens for
        // result from.
        context.onHostResume(activity)
        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        var gps: Any? = null
        module.checkGPSIsOpen(Callback { gps = it[0] })
        assertEquals(false, gps)

        module.goLocationSettings()
        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", forResult.intent.action)
        // The location screen is started for result with request code 1110.
        assertEquals(1110, forResult.requestCode)

        module.jumpToSelfSetup()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.WIFI_SETTINGS", settings.action)
        // The Wi-Fi settings screen is started from the application context, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
