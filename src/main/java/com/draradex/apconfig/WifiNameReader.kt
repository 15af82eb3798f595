package com.draradex.apconfig

import android.content.Context

/** Reads the name of the Wi-Fi network the phone is on; "" when it is on none. */
internal object WifiNameReader {
    fun read(context: Context): String = WifiNetworkUtils.getCurrentSsid(context)
}
