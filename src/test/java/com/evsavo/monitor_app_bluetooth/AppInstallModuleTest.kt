/*
 * Tests AppInstallModule, looked up by its React name SFRNAppInstall. It checks whether the Play
 * Store is installed, runs the in-app update check and flow, and installs a downloaded APK only
 * when its SHA-256 matches. ShadowAppUpdateManagerFactory hands the module whatever store a test
 * puts in its static store field, and tearDown clears it so no fake store carries into the next
 * test. Callback answers are read right after idling the main looper, while update progress and
 * errors come as events on the context.
 */
package com.evsavo.monitor_app_bluetooth

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import example.ShadowAppUpdateManagerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppUpdateManagerFactory::class], instrumentedPackages = ["com.google.android.play.core.appupdate"])
class AppInstallModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val module = BluetoothPackage().createNativeModules(context).first { it.name == "SFRNAppInstall" } as AppInstallModule

    @After
    fun tearDown() {
        ShadowAppUpdateManagerFactory.store = null
    }

    /**
     * Throws if call has not invoked the callback by the time the main looper is idle.
     */
    private fun answer(call: (Callback) -> Unit): List<Any?> {
        var args: Array<out Any?>? = null
        call(Callback { args = it })
        ShadowLooper.idleMainLooper()
        return args!!.toList()
    }

    @Test
    fun checksAndStartsPlayUpdate() {
        assertEquals(listOf(false), answer { module.googlePlayIsInstall(it) })
        // Installing the com.android.vending package flips the answer to true.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        assertEquals(listOf(true), answer { module.googlePlayIsInstall(it) })
        // the fake store tells listeners nothing in an immediate flow: the test hands them the download's states
        val listeners = mutableListOf<InstallStateUpdatedListener>()
        val store = object : FakeAppUpdateManager(app) {
            override fun registerListener(listener: InstallStateUpdatedListener) {
                listeners += listener
                super.registerListener(listener)
            }
        }.apply { setUpdateAvailable(7, AppUpdateType.IMMEDIATE) }
        ShadowAppUpdateManagerFactory.store = store
        // Gives the module a current activity to show the update flow in.
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())

        module.startUpdate()
        // Starting before any checkUpdate gives a single PROCESS_ERROR event.
        assertEquals("PROCESS_ERROR", (context.emittedEvents.single()[1] as ReadableMap).getString("event"))
        // checkUpdate answers the availability and the offered version code.
        assertEquals(listOf(UpdateAvailability.UPDATE_AVAILABLE, 7), answer { module.checkUpdate(it) })
        module.startUpdate()
        assertTrue(store.isImmediateFlowVisible)

        // progress in percent, 0 while the download's size is not known
        listeners.single().onStateUpdate(downloading(0, 0))
        // 5,000,000 of 10,000,000 bytes is 50.
        listeners.single().onStateUpdate(downloading(5_000_000, 10_000_000))
        assertEquals(listOf(0, 50), context.emittedEvents.map { it[1] as ReadableMap }
            .filter { it.getString("event") == "DOWNLOADING" }.map { it.getInt("progress") })
    }

    /**
     * An InstallState reporting a download of done out of total bytes, with no error.
     */
    private fun downloading(done: Long, total: Long) = object : InstallState() {
        override fun installErrorCode() = 0
        override fun installStatus() = InstallStatus.DOWNLOADING
        override fun bytesDownloaded() = done
        override fun totalBytesToDownload() = total
        override fun packageName() = app.packageName
    }

    @Test
    fun installsApkOnlyWithItsSha256() {
        val apk = File(app.getExternalFilesDir("apk"), "app.apk").apply { writeText("APK v7: the app update") }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The same hash in upper case is refused with 10000 and nothing is started, so the
        // comparison is case-sensitive against lower-case hex.
        assertEquals(10000, answer { module.installApp(apk.path, "53FDE1348CDF2CDDA4F49BF539DD0AE797C242985E3099BABA31DD3CECEDEF30", it) }[0])
        assertEquals(null, shadowOf(app).nextStartedActivity)

        assertEquals(listOf(0, "start install"), answer { module.installApp(apk.path, "53fde1348cdf2cdda4f49bf539dd0ae797c242985e3099baba31dd3cecedef30", it) })
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The APK is handed out through the app's FileProvider as a content URI, not a file path.
        assertEquals("content://com.evsavo.monitor_app_bluetooth.fileprovider/external_files/apk/app.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)

        // installs not allowed yet: the user allows them in settings and goes back (RESULT_CANCELED)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val answers = mutableListOf<List<Any?>>()
        module.installApp(apk.path, "53fde1348cdf2cdda4f49bf539dd0ae797c242985e3099baba31dd3cecedef30", Callback { answers += it.toList() })
        // No answer while installs are not allowed; the module waits for the settings screen to
        // return.
        assertEquals(listOf<List<Any?>>(), answers)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The result code is RESULT_CANCELED, yet the install starts, because the permission now
        // holds.
        context.onActivityResult(null, AppInstallModule.REQUEST_INSTALL_CODE, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<List<Any?>>(listOf(0, "start install")), answers)
    }
}
