package com.draradex.apconfig

import android.Manifest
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
    fun theSdkStaysUnauthorisedAndRefusesToConfigure() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
        phoneOn("AP_123456789")
        DataLoggerDevice("0123456789", "HomeNet", "secret-pass", "192.168.1.60").use { logger ->
            System.setProperty("apconfig.port", logger.port.toString())
            APConfigurationManager.initAPConfigurationManager(app, "", callback)
            answer { APConfigurationManager.initAPConfigurationManager(app, "key", callback) }
            assertEquals(-1000, configure("secret-pass"))
            assertEquals(listOf(-1000, -1000, -1000), codes)
            assertEquals(null, logger.joinedSsid)
        }
    }
}
