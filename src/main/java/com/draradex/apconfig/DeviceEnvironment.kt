/*
 * Wraps Android version checks, runtime permission checks, location provider state and package
 * name lookup. A null context yields false or an empty string rather than an exception. The
 * exception is hasPermission with an empty permission name, which reports true.
 * hasWifiScanPermissions applies the same version-dependent permission rule as the public Wi-Fi
 * name getter.
 */
package com.draradex.apconfig

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.text.TextUtils
import androidx.core.app.ActivityCompat

internal object DeviceEnvironment {
    fun isSupported(): Boolean {
        // Always returns true, so hasPermission never skips its check because of this.
        return true
    }

    fun isAndroid12OrAbove(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
    }

    fun isAndroid13OrAbove(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
    }

    fun hasPermission(context: Context?, permission: String?): Boolean {
        // An empty permission name counts as granted
        if (!isSupported() || TextUtils.isEmpty(permission)) {
            return true
        }
        // A null context makes the elvis return false before the permission lookup runs.
        return ActivityCompat.checkSelfPermission(
            context ?: return false,
            permission!!
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(context: Context?): Boolean {
        if (context != null) {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Location counts as enabled if either the GPS or the network provider is on.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                return true
            }
        }
        return false
    }

    fun hasWifiScanPermissions(context: Context?): Boolean {
        // Android 13 and above needs both permissions; earlier versions need fine location only.
        return if (isAndroid13OrAbove()) {
            hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                hasPermission(context, Manifest.permission.NEARBY_WIFI_DEVICES)
        } else {
            hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    fun getAppPackageName(context: Context?): String {
        if (context == null) {
            return ""
        }
        return try {
            context.packageName ?: ""
        } catch (e: Exception) {
            // Any failure reading the package name is printed and turned into an empty string.
            e.printStackTrace()
            ""
        }
    }
}
