/*
 * Calls ModBusModule3's page methods directly against one InverterDevice filled by G3Registers,
 * started and linked by its address before each test. ask hands over a Callback that records its
 * arguments and idles the main looper once, so it sees only answers delivered by then; most
 * answers carry their data at index 2. list and value unwrap a ReadableArray or plain list of maps
 * and look up an entry's value by key. Writes are checked by reading the device's registers back,
 * and the rule-file tests instead poll emitted events over real time.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import com.evsavo.monitor_app_bluetooth.linkToStandIn
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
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

/** The G3 pages against the G3 stand-in. */
@RunWith(RobolectricTestRunner::class)
class ModBusModule3Test {
    private val device = G3Registers.fill(InverterDevice("SP1020A1B2C3D4E5F6G7", "11:22:33:44:55:66", -60))
    private val module = ModBusModule3(ReactApplicationContext(RuntimeEnvironment.getApplication()))

    @Before
    fun connect() {
        device.start()
        linkToStandIn(device.mac)
    }

    @After
    fun close() {
        device.close()
        // the command record is shared by every test of this JVM
        BluetoothSource.getInstance().flush()
    }

    /** What the callback got. */
    private fun ask(call: (Callback) -> Unit): List<Any?> {
        var got: List<Any?> = emptyList()
        call(Callback { got = it.toList() })
        shadowOf(Looper.getMainLooper()).idle()
        return got
    }

    private fun list(value: Any?): List<Map<String, Any?>> =
        @Suppress("UNCHECKED_CAST") ((value as? ReadableArray)?.toArrayList() ?: value) as List<Map<String, Any?>>

    private fun value(list: Any?, key: String) = list(list).first { it["key"] == key }["value"]

    @Test
    fun safetyRegionReadAndWrittenByPosition() {
        val read = list(ask(module::getVoltageProtectConfig)[2])
        // VoltageProtect_3 reads 103, and after the whole edited list is written back 230 sits in
        // 0x0843 while 0x087F ends at 0xFFFF.
        assertEquals(103, (value(read, "VoltageProtect_3") as Number).toInt())
        val edited = read.map { if (it["key"] == "VoltageProtect_3") it + ("value" to 230) else it }
        assertEquals(0, ask { module.setVoltageProtectConfig(Arguments.makeNativeArray(edited), it) }[0])
        assertEquals(230, device.register(0x0843))
        assertEquals(0xFFFF, device.register(0x087F))
    }

    @Test
    fun safetyCountryAndVersion() {
        // The version reads "12-05" and "16"; writing (14, 2, 17) packs 14 and 2 into 0x0E02 at
        // 0x2004 and 17 at 0x2005.
        assertEquals(listOf("12-05", "16"), (ask(module::getSafetyCountryAndVersion)[2] as ReadableArray).toArrayList())
        ask { module.setSafetyVersionCountry(14, 2, 17, it) }
        assertEquals(listOf(0x0E02, 17), listOf(device.register(0x2004), device.register(0x2005)))
    }

    @Test
    fun safetyRuleFileReadThenWrittenBack() {
        val events = module.reactContext.emittedEvents
        // the rule file code paces its steps with timers on real time, and sends events from them
        fun last(name: String) = synchronized(events) { events.lastOrNull { it[0] == name }?.get(1) as ReadableMap? }
        fun until(done: () -> Boolean) = repeat(200) { if (!done()) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }
        module.readDeviceSafteRules()
        until { last("SFReadSafetyRules")?.getString("data")?.isNotEmpty() == true }
        val text = last("SFReadSafetyRules")!!.getString("data")!!
        // The rules text opens with the country, region and version 12, 05 and 16 that
        // getSafetyCountryAndVersion reports.
        assertEquals("COUNTRY&Region&Ver:12,05,16,", text.lines()[0])
        // Zeroing 0x0843 first shows the write-back, which ends on the success message, restores
        // 103.
        device.register(0x0843, 0)
        module.writeSaftyRuleFile(text)
        until { last("SFCheckSatftyRuleFile")?.getString("msg") == "安规检验成功" }
        assertEquals(103, device.register(0x0843))
    }

