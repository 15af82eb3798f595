/*
 * Holds one download request from JS: its identifier, source URL and type code.
 */
package com.evsavo.monitor_app_bluetooth

data class FileInfo(
    val fileId: String,
    val fileUrl: String,
    val fileType: String
)
