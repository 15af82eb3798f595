package example

import android.app.Application
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.OkDownloadProvider
import org.robolectric.shadows.ShadowStatFs

/**
 * The application the tests and the example host run in (robolectric.properties). It gives
 * okdownload what an installed app has: its context, which the provider from okdownload's own
 * manifest sets when the app's merged manifest holds it, and free space on the app's external
 * storage, where Robolectric reports none. okdownload's singleton outlives each test's
 * application, so it is dropped first.
 */
class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        OkDownloadProvider.context = this
        ShadowStatFs.registerStats(getExternalFilesDir(null), 100_000, 100_000, 100_000)
    }
}
