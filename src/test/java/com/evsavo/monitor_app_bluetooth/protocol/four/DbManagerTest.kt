package com.evsavo.monitor_app_bluetooth.protocol.four

import com.evsavo.monitor_app_bluetooth.enums.JsonFile
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    // the model list, and the files only the G3 pages read (by position, with no database row)
    private val notG4 = setOf(JsonFile.deviceModel, JsonFile.powerOn, JsonFile.voltageProtect, JsonFile.frequencyProtect,
        JsonFile.dciProtect, JsonFile.powerUndervoltage, JsonFile.overUnderFre, JsonFile.reactivePower, JsonFile.lvrtConfig,
        JsonFile.fault, JsonFile.dcdcFault, JsonFile.electricityInfo, JsonFile.EmsConfigInfo, JsonFile.DCDCSystemInfo,
        JsonFile.DCDCRealTimeData, JsonFile.DCDCBasicSetup, JsonFile.DCDCControlParams, JsonFile.DCDCDeviceInfo,
        JsonFile.DCDCAdminControl, JsonFile.BMSPackInfo)

    // Room refuses the main thread, which is the test's own thread under Robolectric.
    @Test
    fun assetOpensAndWritesThroughTheFourViewsReachTheEntityRows() = runBlocking(Dispatchers.IO) {
        DbManager.init(app)
        // every key a G4 page lists has its row, or the page shows placeholders
        val pages = JsonFile.values().filter { it.fileName in app.assets.list("")!! && it !in notG4 }
        for (page in pages) {
            val keys = LocalJsonUtils.getInstance().getKeyList(app, page)
            assertEquals(page.name, keys.sorted(), DbManager.loadDataByKeys(keys).map { it.key!! }.sorted())
        }
        // what polling stores with the given SQL is what the key reads see
        DbManager.updateValue(41700, Table.ParamterInfo, arrayOf("07E9", "000C"))
        assertEquals(listOf("07E9", "000C"), DbManager.loadDataByKeys(listOf("SysTime_Year", "SysTime_Month")).map { it.value })
        assertEquals(6, DbManager.loadDataByStartAddress(41700, 41705, Table.ParamterInfo).size)
        // a 32-bit row comes right after its low word, as ParseData joins them: 0x00012710 * 0.01
        DbManager.updateValue(42343, Table.RemoteControlInfo, arrayOf("2710", "0001"))
        val power = ParseData.formatData(DbManager.loadDataByKeys(listOf("Timing_Power_Charge_PartOne", "Timing_Power_Charge")))
        assertEquals("755.36", power.getMap(1)!!.getString("value"))
        // the safety rows are addressed by infoId, bits through four_bit
        DbManager.updateValue(0x100, Table.SaftyRule, arrayOf("0001"))
        DbManager.updateBitValue(0x100, "ljjk", "1")
        assertEquals("0001", DbManager.loadDataByStartAddress(0x100, 0x100, Table.SaftyRule).single().value)
        assertEquals("1", DbManager.getBitInfoForAddress(0x100).single().value)
        assertEquals("Grid over-voltage", DbManager.getFaultDataForParams(0, 0, 1, Table.mainFault).single().event_name)
    }
}
