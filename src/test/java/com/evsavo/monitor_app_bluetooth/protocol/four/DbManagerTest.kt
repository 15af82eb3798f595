package com.evsavo.monitor_app_bluetooth.protocol.four

import com.evsavo.monitor_app_bluetooth.enums.JsonFile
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

    // Room refuses the main thread, which is the test's own thread under Robolectric.
    @Test
    fun assetOpensAndWritesThroughTheFourViewsReachTheEntityRows() = runBlocking(Dispatchers.IO) {
        DbManager.init(app)
        // every key a G4 page lists has its row, or the page shows placeholders
        val pages = JsonFile.values().filter { it.fileName in app.assets.list("")!! && it != JsonFile.deviceModel }
        for (page in pages) {
            val keys = LocalJsonUtils.getInstance().getKeyList(app, page)
            assertEquals(page.name, keys.sorted(), DbManager.loadDataByKeys(keys).map { it.key!! }.sorted())
        }
        // what polling stores with the given SQL is what the key reads see
        DbManager.updateValue(41700, Table.ParamterInfo, arrayOf("07E9", "000C"))
        assertEquals(listOf("07E9", "000C"), DbManager.loadDataByKeys(listOf("SysTime_Year", "SysTime_Month")).map { it.value })
        assertEquals(6, DbManager.loadDataByStartAddress(41700, 41705, Table.ParamterInfo).size)
        // the safety rows are addressed by infoId, bits through four_bit
        DbManager.updateValue(0x100, Table.SaftyRule, arrayOf("0001"))
        DbManager.updateBitValue(0x100, "ljjk", "1")
        assertEquals("0001", DbManager.loadDataByStartAddress(0x100, 0x100, Table.SaftyRule).single().value)
        assertEquals("1", DbManager.getBitInfoForAddress(0x100).single().value)
        assertEquals("Grid over-voltage", DbManager.getFaultDataForParams(0, 0, 1, Table.mainFault).single().event_name)
    }
}
