/*
 * Checks the AP-mode configuration code against local endpoints. It covers the frames ApUtils
 * builds and parses, how ApConfigurator matches answers, and that APConfigurationManager reports
 * -1000 and configures nothing under the keys tried. It also covers the form post of
 * WifiNetworkUtils and a TcpClient reply split over two segments. Manager results arrive through
 * callback into codes, which answer polls while pumping the main looper. The apconfig.host and
 * apconfig.port system properties point the client at the local socket, so a test sets them before
 * its first call.
 */
package com.draradex.apconfig

import android.Manifest
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import standin.DataLoggerDevice
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ApConfigurationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every result code in arrival order; tests read its size and last entry, and one test
     * compares the whole list.
     */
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

    /**
     * Runs call, then waits up to 10 s, idling the main looper every 10 ms, until a new code
     * arrives. It returns the last code, so if none comes in time it returns an earlier one, or
     * throws when the list is empty.
     */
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
        // The \r\n passed in is not part of the expected body, which is the fixed prefix, 24 zeros
        // and the encoded command without it.
        val frame = ApUtils.buildCommand("AT+WANN\r\n", "0123456789")
        val body = "010000" + "0".repeat(24) + HexCodec.encodeCommand("AT+WANN")
        // Layout checked below: A5, then body.length characters, then the fixed field and the
        // body, then a 2-digit checksum over everything between A5 and the checksum, then 15.
        assertTrue(frame.startsWith("A5") && frame.endsWith("15"))
        assertEquals(2 + body.length + "10450000075BCD15".length + body.length + 4, frame.length)
        assertEquals("10450000075BCD15$body", frame.substring(2 + body.length, frame.length - 4))
        assertEquals(HexCodec.checksum(frame.substring(2, frame.length - 4)), frame.substring(frame.length - 4, frame.length - 2))

        val reply = ApUtils.buildCommand("+ok=DHCP,192.0.2.10,255.255.255.0,192.0.2.1", "0123456789")
        assertEquals("+ok=DHCP,192.0.2.10,255.255.255.0,192.0.2.1", ApUtils.parseResponse(reply))
        // Flipping the digit at index 40 between 0 and 1 always changes the frame, and the damaged
        // reply must parse to empty text.
        val broken = reply.substring(0, 40) + (if (reply[40] == '0') '1' else '0') + reply.substring(41)
        assertEquals("", ApUtils.parseResponse(broken))
    }

    @Test
    fun answerMatchingIgnoresCaseAndAnErrorTextWins() {
        val configurator = ApConfigurator.instance
        // Wraps a built frame in ReceiveData, with code 1 unless another is given and an empty
        // last field.
        fun reply(text: String, code: Int = 1) = ReceiveData(ApUtils.buildCommand(text, "0123456789"), code, "")
        assertTrue(configurator.matchResult(reply("+OK")))
        // With explicit success and error lists, upper-case +ERR still matches +err, and an error
        // text makes the match fail even though +ok is present.
        assertFalse(configurator.matchResult(reply("+ok +ERR=-1"), false, arrayOf("+ok"), arrayOf("+err")))
        // A code of -1 fails even with a matching text.
        assertFalse(configurator.matchResult(reply("+ok", code = -1)))
        assertFalse(configurator.matchResult(null))
    }

    @Test
    fun theSdkStaysUnauthorisedAndRefusesToConfigure() {
        // Permissions and a phone link to an AP-named SSID are in place, leaving the key as what
        // the test varies.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
        phoneOn("AP_123456789")
        DataLoggerDevice("0123456789", "HomeNet", "secret-pass", "192.168.1.60").use { logger ->
            System.setProperty("apconfig.port", logger.port.toString())
            // This first init, with an empty key, is not awaited; its code is one of the three
            // -1000 entries checked below.
            APConfigurationManager.initAPConfigurationManager(app, "", callback)
            answer { APConfigurationManager.initAPConfigurationManager(app, "key", callback) }
            assertEquals(-1000, configure("secret-pass"))
            assertEquals(listOf(-1000, -1000, -1000), codes)
            // joinedSsid stays null: the logger was never told to join a network.
            assertEquals(null, logger.joinedSsid)
        }
    }

    @Test
    fun webFormCarriesAWholeAuthHeaderAndJoinsParametersToTheBody() {
        val got = mutableListOf<String>()
        // Port 0 lets the system pick a free port; the handler records the Authorization header
        // and the request body, then answers 200 with no body (-1).
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            got += exchange.requestHeaders.getFirst("Authorization")
            got += exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            val result = WifiNetworkUtils.httpPost("http://127.0.0.1:${server.address.port}/wireless.html",
                hashMapOf("Authorization" to ApUtils.buildBasicAuth("admin", "admin")), hashMapOf("a" to "1"), JSONObject().put("b", "2"))
            assertEquals(200, result?.code)
            // The parameter map and the JSON field are joined into one form-encoded body.
            assertEquals(listOf("Basic YWRtaW46YWRtaW4=", "a=1&b=2"), got)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aReplyInTwoSegmentsIsReadWhole() {
        val reply = ApUtils.buildCommand("+ok=DHCP,192.0.2.10,255.255.255.0,192.0.2.1", "0123456789")
        ServerSocket(0).use { server ->
            val device = thread {
                server.accept().use { socket ->
                    socket.getInputStream().read(ByteArray(512))
                    socket.getOutputStream().apply { write(HexCodec.toBytes(reply.substring(0, 40))); flush() }
                    Thread.sleep(300)
                    socket.getOutputStream().apply { write(HexCodec.toBytes(reply.substring(40))); flush() }
                    // Holds the connection open for a while after the second write.
                    Thread.sleep(300)
                }
            }
            System.setProperty("apconfig.host", "127.0.0.1")
            System.setProperty("apconfig.port", server.localPort.toString())
            val received = mutableListOf<String>()
            TcpClient.instance.sendCommand(ApUtils.buildCommand("AT+WANN", "0123456789"), true, 3000, object : SocketCallback {
                override fun onConnected() {}
                override fun onConnectError(e: Exception) {}
                override fun onSent() {}
                override fun onSendError(e: Exception) {}
                override fun onReceive(data: String) { received += data }
                override fun onReceiveError(e: Exception) {}
            })
            TcpClient.instance.close()
            device.join()
            // Exactly one onReceive with the whole reply: the segments are joined before delivery,
            // and this check after close relies on sendCommand having delivered it before
            // returning.
            assertEquals(listOf(reply), received)
        }
    }
}
