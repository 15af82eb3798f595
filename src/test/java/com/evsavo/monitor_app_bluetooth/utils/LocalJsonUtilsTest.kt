/*
 * Reads the app's bundled JSON under Robolectric. The TimingInflation key list must keep the
 * file's order, which is checked by a low-word key sitting right before its 32-bit key. The model
 * list must map key H10 to device id G4-H10.
 */
package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.enums.JsonFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalJsonUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun readsPageKeysInFileOrderAndTheModelList() {
        val keys = LocalJsonUtils.getInstance().getKeyList(app, JsonFile.TimingInflation)
        // a 32-bit value's low word comes right before it
        assertEquals(keys.indexOf("Timing_Power_Charge") - 1, keys.indexOf("Timing_Power_Charge_PartOne"))
        val model = LocalJsonUtils.instance.getDeviceModel(app)?.info?.firstOrNull { it?.key == "H10" }
        assertEquals("G4-H10", model?.deviceId)
    }
}
