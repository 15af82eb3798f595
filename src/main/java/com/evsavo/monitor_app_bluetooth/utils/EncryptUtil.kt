package com.evsavo.monitor_app_bluetooth.utils

import java.io.File
import java.security.MessageDigest

object EncryptUtil {

    /** The SHA-256 of the file's bytes as lower-case hex, "" when the file cannot be read. */
    fun encryptSHA256File2String(filePath: String): String {
        val file = File(filePath)
        if (!file.isFile) return ""
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return ParseUtil.byte2Hex(digest.digest()).lowercase()
    }
}
