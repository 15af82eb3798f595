package example

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static

/**
 * Play Store for the tests and the example host: AppUpdateManagerFactory.create hands out [store]
 * (the app-update library's own FakeAppUpdateManager, set up as the store should answer) when
 * one is set, else the real manager, which finds no Play Store here. Use with
 * instrumentedPackages = ["com.google.android.play.core.appupdate"].
 */
@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {
    companion object {
        var store: AppUpdateManager? = null

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager =
            store ?: reflector(Factory::class.java).create(context)
    }

    @ForType(AppUpdateManagerFactory::class)
    interface Factory {
        @Static
        @Direct
        fun create(context: Context): AppUpdateManager
    }
}
