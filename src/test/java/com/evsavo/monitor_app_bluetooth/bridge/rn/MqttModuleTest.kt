/*
 * Drives the SFNearFieldCommuication module, obtained from BluetoothPackage, against
 * InverterDevice objects for a G3 and a G4. Each test first quiets BluetoothOrderManager's
 * process-wide polling loop, starts the G3 and takes a fresh BluetoothModule and MqttModule;
 * connect then opens BLE and waits out the loop's first round. Requests go in as maps through
 * command, upgrade and similar calls, and answers come back as nativeResponse events on the
 * context, which responses filters by topic. Progress depends on pumping the main looper while
 * real time passes, which pumpUntil and nextPoll do under deadlines. Teardown cancels BLE before
 * closing both devices.
 */
package com.evsavo.monitor_app_bluetooth.bridge.rn

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.BluetoothModule
import com.evsavo.monitor_app_bluetooth.BluetoothPackage
import com.evsavo.monitor_app_bluetooth.protocol.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.protocol.pauseAndResume
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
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
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/** SFNearFieldCommuication against the G3 inverter stand-in (examples/near-field.json runs its commands on G4 too). */
@RunWith(RobolectricTestRunner::class)
class MqttModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val sn = "SP1020A1B2C3D4E5F6G7"
    /**
     * G3 words: 0x0484 = 0x1388 (5000, read as "50.00"), 0x0485 = 0x0910 (2320, read as "232.0"),
     * 0x1000 = 2024 for the year; 0x4E20 is 0 here and 1 on the G4.
     */
    private val g3 = InverterDevice(sn, "11:22:33:44:55:66", -58).register(0x4E20, 0)
        .register(0x0484, 0x1388).register(0x0485, 0x0910).register(0x1000, 2024)
    /** The G4 stand-in, with every register the polling loop reads. */
    private val g4 = InverterDevice("SP1401A1B2C3D4E5F6G7", "11:22:33:44:55:77", -71).register(0x4E20, 1).also { device ->
        runBlocking(Dispatchers.IO) {
            // Database work runs on Dispatchers.IO because Room refuses the main thread; each
            // interface row's range, startAddress until startAddress + registerCount, gets a zero
            // register so every polled address answers, and the !! fails on a row lacking either
            // field.
            DbManager.init(app)
            DbManager.getAllInterface().forEach { (it.startAddress!! until it.startAddress!! + it.registerCount!!).forEach { a -> device.register(a, 0) } }
        }
    }
    private lateinit var ble: BluetoothModule
    private lateinit var module: MqttModule

    @Before
    fun setUp() {
        // the polling loop is one for the process: a test starts it afresh
        quietLoop()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Packs the serial into words from 0x0445, two ASCII characters each, high byte first:
        // "SP" becomes 0x53 * 256 + 0x50 = 0x5350, and 20 characters fill 0x0445 to 0x044E.
        sn.chunked(2).forEachIndexed { i, two -> g3.register(0x0445 + i, two[0].code * 256 + two[1].code) }
        g3.start()
        // Each test takes new module instances, and single() fails unless exactly one module of
        // each type is created.
        val modules = BluetoothPackage().createNativeModules(context)
        ble = modules.filterIsInstance<BluetoothModule>().single()
        module = modules.filterIsInstance<MqttModule>().single()
    }

    @After
    fun tearDown() {
        // BLE is cancelled and the looper idled before the devices close, so main-thread work left
        // by the disconnect runs first; g4 is closed even in tests that never start it.
        ble.cancelAllBleConnect()
        shadowOf(Looper.getMainLooper()).idle()
        g3.close()
        g4.close()
    }

    /**
     * Keeps nativeResponse events whose topicName matches, in emission order, unwrapped to their
     * payload; the !! fails on a response without one.
     */
    private fun responses(topic: String) = context.emittedEvents.filter { it[0] == "nativeResponse" }
        .map { it[1] as ReadableMap }.filter { it.getString("topicName") == topic }.map { it.getMap("payload")!! }

    private fun quietLoop() {
        BluetoothOrderManager.stop()
        // An empty block run on the loop's threadContext only returns once that context gets to
        // run it, so work already queued there finishes first.
        runBlocking(BluetoothOrderManager.threadContext) {}
        // and lets the answer to its last request come in
        repeat(5) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * A timeout returns silently, so a missing answer surfaces at the next assertion, for example
     * single() throwing in command.
     */
    private fun pumpUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun connect(device: InverterDevice) {
        ble.connectBleWithUUIDString(device.mac)
        // Waits for an SFConnectBlueState event whose state is 1.
        pumpUntil { context.emittedEvents.any { it[0] == "SFConnectBlueState" && (it[1] as ReadableMap).getInt("state") == 1 } }
        // the polling loop's first round (the next waits for the clock)
        pumpUntil { BluetoothOrderManager.step == 2 && !BluetoothOrderManager.isLoop }
    }

    private fun command(id: String, name: String, params: Map<String, Any>, nodeId: String = "SN1"): ReadableMap {
        // Every request is marked real-time and goes to SN1 unless a node is given; single() fails
        // if an id is answered twice, so ids must be unique within a test.
        module.command(Arguments.makeNativeMap(mapOf("requestId" to id, "nodeId" to nodeId, "functionName" to name, "isRealTime" to "1", "params" to params)))
        pumpUntil { responses("command").any { it.getString("requestId") == id } }
        return responses("command").single { it.getString("requestId") == id }
    }

    @Test
    fun commandReadsWritesAndRefusesUnknownNames() {
        connect(g3)
        val read = command("1", "readData", mapOf("inv\$Grid_Frequency" to "", "inv\$Grid_Voltage" to "", "inv\$OffGrid_Voltage" to ""))
        // A name the device gives no value for still appears in data, as "".
        assertEquals(mapOf("inv\$Grid_Frequency" to "50.00", "inv\$Grid_Voltage" to "232.0", "inv\$OffGrid_Voltage" to ""), read.getMap("data")!!.toHashMap())
        val set = command("2", "setData", mapOf("inv\$SysTime_Year" to 2025))
        assertEquals(0, set.getInt("code"))
        // setData puts 2025 straight into 0x1000 and echoes it back as a string.
        assertEquals(2025, g3.register(0x1000))
        assertEquals("2025", set.getMap("data")!!.getString("inv\$SysTime_Year"))
        // An unknown functionName answers code 22.
        assertEquals(22, command("3", "noSuchFunction", mapOf()).getInt("code"))
    }

    @Test
    fun aStepThatFailsWithTheLoopPausedFailsItsCaller() {
        // The error thrown inside the paused step must reach the caller through runCatching;
        // withTimeoutOrNull turns a hang into null, failing the assertion instead of blocking the
        // test.
        val outcome = GlobalScope.async { runCatching { pauseAndResume { error("link dropped") } } }
        val result = runBlocking { withTimeoutOrNull(5000) { outcome.await() } }
        assertEquals("link dropped", result?.exceptionOrNull()?.message)
    }

    @Test
    fun updateSnNumWritesTheSerialNumber() {
        G3Registers.fill(g3)
        connect(g3)
        val written = "SP1020NEWSERIAL00001"
        assertEquals(0, command("9", "updateSnNum", mapOf("sn" to written)).getInt("code"))
        // The new serial lands in 0x8020 to 0x8029, ten words packed like the 0x0445 block, which
        // is left unchanged.
        assertEquals(written.chunked(2).map { it[0].code * 256 + it[1].code }, (0x8020..0x8029).map { g3.register(it) })
    }

    @Test
    fun sgpTransferAndUpgradeCancelled() {
        // install gives the device a file store; supportTransferG3Sgp resolves true once
        // connected.
        val files = InverterFiles.install(g3)
        connect(g3)
        val answers = mutableListOf<Any?>()
        module.supportTransferG3Sgp(Promise { answers += it })
        pumpUntil { answers.isNotEmpty() }
        assertEquals(listOf<Any?>(true), answers)
        // Firmware paths are resolved against the working directory, one level below the examples
        // folder.
        val sgp = File("../examples/firmware/g3-sgp.bin")
        module.transferG3Sgp(Arguments.makeNativeMap(mapOf("requestId" to "4", "nodeId" to "SN1", "fileUrl" to sgp.absolutePath)))
        pumpUntil { responses("transferFile").isNotEmpty() }
        assertEquals(1, responses("transferFile").single().getInt("result"))
        assertTrue(files.firmware().contentEquals(sgp.readBytes()))
        // the upgrade's handshake does not pause the polling loop: quiet it, as between rounds
        quietLoop()
        val firmware = File("../examples/firmware/g3.bin").absolutePath
        module.upgrade(Arguments.makeNativeMap(mapOf("requestId" to "5", "nodeId" to "SN1", "fileUrl" to firmware, "firmRole" to 1)))
        // The cancel is sent right after upgrade without pumping; the upgrade topic still reports
        // commandSend first, and the cancel answers cancelUpgrade once.
        module.cancelUpgrade(Arguments.makeNativeMap(mapOf("requestId" to "5", "nodeId" to "SN1")))
        pumpUntil { responses("cancelUpgrade").isNotEmpty() }
        assertEquals("commandSend", responses("upgrade").first().getString("code"))
        assertEquals("cancelUpgrade", responses("cancelUpgrade").single().getString("code"))
    }

    /**
     * The codes of one request's upgrade responses, in emission order.
     */
    private fun upgradeCodes(id: String) = responses("upgrade").filter { it.getString("requestId") == id }.map { it.getString("code") }

    /** Runs the main looper's 2 s polling delay after real time passes, as a phone's clock does. */
    private fun nextPoll(millis: Long = 0) {
        Thread.sleep(millis)
        // idleFor moves the looper clock past the 2 s delay so the next poll runs; the ten 20 ms
        // sleep-and-idle rounds then let answers from other threads post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        repeat(10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun g3ImageUpgradeReadsTheProgressUntilItIsDone() {
        val files = InverterFiles.install(g3)
        // Progress starts at 50, so the first poll after the transfer sees the upgrade still
        // running; setting 100 lets the following poll end it.
        g3.register(0x203F, 50)
        connect(g3)
        quietLoop()
        // an image of type 2: after the transfer the device reports its progress (0x203F, low byte)
        val firmware = File("../examples/firmware/g3.bin").absolutePath
        module.upgrade(Arguments.makeNativeMap(mapOf("requestId" to "5", "nodeId" to "SN1", "fileUrl" to firmware, "firmRole" to 2)))
        pumpUntil { files.complete() }
        nextPoll()
        g3.register(0x203F, 100)
        nextPoll()
        pumpUntil { "upgradeSuccessed" in upgradeCodes("5") }
        assertEquals("upgradeSuccessed", upgradeCodes("5").last())
    }

    @Test
    fun g3PackageUpgradeWaitsForTheDeviceToAnswerAndFinish() {
        val files = InverterFiles.install(g3)
        connect(g3)
        quietLoop()
        // The package is copied over an empty temporary file, with overwrite set, and the copy is
        // deleted at JVM exit.
        val pack = File.createTempFile("g3-package", ".sofar").apply { deleteOnExit() }
        File("../examples/firmware/g4-package.bin").copyTo(pack, true)
        module.upgrade(Arguments.makeNativeMap(mapOf("requestId" to "6", "nodeId" to "SN1", "fileUrl" to pack.absolutePath,
            "firmRole" to 1, "timeOutPeriod" to 2)))
        pumpUntil { files.complete() }
        // restarting, the device does not answer its progress (0x2038) at first, then answers 50 for longer than timeOutPeriod (2 s)
        nextPoll()
        g3.register(0x2038, 50)
        // Five polls 600 ms apart keep the device answering 50 for about 3 s, past the 2 s
        // timeOutPeriod, yet the last code must still be upgrading.
        repeat(5) { nextPoll(600) }
        assertEquals("upgrading", upgradeCodes("6").last())
        g3.register(0x2038, 100)
        nextPoll()
        pumpUntil { "upgradeSuccessed" in upgradeCodes("6") }
        assertEquals("upgradeSuccessed", upgradeCodes("6").last())
    }

    @Test
    fun serialNumberDeviceInfoAndRecordedCommands() {
        connect(g3)
        val answers = mutableListOf<Any?>()
        module.queryRealSnNum(Promise { answers += it })
        pumpUntil { answers.isNotEmpty() }
        // SnNum equals the serial written into 0x0445 during setUp.
        assertEquals(sn, (answers.single() as ReadableMap).getString("SnNum"))
        module.getCurrDeviceInfo(Callback { answers += it[0] })
        // The callback runs before getCurrDeviceInfo returns, since no pumping comes between the
        // call and the assertion; the G3 reports currProtocol "0".
        assertEquals("0", (answers.last() as ReadableMap).getString("currProtocol"))
        // the records of a batch are handed out once the polling loop's round ends
        val snFrames = "Write: 010304450005952C\nRead : 01030A5350"
        pumpUntil { BluetoothSource.getInstance().lastRecords().contains(snFrames) }
        module.getLastRecordedCmds(Promise { answers += it })
        assertTrue("${answers.last()}", (answers.last() as String).contains(snFrames))
    }

    @Test
    fun g4FunctionsRunOnTheG4Code() {
        // The ivscan file holds the words 0x0FA0 (4000) and 0x00C8 (200), which readIvScanData
        // shows as "400.0" and "2.0".
        InverterFiles.install(g4).files["ivscan"] = byteArrayOf(0x0F, 0xA0.toByte(), 0, 0xC8.toByte())
        // Only this device is started here; setUp starts the G3 alone.
        g4.start()
        connect(g4)
        assertEquals(0, command("1", "factoryReset", mapOf("clearEventHistory" to "1")).getInt("code"))
        // factoryReset with clearEventHistory leaves 4 in register 60005.
        assertEquals(4, g4.register(60005))
        assertEquals(0, command("2", "ivScan", mapOf("ivScanPeriod" to "120", "ivScanEnable" to "1")).getInt("code"))
        // For enable 1 and period 120 the G4 receives 1 and 2.
        assertEquals(listOf(1, 2), listOf(g4.register(42432), g4.register(42433)))
        val scan = command("3", "readIvScanData", mapOf("ivScanChannel" to "1")).getMap("data")!!.toHashMap()
        assertEquals(hashMapOf("voltage" to arrayListOf("400.0"), "current" to arrayListOf("2.0")), scan)
        // every set bit of a fault word is an event: Fault1-28 (PCS), the status (ST) and terminal words, the battery's protection words (BAT)
        g4.register(1152, 0x00C1).register(1153, 1).register(1144, 0x0012).register(19009, 0x0100).register(37410, 3)
        // Each node is asked with its own id, 4 to 7, and its data must hold exactly one value.
        val events = listOf("SN2", "SN2_ST", "SN2_TERMINAL", "SN2_BAT").mapIndexed { i, node ->
            command("${4 + i}", "readEvents", mapOf("readEventName" to "1"), node).getMap("data")!!.toHashMap().values.single()
        }
        assertEquals(listOf("G4_PCS_001(Grid over-voltage),G4_PCS_007(ID007),G4_PCS_008(ID008),G4_PCS_017(Over-temperature)",
            "G4_ST_466(ID466),G4_ST_469(ID469)", "G4_TERMINAL_601(ID601)", "G4_BAT_033(ID033),G4_BAT_034(Battery under-voltage protection)"), events)
    }

    @Test
    fun readEventsListsTheSetFaultBits() {
        G3Registers.fill(g3)
        connect(g3)
        // The registers filled for the G3 set the faults giving PCS events 001 and 003.
        val events = command("1", "readEvents", mapOf("readEventName" to "1")).getMap("data")!!.toHashMap()
        assertEquals(listOf("G3_PCS_001(ID001),G3_PCS_003(ID003)"), events.values.toList())
        val dcdc = command("2", "readEvents", mapOf("readEventName" to "1"), "SN1_DCDC").getMap("data")!!.toHashMap()
        assertEquals(listOf("G3_DCDC_601(ID601),G3_DCDC_602(ID602)"), dcdc.values.toList())
        // history events carry the names the G3 events pages give them; their reads do not pause the polling loop
        quietLoop()
        // Of each page's fields, single() keeps the one value containing an underscore, the event
        // code; the DCDC history names G3_DCDC_002 with ID601.
        val history = listOf("SN1", "SN1_DCDC").mapIndexed { i, node ->
            command("${3 + i}", "readHistoryEvents", mapOf("page" to "1", "pageSize" to "10", "readEventName" to "1"), node)
                .getMap("data")!!.toHashMap().values.single { "_" in "$it" }
        }
        assertEquals(listOf("G3_PCS_003(ID003)", "G3_DCDC_002(ID601)"), history)
        // With 0x0405 cleared no event is set, and the data map is empty even without
        // readEventName.
        g3.register(0x0405, 0)
        assertEquals(0, command("5", "readEvents", mapOf()).getMap("data")!!.toHashMap().size)
    }

    @Test
    fun g3AutoTestRemoteDebugGroupAndSafetyExport() {
        // 0x1304 to 0x1333 hold 4 to 51, so the auto test's data is those 48 values as strings.
        g3.register(0x102E, 0).register(0xA060, 0).register(0xA061, 0).register(0xA064, 0xFFFF)
        (0x1304 until 0x1334).forEach { g3.register(it, it - 0x1300) }
        connect(g3)
        // the auto test answers with its result registers (0x1304 on)
        val autoTest = command("1", "italayAutoTest", mapOf("testMode" to "2"))
        // testMode 2 is written to 0x102E.
        assertEquals(2, g3.register(0x102E))
        assertEquals((4 until 52).map { "$it" }, autoTest.getArray("data")!!.toArrayList())
        // a group with no source selects source 0
        val debug = mapOf("inv\$RemoteDebug_target" to "1", "inv\$RemoteDebug_number" to "1", "inv\$RemoteDebug_offset" to "1", "inv\$RemoteDebug_array" to "3")
        assertEquals(0, command("2", "remoteDebug_Result", debug).getInt("code"))
        // 0xA064 goes from 0xFFFF to 3, the RemoteDebug_array value.
        assertEquals(0x0003, g3.register(0xA064))
        // this device has no country-code registers: the export ends with the read's error (exception 02)
        assertEquals(BluetoothSource.CODE_EXCEPTION, command("3", "exportSafetyTxtFile", mapOf()).getInt("code"))
    }

    @Test
    fun readAllSafetyReturnsTheSafetyRegisters() {
        G3Registers.fill(g3)
        connect(g3)
        // Keys carry the inv$ prefix; island_7 reads "".
        val safety = command("1", "readAllSafety", mapOf()).getMap("data")!!.toHashMap()
        // each G3 safety register holds 100 + its offset in the region; ljjk is bit 6 of 0x0900
        assertEquals(listOf("100", "111", "105", "1", ""), listOf("powerOn_1", "powerOn_12", "island_6", "ljjk", "island_7").map { safety["inv$$it"] })
    }

    @Test
    fun usbUpgradeOnG4StartsAndItsProgressMoves() {
        InverterFiles.install(g4)
        g4.start()
        connect(g4)
        assertEquals(0, command("1", "startUsbUpgrade", mapOf()).getInt("code"))
        // Two queries in a row show the value moving from "1-0" to "1-50".
        val progress = listOf("2", "3").map { command(it, "queryUsbUpgradeProgress", mapOf("fileType" to "1", "chipType" to "1")) }
        assertEquals(listOf("1-0", "1-50"), progress.map { it.getMap("data")!!.getString("value") })
    }

    @Test
    fun commandsFromJsAndAnswersToJs() {
        // Numbers from JS arrive as doubles: 7.0 becomes "7" and 3.0 "3", 2.5 keeps its fraction,
        // true becomes "true", and absent nodeId and isRealTime become "".
        val body = mapToRequestBody(Arguments.makeNativeMap(mapOf("requestId" to 7.0, "functionName" to "setData",
            "params" to mapOf("a" to 2.5, "b" to 3.0, "c" to true))))
        assertEquals(listOf("7", "", "setData", ""), listOf(body.requestId, body.nodeId, body.functionName, body.isRealTime))
        assertEquals(hashMapOf("a" to "2.5", "b" to "3", "c" to "true"), body.params)
        // Nested maps and lists convert recursively, and a null value is kept rather than dropped.
        val js = dataMapToWritableMap(mapOf("code" to 0, "data" to mapOf("rows" to listOf("x", 1.5)), "msg" to null))
        assertEquals(hashMapOf("code" to 0, "data" to hashMapOf("rows" to arrayListOf("x", 1.5)), "msg" to null), js.toHashMap())
    }
}
