/*
 * Hands out one shared instance through getInstance, and each of its four methods forwards its
 * arguments unchanged to ApConfigurator.instance and returns what that call returns.
 */
package com.draradex.apconfig

import android.content.Context
import com.draradex.apconfig.constant.EncryptionWayType

/** The one entry APConfigurationManager calls; every call goes to ApConfigurator.instance. */
class ApServiceHolder private constructor() {
    fun init(context: Context?, appKey: String?, callback: APConfigurationResultCallback?) =
        ApConfigurator.instance.initialize(context, appKey, callback)

    fun setup(
        context: Context?,
        isRestart: Boolean,
        methodList: ArrayList<Int>?,
        callback: APConfigurationResultCallback?,
        progressCallback: APConfigurationProgressCallback?
    ) = ApConfigurator.instance.setup(context, isRestart, methodList, callback, progressCallback)

    fun configure(sn: String?, ssid: String?, password: String, encryptionWay: EncryptionWayType) =
        ApConfigurator.instance.configure(sn, ssid, password, encryptionWay)

    fun cancelJobs() = ApConfigurator.instance.cancelJobs()

    companion object {
        // Built once when the companion is first used; the private constructor leaves it the only
        // instance.
        private val holder = ApServiceHolder()

        // @JvmStatic lets Java write ApServiceHolder.getInstance() without naming Companion.
        @JvmStatic
        fun getInstance(): ApServiceHolder = holder
    }
}
