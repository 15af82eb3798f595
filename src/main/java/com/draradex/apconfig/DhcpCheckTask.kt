/*
 * Sends an AT+WANN command through the configurator's retrying send, and stores in a shared
 * BooleanRef whether the reply's address, mask and gateway fields all differ from expected. The
 * caller reads result.element after run returns.
 */
package com.draradex.apconfig

import kotlin.jvm.internal.Ref

internal class DhcpCheckTask(
    private val sn: String?,
    private val timeout: Int,
    private val expected: String,
    private val configurator: ApConfigurator,
    private val result: Ref.BooleanRef
) {
    suspend fun run() {
        var rec = configurator.sendWithRetry(
            SendCommand(
                command = ApUtils.buildCommand("AT+WANN\r\n", this.sn!!),
                errorCode = -1,
                timeout = timeout.toLong(),
                checkApLeave = true,
                expected = arrayOf("+ok=DHCP", "+OK=DHCP"),
                unexpected = arrayOf("+err", "+ERR", expected)
            )
        )
        val resp = rec?.getResponse()
        val reply = ApUtils.parseResponse(resp)
        val args = reply?.let { ",".toRegex().split(it, 0) }
        // With no reply or fewer than four comma fields, the result stays false. For example, with
        // expected "E", fields [x, A, M, G] give true, while [x, E, M, G] give false.
        if (!args.isNullOrEmpty() && args.size >= 4) {
            args[0].replace("+ok=", "", true)
            val address = args[1]
            val mask = args[2]
            val gateway = args[3]
            // 返回的三个字段都与 expected 不一致时结果为 true
            if (expected != address && expected != mask && expected != gateway) {
                this.result.element = true
                return
            }
        }
        this.result.element = false
    }
}
