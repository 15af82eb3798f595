/*
 * Drives BluetoothSource against an InverterDevice under Robolectric. Each test starts the device
 * and links to it by MAC, builds Modbus RTU frames with ModBusProtocol and sends them through
 * write. It then idles the main looper, so the answer callback has run before the assertions. Busy
 * and time-out answers come from sending while a request is pending and from advancing the
 * looper's clock instead of waiting.
 */
package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.linkToStandIn
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.InverterDevice
import java.time.Duration

/** The link layer against the inverter stand-in: frames, answers, busy, CRC and time-out. */
@RunWith(RobolectricTestRunner::class)
class BluetoothSourceTest {
    /**
     * 0x4E20 and 0x4E21 hold 0x0001 and 0x1234, the two words that a two-register read at 0x4E20
     * returns.
     */
    private val device = InverterDevice("SP1020A1B2C3D4E5F6G7", "11:22:33:44:55:66", -60)
        .register(0x4E20, 0x0001).register(0x4E21, 0x1234)
    private val source = BluetoothSource.getInstance()
    private val main get() = shadowOf(Looper.getMainLooper())

    @Before
    fun connect() {
        device.start()
        linkToStandIn(device.mac)
    }

    @After
    fun close() = device.close()

    /**
     * Returns null when no answer was delivered during the idle, because idle runs only tasks
     * already due on the main looper.
     */
    private fun ask(frame: String): ResultBean? {
        var answer: ResultBean? = null
        source.write(frame) { answer = it }
        main.idle()
        return answer
    }

    @Test
    fun buildsModbusFrames() {
        assertEquals("0103970000206866", ModBusProtocol().getCode(0x9700, 0x20))
        val write = ModBusProtocol().getCode("4E20", 2, "00AA")
        // Write frame: unit 01, function 10, address 4E20, count 0002, byte count 04, then "00AA"
        // padded on the left to four bytes as 000000AA.
        assertEquals("01104E20000204000000AA", write.dropLast(4))
        assertEquals(CRCUtils.calculateCRC(write.dropLast(4)), write.takeLast(4))
        // A boolean true goes out as one register holding 0001, with byte count 02.
        assertEquals("01104E210001020001", ModBusProtocol().getCode(0x4E21, 1, true).dropLast(4))
    }

    @Test
    fun readWriteAndExceptionAnswers() {
        val raw = mutableListOf<String>()
        source.setResultCallback { raw += it }
        source.flush()
        assertArrayEquals(arrayOf("0001", "1234"), ask(ModBusProtocol().getCode(0x4E20, 2))!!.data)
        assertEquals(0, ask(ModBusProtocol().getCode(0x4E21, 1, "00AA"))!!.code)
        assertEquals(0xAA, device.register(0x4E21))
        // Nothing is held at 0x7000, so the answer is function 83 (03 with the 0x80 exception bit
        // set) and exception code 02.
        val missing = ask(ModBusProtocol().getCode(0x7000, 1))!!
        assertEquals(BluetoothSource.CODE_EXCEPTION, missing.code)
        assertEquals("018302", missing.responseStr!!.dropLast(4))
        assertEquals("01030400011234", raw[0].dropLast(4))
        source.flush()
        val read = ModBusProtocol().getCode(0x4E20, 2)
        assertEquals(listOf("Write: $read", "Read : ${raw[0]}"), source.lastRecords().lines().take(2))
    }

    @Test
    fun busyCrcAndTimeOut() {
        val answers = mutableListOf<Int>()
        // The stand-in drops a frame whose CRC does not check, so the request times out.
        source.write("01034E2000020000") { answers += it.code }
        // This is sent while the first request still waits, so it gets CODE_BUSY at once; the
        // first request gets CODE_TIMEOUT only after the clock passes DEFAULT_TIMEOUT.
        source.write(ModBusProtocol().getCode(0x4E20, 1)) { answers += it.code }
        main.idle()
        assertEquals(listOf(BluetoothSource.CODE_BUSY), answers)
        main.idleFor(Duration.ofMillis(BluetoothSource.DEFAULT_TIMEOUT))
        assertEquals(listOf(BluetoothSource.CODE_BUSY, BluetoothSource.CODE_TIMEOUT), answers)
        assertEquals(BluetoothSource.CODE_CRC, source.parse("01030400011234A685")!!.code)
        // A frame short of its two CRC bytes parses to null, not to a CRC error.
        assertEquals(null, source.parse("01030400011234"))
    }
}