    @Test
    fun safetyRuleReadEndsWhenTheCountryCodeReadFails() {
        // Every function-3 read answers exception 2, and the read must end with one
        // SFReadSafetyRules event, code 16 and isEnd true, within 100 rounds of 50 ms.
        device.on(0x03) { _, frame -> InverterDevice.exception(frame, 2) }
        module.readDeviceSafteRules()
        val events = module.reactContext.emittedEvents
        repeat(100) { if (synchronized(events) { events.none { it[0] == "SFReadSafetyRules" } }) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        val end = synchronized(events) { events.single { it[0] == "SFReadSafetyRules" }[1] as ReadableMap }
        assertEquals(listOf(16, true), listOf(end.getInt("code"), end.getBoolean("isEnd")))
    }

    @Test
    fun clockWrittenAndReadBack() {
        // the write's answer reaches the bridge as an array
        assertTrue(ask { module.setupSystemTimeWithYear(2025, 1, 2, 3, 4, 5, it) }[2] is ReadableArray)
        // The read-back is formatted as year-month-day hours:minutes:seconds with zero padding.
        assertEquals("2025-01-02 03:04:05", ask(module::getCurrentSystemTime)[2])
    }

    @Test
    fun parallelControl() {
        ask { module.setParallelControl(1, 0, 7, it) }
        // The values come back as strings in the order written; getAllChannel answers 24 entries.
        assertEquals(listOf("1", "0", "7"), list(ask(module::getParallelControl)[2]).map { it["value"] })
        // the PV channels' values as an array the bridge carries
        assertEquals(24, (ask(module::getAllChannel)[2] as ReadableArray).size())
    }

    @Test
    fun ctRateFollowsItsMaskBit() {
        ask { module.setCTVariable(200, it) }
        assertEquals(200, (ask(module::getCTVariable)[2] as ReadableMap).getInt("value"))
        // bit 36 of the control block's mask (register 1, bit 4) is the CT rate's
        device.register(0x1201, 0xFFEF)
        val map = ask(module::getCTVariable)[2] as ReadableMap
        assertEquals(listOf(0, 0), listOf(map.getInt("enable"), map.getInt("value")))
    }

    @Test
    fun remoteControlTwoAndPeakShavingReadBackWhatTheyWrote() {
        fun roundTrip(get: (Callback) -> Unit, set: (ReadableArray, Callback) -> Unit, key: String, value: Int) {
            val edited = list(ask(get)[2]).map { if (it["key"] == key) it + ("value" to "$value") else it }
            ask { set(Arguments.makeNativeArray(edited), it) }
            // a 32-bit value's _PartOne is its high word, which the writers derive from the value
            val words = { l: List<Map<String, Any?>> -> l.filterNot { "${it["key"]}".endsWith("_PartOne") }.map { it["key"] to "${it["value"]}" } }
            assertEquals(words(edited), words(list(ask(get)[2])))
        }
        roundTrip(module::getRemoteContolPartTwo, module::setRemoteControlPartTwo, "AntiReflux_Power", 70000)
        roundTrip(module::getPeakClippingMode, module::setPeakClippingMode, "Peak_Shaving_Charge_Threshold", 123456)
        // 70000 = 0x11170 is stored high word first, 1 at 0x1147 and 0x1170 at 0x1148; 123456 =
        // 0x1E240 gives 1 and 0xE240 at 0x12C6 and 0x12C7.
        assertEquals(listOf(1, 0x1170, 9, 1, 0xE240, 8), listOf(0x1147, 0x1148, 0x1149, 0x12C6, 0x12C7, 0x12C8).map { device.register(it) })
        // the timed-charge page starts at its slot number
        ask { module.setTimeInflationWithNo(3, it) }
        assertEquals("3", value(ask(module::getTimeingInflation)[2], "Timing_ID"))
    }

    @Test
    fun realtimeFaultWordsByPosition() {
        assertEquals(listOf("1", "3"), list(ask(module::getRealtimeList)[2]).map { it["event_id"] })
        // index 46 of the read is the 19th fault word
        device.register(0x0405, 0).register(0x0432, 0x0001)
        assertEquals(listOf("289"), list(ask(module::getRealtimeList)[2]).map { it["event_id"] })
        // the model from serial numbers 1 to 3 of system info 2
        assertEquals("G3-Q21", (ask(module::getEquipmentModel)[2] as ReadableMap).getString("deviceId"))
    }

    @Test
    fun eventHistoryAndGenerationTotal() {
        val event = list(ask { module.getHistroyTimeWithPage(1, it) }[2])[0]
        assertEquals(listOf(3, 24, 12, "ID003"), listOf(event["timeNo"], event["year"], event["month"], event["event_name"]).map { if (it is Number) it.toInt() else it })
        ask { module.setAllGeneratingCapacity(123456, it) }
        // 123456 is stored and read back at 0.1 as 12345.6.
        assertEquals(12345.6, (value(ask(module::getAllGeneratingCapacity)[2], "Factory_PV_Generation_Total") as Number).toDouble(), 1e-6)
    }

    @Test
    fun ivScanSwitchAndPage() {
        ask { module.setIVScanSwitch(true, 30, it) }
        // Enabling with 30 puts 1 in 0x1025 and 30 in 0x1026.
        assertEquals(listOf(1, 30), listOf(device.register(0x1025), device.register(0x1026)))
        assertEquals(0.4, (value(ask { module.getIVScanInfoWithPage(2, it) }[2], "IVCurve_Voltage31") as Number).toDouble(), 1e-9)
    }

    @Test
    fun dcdcEmsRemoteDebugAndOdm() {
        assertEquals("0.8", value(ask(module::getDcdcSystemInfo)[2], "DCDC_Rated_Power"))
        ask { module.setDcdcNum(2, it) }
        assertEquals(2, device.register(0x5145))
        assertEquals("0", value(ask { module.getEmsConfigInfo(1, it) }[2], "EMS1_Enable"))
        assertEquals("0-20", value(ask(module::getRemoteDebuggerControlsWord)[2], "RemoteDebug_Control1"))
        // the period word 0005: periods 1 and 3
        assertEquals(listOf("1", "0", "1"), list(ask(module::getEmsPeriodControl)[2]).take(3).map { it["value"] })
        assertEquals("ODM-G3-STANDIN", value(ask(module::getODMData)[2], "odm"))
        // a reply without values gives no fields
        assertEquals(0, BaseSetting().getDcdcSystemInfo(module.reactContext, ResultBean(data = arrayOf())).size())
    }

    @Test
    fun bmsClockAndSignedPidValue() {
        // seconds in the low 6 bits, then minute 6, hour 5, day 5, month 4, year 6
        device.register(0x9044, 0x6162).register(0x9045, 0xDB41)
        // The words join as 0x6162DB41 with 0x9045 low: seconds 1, minute 45, hour 13, day 17,
        // month 5, year 24.
        assertEquals("2024-05-17 13:45:01", value(ask(module::getBMSPartOne)[2], "BMS_Sys_Time"))
        val pid = listOf(mapOf("key" to "PID_Voltage", "type" to "I16", "value" to "-5", "accuracy" to "1"),
            mapOf("key" to "PID_Mode", "type" to "U16", "value" to "7", "accuracy" to "1"))
        assertEquals(0, ask { module.setPidInfo(Arguments.makeNativeArray(pid), it) }[0])
        // -5 as I16 is stored as 0xFFFB.
        assertEquals(listOf(0xFFFB, 7), listOf(device.register(0x12B0), device.register(0x12B1)))
    }

    @Test
    fun masksEnableFieldsByPosition() {
        // first register of the mask converted too: 8000 gives bit string 1000...
        device.register(0x0400, 0x8000)
        // Bits are listed most significant first, so 0x8000 gives 1, 0, 0.
        assertEquals(listOf("1", "0", "0"), (ask { module.getAddressMaskWithType(2, it) }[2] as ReadableArray).toArrayList().take(3))
        // info[i] has mask bit 4 + i and register base + 4 + i
        device.register(0x1003, 0xFFDF)
        val basic = list(ask(module::getBasicOneConfig)[2])
        assertEquals(listOf(1, 0), basic.take(2).map { (it["enable"] as Number).toInt() })
        assertEquals(4, (basic[0]["value"] as Number).toInt())
    }
}
