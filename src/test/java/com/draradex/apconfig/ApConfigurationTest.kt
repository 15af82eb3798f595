package com.draradex.apconfig

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import standin.DataLoggerDevice

@RunWith(RobolectricTestRunner::class)
class ApConfigurationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val codes = mutableListOf<Int>()
    private val callback = object : APConfigurationResultCallback {
        override fun onResult(code: Int) { codes += code }
    }

    private fun phoneOn(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01")
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    private fun configure(password: String): Int =
        answer { APConfigurationManager.startAPConfigurationManager(app, "0123456789", "HomeNet", password, callback = callback) }

    private fun answer(call: () -> Unit): Int {
        val before = codes.size
        call()
        val end = System.currentTimeMillis() + 10000
        while (codes.size == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return codes.last()
    }

    @Test
    fun configurationPutsTheLoggerOnTheNetworkOrReportsWhyNot() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
        DataLoggerDevice("0123456789", "HomeNet", "secret-pass", "192.168.1.60").use { logger ->
            System.setProperty("apconfig.port", logger.port.toString())
            assertEquals(1001, answer { APConfigurationManager.initAPConfigurationManager(app, "key", callback) })
            phoneOn("AP_123456789")
            assertEquals(2000, configure("secret-pass"))
            assertEquals("HomeNet", logger.joinedSsid)
            assertTrue(logger.commands.containsAll(listOf("AT+IGCPW=1,HomeNet,secret-pass", "AT+WANN")))

            // wrong key: the logger never gets an address; a validated network showing up while the phone
            // is still on the AP ends the run with 0, and the finished run leaves no network callback behind
            val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
            val network = ShadowNetwork.newInstance(7)
            connectivity.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
            assertEquals(0, answer {
                APConfigurationManager.startAPConfigurationManager(app, "0123456789", "HomeNet", "wrong-pass", callback = callback)
                while (connectivity.networkCallbacks.isEmpty()) Thread.sleep(10)
                connectivity.networkCallbacks.forEach { it.onAvailable(network) }
            })
            assertTrue(connectivity.networkCallbacks.isEmpty())
        }
        // the AP's service does not answer: every command fails, the LPB sequence's first step decides
        assertEquals(-3001, configure("secret-pass"))
        phoneOn("HomeNet")
        assertEquals(-1006, configure("secret-pass"))
    }

    @Test
    fun frameCarriesSnAndBodyUnderItsChecksumAndRepliesParseBack() {
        val frame = ApUtils.buildCommand("AT+WANN\r\n", "0123456789")
        val body = "010000" + "0".repeat(24) + HexCodec.encodeCommand("AT+WANN")
        assertTrue(frame.startsWith("A5") && frame.endsWith("15"))
        assertEquals(2 + body.length + "10450000075BCD15".length + body.length + 4, frame.length)
        assertEquals("10450000075BCD15$body", frame.substring(2 + body.length, frame.length - 4))
        assertEquals(HexCodec.checksum(frame.substring(2, frame.length - 4)), frame.substring(frame.length - 4, frame.length - 2))

        val reply = ApUtils.buildCommand("+ok=DHCP,192.0.2.10,255.255.255.0,192.0.2.1", "0123456789")
        assertEquals("+ok=DHCP,192.0.2.10,255.255.255.0,192.0.2.1", ApUtils.parseResponse(reply))
        val broken = reply.substring(0, 40) + (if (reply[40] == '0') '1' else '0') + reply.substring(41)
        assertEquals("", ApUtils.parseResponse(broken))
    }

    @Test
    fun answerMatchingIgnoresCaseAndAnErrorTextWins() {
        val configurator = ApConfigurator.instance
        fun reply(text: String, code: Int = 1) = ReceiveData(ApUtils.buildCommand(text, "0123456789"), code, "")
        assertTrue(configurator.matchResult(reply("+OK")))
        assertFalse(configurator.matchResult(reply("+ok +ERR=-1"), false, arrayOf("+ok"), arrayOf("+err")))
        assertFalse(configurator.matchResult(reply("+ok", code = -1)))
        assertFalse(configurator.matchResult(null))
    }

    @Test
    fun checksRunInOrderAndTheFirstFailureDecides() {
        APConfigurationManager.initAPConfigurationManager(app, "", callback)
        answer { APConfigurationManager.initAPConfigurationManager(app, "key", callback) }
        for ((sn, ssid, pwd) in listOf(
            Triple("012345678X", "HomeNet", "secret-pass"),
            Triple("0123456789", "", "secret-pass"),
            Triple("0123456789", "HomeNet", "short"),
            Triple("0123456789", "HomeNet", "secret-pass"),
        )) APConfigurationManager.startAPConfigurationManager(app, sn, ssid, pwd, callback = callback)
        // no location permission granted for the last one
        assertEquals(listOf(-1000, 1001, -1003, -1001, -1002, -1007), codes)
    }
}
