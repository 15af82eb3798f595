/*
 * Calls SFRNModBus methods for the G4 protocol against an InverterDevice, and checks both the
 * decoded answers and the registers and files the device ends up with. Setup reads the interface
 * table from DbManager, gives the device a zero register at every address it lists, starts the
 * device, links BluetoothSource and sets the protocol to FOUR. Methods are found by their JS name
 * through reflection and answered through an appended Callback, while pump drives the main looper.
 * BluetoothOrderManager's polling loop and DeviceInfo outlive a test, so close() stops and pauses
 * the loop and resets the protocol to THREE.
 */
package com.evsavo.monitor_app_bluetooth

import android.os.Looper
import com.evsavo.monitor_app_bluetooth.protocol.four.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.four.pauseLoop
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Calendar
import standin.InverterFiles
import standin.InverterDevice

/** The G4 pages through SFRNModBus against the G4 stand-in. */
@RunWith(RobolectricTestRunner::class)
class ModBusModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val device = InverterDevice("SP1401A1B2C3D4E5F6G7", "11:22:33:44:55:77", -60)
    private val files = InverterFiles.install(device)
    private lateinit var module: NativeModule

    @Before
    fun connect() {
        runBlocking(Dispatchers.IO) {
            DbManager.init(app)
            // Each row covers startAddress up to startAddress + registerCount - 1, so start 1057
            // with count 2 registers 1057 and 1058. A row missing either field throws.
            DbManager.getAllInterface().forEach { (it.startAddress!! until it.startAddress!! + it.registerCount!!).forEach { a -> device.register(a, 0) } }
        }
        module = BluetoothPackage().createNativeModules(ReactApplicationContext(app)).first { it.name == "SFRNModBus" }
        device.start()
        linkToStandIn(device.mac)
        // Set after linking. DeviceInfo is a shared singleton, and close() resets it.
        DeviceInfo.getInstance().currProtocol = Protocol.FOUR
    }

    @After
    fun close() {
        // the polling loop outlives the test: stopped (after a resumeLoop the last job queued), and its last request answered
        runBlocking(BluetoothOrderManager.threadContext) {}
        BluetoothOrderManager.stop()
        var idle = false
        pauseLoop { idle = true }
        // Waits up to 6 s for the loop to confirm it is paused.
        pump(6000) { idle }
        DeviceInfo.getInstance().currProtocol = Protocol.THREE
        device.close()
    }

    /**
     * Each round moves the looper clock and real time by 10 ms. The default until never holds, so
     * pump(ms) on its own runs the full time.
     */
    private fun pump(millis: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Calls a method by its JS name, as the bridge does, and returns what the callback got. */
    private fun ask(method: String, vararg args: Any): List<Any?> {
        var got: List<Any?>? = null
        // Takes the first method with that name, without telling overloads apart. The callback
        // goes last, as in the JS signatures.
        module.javaClass.methods.first { it.name == method }.invoke(module, *args, Callback { got = it.toList() })
        // Waits up to 15 s; if the callback never fires, got!! throws.
        pump(15000) { got != null }
        return got!!
    }

    /** Starts the polling loop from its first block and lets it run until the database holds [value] under [key]. */
    private fun poll(key: String, value: String) {
        // Starting from block 0 makes the wait below cover a full pass of the loop.
        BluetoothOrderManager.currLoopIndex = 0
        module.javaClass.getMethod("restorePollingInterface").invoke(module)
        // Stops when the single database row for key holds value; single() throws if the key has
        // no row or several.
        pump(15000) { runBlocking(Dispatchers.IO) { DbManager.loadDataByKeys(listOf(key)).single().value } == value }
    }

    /**
     * Rows carry key/value or, for event lists, event_name/event_id; a repeated key keeps the last
     * row.
     */
    private fun values(answer: List<Any?>) = (answer[2] as ReadableArray).toArrayList().associate {
        (it as Map<*, *>).let { row -> (row["key"] ?: row["event_name"]) to (row["value"] ?: row["event_id"]) }
    }

    /**
     * Word n of the safety file is its bytes 2n and 2n+1, so word(2) is bytes 4 and 5 and
     * word(0x100) is bytes 0x200 and 0x201.
     */
    private fun word(n: Int) = InverterDevice.u16(files.files.getValue("safety"), 2 * n)

    private fun bytes(hex: String) = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    private fun list(answer: List<Any?>) = (answer[2] as ReadableArray).toArrayList()

    @Test
    fun safetyRegionReadAndWrittenThroughTheRuleFile() {
        // Byte 5 is the low byte of word 2, read back as powerOn_3 = 2. Byte 0x200 makes word
        // 0x100 equal 0x0100.
        files.files.getValue("safety").let { it[5] = 2; it[0x200] = 1 }
        assertEquals("2", values(ask("getPowerOnConfig"))["powerOn_3"])
        val row = mapOf("key" to "powerOn_3", "infoId" to 2, "tableName" to "four_saftyRule", "dataType" to "U16", "parsingType" to 0, "value" to "600")
        assertEquals(0, ask("setPowerOnConfig", Arguments.makeNativeArray(listOf(row)))[0])
        // The 600 written for powerOn_3 lands in word 2 of the file.
        assertEquals(600, word(2))
        // a bit field: ljjk is bit 0 of the logical interface word, the other bits stay
        assertEquals(false, ask("getLogicalInterfaceStatus")[2])
        ask("setLogicalInterfaceStatus", true)
        // Setting bit 0 turns 0x0100 into 0x0101 and leaves the high byte as it was.
        assertEquals(0x0101, word(0x100))
        assertEquals(true, ask("getLogicalInterfaceStatus")[2])
    }

    @Test
    fun safetyRuleTextBuiltFromTheRegionsItGave() {
        // The example file is found relative to the working directory, one level above the module.
        val rules = (ask("getSafetyAllData", File("../examples/firmware/safety-g4.txt").readText())[2] as ReadableMap).toHashMap()
        @Suppress("UNCHECKED_CAST")
        (rules.getValue("powerOn") as List<MutableMap<String, Any?>>)[0]["value"] = "600"
        val answer = ask("setSafetyAllData", Arguments.makeNativeMap(rules))
        assertEquals(0, answer[0])
        val text = answer[2] as String
        // The first rule line now begins with the edited 600, and the rebuilt text carries a
        // checksum that verifies.
        assertEquals("1:600,2,3,", text.lines()[1].take(10))
        assertTrue(SaftyRuleUtlis.verificationCS(text))
    }

    @Test
    fun polledPagesDecodeTheInvertersRegisters() {
        // Country 0x0C and region 05 share register 41728, shown as "12-05", with version 16 from
        // 41729. Register 1057 = 50 is Rated_Power 5.0.
        device.register(41728, 0x0C05).register(41729, 16).register(1057, 50).register(1152, 0x0005)
            .register(1186, 0xFF38).register(1187, 0xFC18).register(1188, 0xFFFF).register(1282, 0x86A0).register(1283, 1)
            .register(36896, 1).register(8476, 0x1234)
        // the last block polled
        poll("PLC_Reserved", "1234")
        assertEquals(listOf("12-05", "16"), (ask("getSafetyCountryAndVersion")[2] as ReadableArray).toArrayList())
        // No channel register was set, so all 24 channels read 0.
        assertEquals(List(24) { 0 }, list(ask("getAllChannel")).map { (it as Number).toInt() })
        assertEquals("5.0", values(ask("getSystemInfoOneFilter"))["Rated_Power"])
        // signed 16 and 32 bit values (low word first) times their accuracy
        val grid = values(ask("getGridConnectedOutput"))
        // 0xFF38 is -200, and times 0.01 gives -2.00. Registers 1188:1187 form 0xFFFFFC18 = -1000,
        // giving -10.00. Registers 1283:1282 form 0x186A0 = 100000, giving a PV total of 10000.0.
        assertEquals(listOf("-2.00", "-10.00"), listOf(grid["Grid_Current_R"], grid["Active_Power_Output_Total"]))
        assertEquals("10000.0", values(ask("getElectricQuantity"))["PV_Generation_Total"])
        // fault words: bit n of byte b names a fault of the page's table
        assertEquals(listOf(1, 3), values(ask("getRealtimeList")).values.map { (it as Number).toInt() })
        assertEquals(setOf("PCU over-current"), values(ask("getPCUFaultInfo")).keys)
        // the loop keeps polling: a later change reaches the page
        device.register(1057, 80)
        // The database keeps the raw word as hex, so 80 = 0x50 is stored as "0050" and shown as
        // 8.0.
        poll("Rated_Power", "0050")
        assertEquals("8.0", values(ask("getSystemInfoOneFilter"))["Rated_Power"])
    }

    @Test
    fun writesReachTheInverter() {
        ask("setupSystemTimeWithYear", 2026, 1, 2, 3, 4, 5)
        // The six time fields land in consecutive registers starting at 41700.
        assertEquals((41700..41705).map { device.register(it) }, listOf(2026, 1, 2, 3, 4, 5))
        assertEquals("2026-01-02 03:04:05", ask("getCurrentSystemTime")[2])
        ask("setSafetyVersionCountry", 14, 2, 17)
        // Country 14 and region 2 share one register as 0x0E02.
        assertEquals(listOf(0x0E02, 17), listOf(device.register(41728), device.register(41729)))
        // 500 kW at 0.01 kW per unit
        ask("setBackflowPreventionControl", true, 500)
        assertEquals(listOf(1, 50000), listOf(device.register(42320), device.register(42321)))
        ask("setRemoteOnOffControl", true)
        // the write's answer (address, count) reaches JS as an array
        assertEquals(listOf("A4DB", "0001"), list(ask("setClearBattery", false, false, true)))
        // 42308 holds the remote on from above, and 42203 = 0xA4DB holds the battery clear that
        // was acknowledged as address A4DB count 0001. 41847 gets control word 2.
        ask("setPCUQueryControlWord", 2)
        assertEquals(listOf(1, 1, 2), listOf(device.register(42308), device.register(42203), device.register(41847)))
        ask("setAllGeneratingCapacity", 123456)
        // 123456 at 0.1 units is 1234560 = 0x12D680, written low word first.
        assertEquals(listOf(0xD680, 0x12), listOf(device.register(60002), device.register(60003)))
        assertEquals("123456.0", values(ask("getFactoryData"))["Factory_PV_Generation_Total"])
        // Rows are copied into mutable maps so the second coefficient can be changed and sent
        // back.
        val gfci = (ask("getGFCICoefficient")[2] as ReadableArray).toArrayList().map { (it as Map<*, *>).toMutableMap() }
        gfci[1]["value"] = "7"
        assertEquals(0, ask("setGFCICoefficient", Arguments.makeNativeArray(gfci))[0])
        assertEquals(7, device.register(30001))
        assertEquals("7", values(ask("getGFCICoefficient"))["GFCI_Coefficient_2"])
        // a write the inverter refuses leaves the stored values as the inverter holds them
        device.on(0x10) { _, frame -> InverterDevice.exception(frame, InverterDevice.ILLEGAL_ADDRESS) }
        assertEquals(BluetoothSource.CODE_EXCEPTION, ask("setupSystemTimeWithYear", 2027, 1, 2, 3, 4, 5)[0])
        // The time read back is still the one written earlier.
        assertEquals("2026-01-02 03:04:05", ask("getCurrentSystemTime")[2])
    }

    @Test
    fun aPauseWhileTheLoopsOrderFindsTheLinkBusyStillRuns() {
        // another order waits for its answer (the inverter drops it: its CRC is wrong), so the loop's order gets code 15
        var answered = false
        // This write holds the link until DEFAULT_TIMEOUT, and its callback is waited for below so
        // it does not leak into close().
        BluetoothSource.getInstance().write("010300000001FFFF") { answered = true }
        BluetoothOrderManager.stopLooper = false
        BluetoothOrderManager.currLoopIndex = 0
        // The loop is re-enabled from block 0 and resumed on its own context, so its first order
        // meets the busy link.
        runBlocking(BluetoothOrderManager.threadContext) { BluetoothOrderManager.resume() }
        var paused = false
        pauseLoop { paused = true }
        // The pause must be confirmed within 3 s while the link is still held.
        pump(3000) { paused }
        pump(BluetoothSource.DEFAULT_TIMEOUT + 1000) { answered }
        assertTrue(paused)
    }

    @Test
    fun eventHistoryPageTwoStartsAtTheEleventhEntryOfFourWords() {
        // entry k: an event at 26-03-k 10:20:30
        files.files["event"] = bytes((1..12).joinToString("") { "%04X1A03%02X0A141E".format(listOf(1, 2, 3, 4, 9, 17)[it % 6], it) })
        val page = list(ask("getHistroyTimeWithPage", 2)).map { it as Map<*, *> }
        assertEquals(listOf(listOf(17, 11, "Over-temperature"), listOf(1, 12, "Grid over-voltage")), page.map { listOf(it["timeNo"], it["day"], it["event_name"]) })
    }

    @Test
    fun ivScanPageOneIsSixtyWords() {
        // point i: 20i V, (10 - 0.2i) A
        files.files["ivscan"] = bytes((1..40).joinToString("") { "%04X%04X".format(200 * it, 1000 - 20 * it) })
        val page = values(ask("getIVScanInfoWithPage", 1))
        assertEquals(60, page.size)
        assertEquals(listOf(600, 4), listOf(page["IVCurve_Voltage30"], page["IVCurve_Current30"]))
    }

    @Test
    fun recorderIndexNamesTheRecorderReadInChunks() {
        // The index's single entry names the file readRecorderInfo reads. Chunk 0 of that file is
        // 75 pairs of 0x0064 and 0xFF9C, read as signed 100 and -100.
        files.files["recorder_index"] = bytes("01021A0301081E4D")
        files.files["recorder_1022603010830M"] = bytes("0064FF9C".repeat(75))
        val index = list(ask("readRecorderIndex"))
        assertEquals(listOf("1022603010830M"), index)
        assertEquals(List(75) { listOf("100", "-100") }.flatten(), list(ask("readRecorderInfo", index[0]!!, 0)))
    }

    @Test
    fun energyHistoryGivesTheDaysOfTheMonth() {
        val year = Calendar.getInstance()[Calendar.YEAR]
        // Only the month-3 entries under prefix 1 show: 123456 on day 2 reads 1234.56, the other
        // days read 0.0, and March gives 31 days.
        files.energy.putAll(mapOf("1/$year-03-02" to 123456L, "1/$year-04-02" to 5L, "2/$year-03-02" to 7L))
        ask("setElectricityBackYear", 0, 3, 1, 1, 1)
        val days = values(ask("getHistoryElectricity"))
        assertEquals(31, days.size)
        assertEquals(listOf("0.0", "1234.56", "0.0"), (1..3).map { days["EnergyStatistics$it"] })
    }

    @Test
    fun deviceIdentifierReadsObjectByObject() {
        files.objects.putAll(mapOf(0x87 to "1=SP1401;2=V1.00", 0x88 to "5=SN1"))
        // One map per object read, with each field number mapped to its named key.
        assertEquals(listOf(mapOf("deviceModel" to "SP1401", "deviceSoftVersion" to "V1.00"), mapOf("SN" to "SN1")), list(ask("getDeviceIdentifier")))
    }

    @Test
    fun aFunctionTheModelLacksAnswers22() {
        // Answers 22 for calls this model has no interface for.
        assertEquals(22, ask("getAddressMaskWithType", 1)[0])
        assertEquals(22, ask("getDcdcRealTimeData")[0])
        // a read-only field is never written
        val row = mapOf("key" to "Rated_Power", "startAddress" to 1057, "dataType" to "U16", "parsingType" to 0, "addressType" to "R", "value" to "1")
        // A field marked addressType R is refused with 22 rather than written.
        assertEquals(22, ask("setBasicTwoConfig", Arguments.makeNativeArray(listOf(row)))[0])
    }
}
