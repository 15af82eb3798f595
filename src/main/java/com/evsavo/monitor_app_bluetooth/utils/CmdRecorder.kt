/*
 * Buffers written and read hex strings, tagged "Write: " or "Read : ". flush joins them with
 * newlines into the snapshot that lastRecords returns, then empties the buffer, so entries added
 * after a flush stay hidden until the next flush. Every method locks on the instance.
 */
package com.evsavo.monitor_app_bluetooth.utils

/**
 * 记录最新的一批的指令交互，并生成字符串
 */
open class CmdRecorder {

    private val cmdRecorder = mutableListOf<String>()
    private var lastRecordedContent = ""

    @Synchronized
    fun flush() {
        lastRecordedContent = cmdRecorder.joinToString(separator = "\n")
        cmdRecorder.clear()
    }

    @Synchronized
    fun onCmdWrite(hex: String) {
        cmdRecorder.add("Write: $hex")
    }

    @Synchronized
    fun onCmdRead(hex: String) {
        cmdRecorder.add("Read : $hex")
    }

    @Synchronized
    fun lastRecords(): String {
        return lastRecordedContent
    }

}
