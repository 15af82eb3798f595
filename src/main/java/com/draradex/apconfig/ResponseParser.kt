package com.draradex.apconfig

/**
 * Takes the body out of a device reply. The reply is a frame laid out as the command frame
 * (CommandFrame): "A5", payload, checksum of the payload, "15"; inside the payload the body starts
 * with the fixed head version "01", flags "0000" and three zero words, followed by the answer text.
 * [body] is the answer text as hex; "" for a reply that is no such frame or whose checksum is wrong.
 */
internal class ResponseParser(raw: String?) {
    val body: String = parse(raw?.uppercase() ?: "")

    private fun parse(frame: String): String {
        if (frame.length < 2 * (2 + BODY_HEAD.length / 2 + 1) || frame.length % 2 != 0) return ""
        if (!frame.startsWith("A5") || !frame.endsWith("15")) return ""
        val payload = frame.substring(2, frame.length - 4)
        if (HexCodec.checksum(payload) != frame.substring(frame.length - 4, frame.length - 2)) return ""
        var index = payload.indexOf(BODY_HEAD)
        while (index >= 0 && index % 2 != 0) index = payload.indexOf(BODY_HEAD, index + 1)
        return if (index < 0) "" else payload.substring(index + BODY_HEAD.length)
    }

    private companion object {
        const val BODY_HEAD = "010000" + "000000000000000000000000"
    }
}
