/*
 * Suspend task that decodes fileStr with FileUtil.decoderBase64File into filePath, then invokes
 * the callback with the boolean outcome and a success-or-failure label.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.utils.FileUtil

internal class Base64ToZipWithFileStrTask(
    private val fileStr: String,
    private val filePath: String,
    private val callback: Callback,
    ) {

    suspend fun run() {
        val res = FileUtil.decoderBase64File(fileStr, filePath)
        callback.invoke(res, if (res) "成功" else "失败")
    }
}
