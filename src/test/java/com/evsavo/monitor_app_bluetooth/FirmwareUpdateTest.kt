/*
 * Runs firmware updates for a G3 and a G4 InverterDevice, and writes and reads safety rule files
 * through the modules BluetoothPackage creates. Each test connects one device, calls a module
 * method and then polls with until() while the main looper and real time advance. It compares the
 * emitted events with the expected order, mostly SFFirmwareUpdate events reduced to mark:code
 * strings. JUnit builds a new instance per test, so devices and their file stores are fresh each
 * time; start() starts them, and close() pauses the G4 polling loop and closes them. The companion
 * builders produce image and rule text in the layouts the updaters check.
 */
package com.evsavo.monitor_app_bluetooth

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.protocol.four.pauseLoop
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.G3Registers
import standin.InverterDevice
import standin.InverterFiles
import java.time.Duration

/** Firmware update (G3 and G4) and the safety rule files against the inverter stand-in. */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {
    private val g3 = G3Registers.fill(InverterDevice("SP1020A1B2C3D4E5F6G7", "11:22:33:44:55:66", -60))
    private val g4 = InverterDevice("SP1401A1B2C3D4E5F6G7", "11:22:33:44:55:77", -60).register(0x4E20, 1)
    /**
     * Per-device file stores; tests read back what the device received through firmware(),
     * complete() and answerFrames.
     */
    private val g3Files = InverterFiles.install(g3)
    private val g4Files = InverterFiles.install(g4)
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    private val modules = BluetoothPackage().createNativeModules(context)
    private val bluetooth = modules.filterIsInstance<BluetoothModule>().single()
    private val firmware = modules.filterIsInstance<FirmwareUpdateModule>().single()
    private val modBus = modules.filterIsInstance<ModBusModule>().single()
    /**
     * A getter, so each use fetches the shadow of the current main looper.
     */
    private val main get() = shadowOf(Looper.getMainLooper())

    @Before
    fun start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        g3.start()
        g4.start()
    }

    private fun connect(device: InverterDevice) {
        bluetooth.connectBleWithUUIDString(device.mac)
        // Waits for an SFConnectBlueState event with state 1. It then allows 300 ms of real time
        // and one drain, so work queued after the connect has run before the test sends anything.
        until { events("SFConnectBlueState").any { it["state"] == 1 } }
        Thread.sleep(300)
        main.idle()
    }

    /** Leaves the G4 polling loop (which a failed update resumes) paused for the next test. */
    @After
    fun close() {
        var paused = false
        // pauseLoop reports through its callback, and until waits up to 10 s for it before the
        // connection is cancelled.
        pauseLoop { paused = true }
        until { paused }
        bluetooth.cancelAllBleConnect()
        main.idle()
        g3.close()
        g4.close()
    }

    /** Runs the main looper (and real time, for the timers and coroutines the flows use) until done holds. */
    private fun until(done: () -> Boolean) {
        // Gives up after 10 s without failing, leaving the assertions after it to report. The
        // final drain runs whatever the last check let through.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            main.idle()
            Thread.sleep(20)
        }
        main.idle()
    }

    /**
     * Takes a filtered copy while holding the list's lock, and turns payloads into HashMaps so
     * their values compare with ==.
     */
    private fun events(name: String) = synchronized(context.emittedEvents) {
        context.emittedEvents.filter { it[0] == name }.map { (it[1] as ReadableMap).toHashMap() }
    }

    /**
     * Uses code when present, else progress, so a {mark: progress, progress: 14} event becomes
     * "progress:14".
     */
    private fun marks() = events("SFFirmwareUpdate").map { "${it["mark"]}:${it["code"] ?: it["progress"]}" }

    /**
     * Uppercase, to match the hex the companion builders return.
     */
    private fun hex(bytes: ByteArray) = ParseUtil.byte2Hex(bytes).uppercase()

    @Test
    fun g3FirmwareArrivesWholeInPackagesOfTheDeviceBuffer() {
        connect(g3)
        val content = g3File("S1")
        firmware.startFirmwareUpdateWithContent(content, 1, true, 1)
        until { marks().any { it.startsWith("checkFirmware") } }
        // 1600 bytes in packages of the 256 the handshake gave: 0, 14, 28 ... 85, 100
        assertEquals(listOf("sharkHand:0", "queryFirmware:0", "startFirmwareDownload:0", "progress:0", "progress:14"), marks().take(5))
        assertEquals(listOf("progress:100", "distributeFirmware:0", "checkFirmware:0"), marks().takeLast(3))
        // The device holds the whole image byte for byte and reports it complete.
        assertEquals(content, hex(g3Files.firmware()))
        assertTrue(g3Files.complete())
    }

    @Test
    fun g3RefusesEmptyContentAndAnotherChipsFile() {
        connect(g3)
        // Empty content is refused at the handshake with code 21 and no transfer. The X9 file
        // passes the handshake but stops at queryFirmware with 5, so the device received no bytes.
        firmware.startFirmwareUpdateWithContent("", 1, true, 1)
        firmware.startFirmwareUpdateWithContent(g3File("X9"), 1, true, 1)
        until { marks().any { it.startsWith("queryFirmware") } }
        assertEquals(listOf("sharkHand:21", "sharkHand:0", "queryFirmware:5"), marks())
        assertEquals(0, g3Files.firmware().size)
    }

    @Test
    fun g3UpdaterUsedAgainSendsOnlyTheNewFirmware() {
        connect(g3)
        // Built directly, so one updater instance runs twice.
        val update = com.evsavo.monitor_app_bluetooth.protocol.three.action.FirmwareUpdate(context)
        update.startFirmwareUpdateWithContent(g3File("S1"), 1, true, 1)
        until { marks().any { it.startsWith("checkFirmware") } }
        // The second image is 1800 bytes, so the stored image can only equal next if the second
        // run rewrote it.
        val next = g3File("S1", 1800)
        update.startFirmwareUpdateWithContent(next, 1, true, 1)
        until { marks().count { it.startsWith("checkFirmware") } == 2 }
        assertEquals("checkFirmware:0", marks().last())
        assertEquals(next, hex(g3Files.firmware()))
    }

    @Test
    fun g3VersionQueryUnansweredEndsInAnEvent() {
        connect(g3)
        // the device answers the handshake, then no firmware frame more
        context.setEventListener { name, data ->
            if (name == "SFFirmwareUpdate" && (data as ReadableMap).getString("mark") == "sharkHand") g3.frames(0x47, { 8 }, { _, _ -> null })
        }
        firmware.startFirmwareUpdateWithContent(g3File("S1"), 1, true, 1)
        until { marks().isNotEmpty() }
        // Advancing the looper clock by DEFAULT_TIMEOUT fires the query's timer without waiting
        // that long. This ends the query with CODE_TIMEOUT as the second mark.
        main.idleFor(Duration.ofMillis(BluetoothSource.DEFAULT_TIMEOUT))
        until { marks().size == 2 }
        assertEquals(listOf("sharkHand:0", "queryFirmware:${BluetoothSource.CODE_TIMEOUT}"), marks())
    }

    @Test
    fun g4FirmwareArrivesWholeThenUpgradesAndReportsProgress() {
        connect(g4)
        val content = g4File()
        firmware.startFirmwareUpdateWithContent(content, 2, true, 3)
        until { marks().any { it.startsWith("checkFirmware") } }
        // 3000 bytes in 14 packets of 220: progress 0, 7, 14 ... 92, 100
        assertEquals(listOf("sharkHand:0", "queryFirmware:0", "startFirmwareDownload:0", "progress:0", "progress:7"), marks().take(5))
        // The G4 flow adds endTransferFirmware between distribution and the check.
        assertEquals(listOf("progress:100", "distributeFirmware:0", "endTransferFirmware:0", "checkFirmware:0"), marks().takeLast(4))
        assertEquals(content, hex(g4Files.firmware()))
        val got = mutableListOf<List<Any?>>()
        // Collects every answer; the queries answer later, so each call waits for one more entry.
        val callback = Callback { got += it.toList() }
        firmware.queryCurrentUpdateAllType(callback)
        until { got.size == 1 }
        firmware.queryCurrentUpdateTypeProgress(3, callback)
        until { got.size == 2 }
        // The progress query is asked twice, and only the second answer, "3-50", is checked.
        firmware.queryCurrentUpdateTypeProgress(3, callback)
        until { got.size == 3 }
        assertEquals(listOf("1", "3"), (got[0][2] as com.facebook.react.bridge.ReadableArray).toArrayList())
        assertEquals("3-50", (got[2][2] as ReadableMap).getString("value"))
        firmware.lashDriveUpgradeWithType(2, callback)
        until { got.size == 4 }
        firmware.queryFirmwareUpdateWithFiletype(1, 2, callback)
        until { got.size == 5 }
        // lashDriveUpgradeWithType answers code 0 with the list ["07"], and the firmware query
        // after it gives "1-2-0".
        assertEquals(listOf(0, listOf("07")), listOf(got[3][0], (got[3][2] as com.facebook.react.bridge.ReadableArray).toArrayList()))
        assertEquals("1-2-0", (got[4][2] as ReadableMap).getString("value"))
    }

    @Test
    fun g4EmptyContentEndsInAnErrorEvent() {
        connect(g4)
        // Empty G4 content fails at startFirmwareDownload with CODE_EXCEPTION, whereas G3 refused
        // it at the handshake.
        firmware.startFirmwareUpdateWithContent("", 2, true, 3)
        until { marks().any { it.startsWith("startFirmwareDownload") } }
        assertEquals("startFirmwareDownload:${BluetoothSource.CODE_EXCEPTION}", marks().last())
    }

    @Test
    fun g4TransferCutOffIsResumableAndNotStartedAgain() {
        connect(g4)
        // The device answers only three data packets. With 14 packets in all, three of them give
        // progress 3 × 100 / 14 = 21.
        g4Files.answerFrames = 3
        val content = g4File()
        firmware.startFirmwareUpdateWithContent(content, 2, true, 3)
        until { marks().contains("progress:21") }
        // The fourth packet gets no answer. Moving the clock by DEFAULT_TIMEOUT times it out, and
        // the timeout is reported on distributeFirmware.
        main.idleFor(Duration.ofMillis(BluetoothSource.DEFAULT_TIMEOUT))
        until { marks().any { it.startsWith("distributeFirmware") } }
        assertEquals("distributeFirmware:${BluetoothSource.CODE_TIMEOUT}", marks().last())
        // Sending the same content again makes the download start answer 6, and the event's msg
        // carries the offset already received instead of restarting.
        firmware.startFirmwareUpdateWithContent(content, 2, true, 3)
        until { marks().count { it.startsWith("startFirmwareDownload") } == 2 }
        assertEquals("startFirmwareDownload:6", marks().last())
        // 3 packets of 220 bytes arrived; the address comes low word first
        assertEquals("02940000", events("SFFirmwareUpdate").last()["msg"])
        // 660 bytes is 3 × 220, hex 0294, which is the low word read in msg above.
        assertEquals(660, g4Files.firmware().size)
    }

    @Test
    fun g4RuleFileWrittenThenReadBackGivesTheSameRules() {
        connect(g4)
        val text = ruleFile(listOf(0x0C, 0x0B, 0x0E, 0x0D, 0x17, 0x23, 0x22, 0x20, 0x09))
        modBus.writeSaftyRuleFile(text)
        // A write is followed by three check events, whose messages are compared exactly as the
        // module emits them.
        until { events("SFCheckSatftyRuleFile").size == 3 }
        assertEquals(listOf("本地校验通过", "安规写入成功", "安规检验成功"), events("SFCheckSatftyRuleFile").map { it["msg"] })
        modBus.readDeviceSafteRules()
        until { events("SFReadSafetyRules").any { it["isEnd"] == true } }
        val end = events("SFReadSafetyRules").last()
        // The read arrives as ten events; the last is flagged isEnd and carries the whole text.
        assertEquals(10, events("SFReadSafetyRules").size)
        assertEquals(text, end["data"])
        modBus.writeSaftyRuleFile(text.replace("1:1,", "1:2,"))
        assertEquals(21, events("SFCheckSatftyRuleFile").last()["code"])
    }

    @Test
    fun g3RuleFileWrittenThenReadBackGivesTheSameRules() {
        connect(g3)
        // The G3 file fills all 64 values on each of nine lines, and each of the three check
        // events carries code 0.
        val text = ruleFile(List(9) { 64 })
        modBus.writeSaftyRuleFile(text)
        until { events("SFCheckSatftyRuleFile").size == 3 }
        assertEquals(listOf(0, 0, 0), events("SFCheckSatftyRuleFile").map { it["code"] })
        modBus.readDeviceSafteRules()
        until { events("SFReadSafetyRules").any { it["isEnd"] == true } }
        assertEquals(text, events("SFReadSafetyRules").last()["data"])
    }

    companion object {
        /** A G3 program file: image, the size (LE) 8 bytes before a 1024-byte trailer with CRC32, names and MCU code. */
        fun g3File(mcu: String, size: Int = 1600): String {
            // Byte i is i*7+3, so the image is not uniform. t is where the 1024-byte trailer
            // starts, 576 for the default 1600, and size must be at least 1032 or indices go
            // negative.
            val b = ByteArray(size) { (it * 7 + 3).toByte() }
            val t = size - 1024
            // The size goes little-endian at t-8: 1600 = 0x640 is written as 40 06 00 00 at bytes
            // 568 to 571.
            for (i in 0 until 4) b[t - 8 + i] = (size shr 8 * i).toByte()
            b.fill(0, t, size)
            // The trailer is zeroed first, so only the fields set after it are non-zero.
            for (i in 0 until 4) b[t + 5 + i] = (0x5A + i).toByte()
            "V1.00".toByteArray().copyInto(b, t + 39)
            "STANDIN".toByteArray().copyInto(b, t + 79)
            // The MCU code sits at trailer offset 126; "X9" there makes the G3 updater stop at
            // queryFirmware.
            mcu.toByteArray().copyInto(b, t + 126)
            return ParseUtil.byte2Hex(b).uppercase()
        }

        /** A G4 file: image, then a 2048-byte signature block (layout 01, name, length - 2048, CRC32 last). */
        fun g4File(size: Int = 3000): String {
            // s = size - 2048 is both the start of the signature block and the length the block
            // records; for 3000 it is 952.
            val b = ByteArray(size) { (it * 13 + 1).toByte() }
            val s = size - 2048
            b.fill(0, s, size)
            b[s] = 1
            "G4-STANDIN".toByteArray().copyInto(b, s + 33)
            // 952 = 0x3B8 is stored little-endian as B8 03 00 00 at s + 2040, and the last four
            // bytes, A0 to A3, follow.
            for (i in 0 until 4) b[s + 2040 + i] = (s shr 8 * i).toByte()
            for (i in 0 until 4) b[size - 4 + i] = (0xA0 + i).toByte()
            return ParseUtil.byte2Hex(b).uppercase()
        }

        /** A rule file: country 12, region 10, version 16; line k holds counts[k] values then 65535s up to 64; CS. */
        fun ruleFile(counts: List<Int>): String {
            // Line k+1 lists counts[k] values k+1, k+2 and so on, then 65535 up to 64 entries,
            // each ending in a comma. So counts[0] = 12 gives "1:1,2,...,12," followed by 52 of
            // "65535,".
            val lines = counts.mapIndexed { k, n -> "${k + 1}:" + List(64) { if (it < n) "${k + it + 1}," else "65535," }.joinToString("") }
            val body = "COUNTRY&Region&Ver:12,10,16,\n" + lines.joinToString("\n") + "\n"
            // The checksum covers the header and content as SaftyRuleUtlis encodes them, and is
            // appended after the final newline.
            val hex = SaftyRuleUtlis.getHeader(body) + SaftyRuleUtlis.getRuleContent(body)!!.joinToString("")
            return body + SaftyRuleUtlis.getCS(hex)
        }
    }
}
