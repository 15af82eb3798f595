package com.draradex.apconfig

/**
 * One framed AT command and how its reply is judged. [checkApLeave]: leaving the device AP fails the
 * step; a command that checks neither its reply nor the AP link (the restart AT+Z, after which the
 * device drops its AP) is sent without waiting for a reply. [timeout] of 2 s or less means 8 s.
 */
internal class SendCommand(
    val command: String,
    val errorCode: Int,
    val timeout: Long = 0,
    val checkResult: Boolean = false,
    val checkApLeave: Boolean = false,
    val expected: Array<String>? = arrayOf("+ok", "+OK"),
    val unexpected: Array<String>? = null,
    val retryLimit: Int = 0,
) {
    val waitReceive: Boolean get() = checkResult || checkApLeave
}
