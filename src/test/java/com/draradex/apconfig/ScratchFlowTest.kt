package com.draradex.apconfig

import android.Manifest
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import standin.DataLoggerDevice

@RunWith(RobolectricTestRunner::class)
class ScratchFlowTest {
    @Test
    fun flow() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("AP_123456789"); shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01"); shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        val device = DataLoggerDevice("0123456789", "HomeNet", "secret-pass", "192.168.1.60")
        System.setProperty("apconfig.port", device.port.toString())
        val codes = mutableListOf<Int>()
        val callback = object : APConfigurationResultCallback { override fun onResult(code: Int) { codes += code } }
        APConfigurationManager.initAPConfigurationManager(app, "key", callback)
        while (codes.size < 1) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        for (lpt in listOf(true, false)) for (csa in listOf(true, false)) {
        device.csa = csa; device.lpt = lpt; device.joinedSsid = null
        APConfigurationManager.startAPConfigurationManager(app, "0123456789", "HomeNet", "secret-pass", callback = callback)
        val n = codes.size
        val end = System.currentTimeMillis() + 20000
        while (codes.size == n && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        println("csa=$csa lpt=$lpt codes=$codes joined=${device.joinedSsid} cmds=${device.commands}")
        device.commands.clear()
        APConfigurationManager.getLogsOfLastConfiguration().forEach { println(it.message) }
        }
    }
}
