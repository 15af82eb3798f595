package com.evsavo.monitor_app_bluetooth.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object AppUtil {

    /**
     * The intent that opens the package installer on the APK at [filePath], through the
     * FileProvider the manifest declares under "<application id>.fileprovider"; null when there
     * is no such file. It starts a new task, as it is started from a non-Activity context.
     */
    fun getInstallAppIntent(context: Context, filePath: String): Intent? {
        val file = File(filePath)
        if (!file.isFile) return null
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
