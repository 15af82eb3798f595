/*
 * Builds a device protocol frame as a hex string. The frame is the header A5, then a payload of
 * seed, device type, reserved, encoded SN and body, then a checksum and the terminator 15, all
 * uppercased. The body is the version, flag and reserved fields followed by the hex-encoded
 * command. The constructor fills the fixed fields, strips CRLF from the command, then builds the
 * seed, encodes the SN and computes the checksum in that order. toBytes converts the finished
 * string.
 */
package com.draradex.apconfig

import android.text.TextUtils
import java.util.Locale

/**
 * 协议指令
 *
 * @param sn SN
 * @param command 指令
 */
internal class CommandFrame(sn: String, command: String) {
    private var header: String
    private var seed: String
    private var deviceType: String
    private var reserved: String

    /**
     * 设备 SN 按数值转为 16 进制后的编码
     */
    private var snEncoded: String
    private var version: String
    private var flags: String
    private var reserved1: String
    private var reserved2: String
    private var reserved3: String
    private var checksum: String
    private var terminator: String
    private var sn: String
    private var command: String

    init {
        header = "A5"
        seed = ""
        deviceType = "1045"
        reserved = "0000"
        snEncoded = ""
        version = "01"
        flags = "0000"
        reserved1 = "00000000"
        reserved2 = "00000000"
        reserved3 = "00000000"
        checksum = ""
        terminator = "15"
        this.sn = sn
        this.command = command
        if (!TextUtils.isEmpty(command)) {
            // CRLF must be gone before buildSeed measures the body, because the seed length
            // depends on the encoded command.
            this.command = Regex("\r\n").replace(command, "")
        }
        // The seed and encoded SN start empty, so the checksum must be computed last to cover
        // them.
        buildSeed()
        encodeSn()
        computeChecksum()
    }

    private fun buildSeed() {
        // The fixed body fields are 30 hex characters, so this is 15 plus half the encoded
        // command's length.
        val length = getBody().length / 2
        val randomString = HexCodec.randomHex(length)
        val bytes = HexCodec.padLeft(randomString, 2)
        val array = HexCodec.splitHex(bytes)
        // If splitting yields null or nothing, the seed stays empty and the payload omits it.
        if (array != null && array.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            for (data in array) {
                stringBuilder.append(data)
            }
            seed = stringBuilder.toString()
        }
    }

    private fun encodeSn() {
        // The SN is parsed as a number and written in hex, not copied as text.
        val parseSn = AtArgument.toLongOrDefault(sn)
        val hexStringValue = HexCodec.hexOfLong(parseSn)
        val bytes = HexCodec.padLeft(hexStringValue, 2)
        val array = HexCodec.splitHex(bytes)
        // On a null or empty split, snEncoded stays empty.
        if (array != null && array.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            for (data in array) {
                stringBuilder.append(data)
            }
            snEncoded = stringBuilder.toString()
        }
    }

    private fun getBody(): String {
        // The command is re-encoded on every call, and both buildSeed and getPayload call this.
        val encodedCommand = HexCodec.encodeCommand(command)
        return version + flags + reserved1 + reserved2 + reserved3 + encodedCommand
    }

    private fun getPayload(): String {
        return seed + deviceType + reserved + snEncoded + getBody()
    }

    private fun computeChecksum() {
        checksum = HexCodec.checksum(getPayload())
    }

    fun toBytes(): ByteArray {
        return HexCodec.toBytes(toString())
    }

    override fun toString(): String {
        val commandFrame = header + getPayload() + checksum + terminator
        // Uses the default locale for uppercasing.
        return commandFrame.uppercase(Locale.getDefault())
    }
}
