package com.draradex.apconfig

import android.text.TextUtils
import android.util.Base64
import com.draradex.apconfig.constant.EncryptionWayType
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * 配网相关的工具方法
 */
object ApUtils {
    /**
     * 解析返回的字符串。
     *
     * @param receive 返回的字符串
     * @param isOriginal 是否直接返回原始消息。true - 直接返回原始消息，false - 返回解码后的消息。
     * @return 解码后的字符串
     */
    fun parseResponse(receive: String?, isOriginal: Boolean = false): String {
        val response = ResponseParser(receive)
        return if (isOriginal) {
            response.body
        } else {
            // With isOriginal false the body is passed through HexCodec.decode; with true it is
            // returned unchanged.
            HexCodec.decode(response.body)
        }
    }

    /**
     * Build a command from the given command string and sn.
     *
     * @param command raw command string before encoding.
     * @param sn device serial number.
     * @return The built command.
     */
    fun buildCommand(command: String, sn: String): String {
        // Only CRLF pairs are removed; a lone "\r" or "\n" stays in the command.
        val regex = Regex("\r\n")
        val newCommand = regex.replace(command, "")
        return CommandFrame(sn, newCommand).toString()
    }

    /**
     * 对SSID进行处理。
     *
     * @param ssid SSID
     * @param isEscape Whether to escape the SSID.
     * @return 处理后的字符串
     */
    fun processSsid(ssid: String?, isEscape: Boolean = true): String {
        var result = ssid
        if (TextUtils.isEmpty(result)) {
            result = ""
        } else {
            if (isEscape) {
                // Escaping applies only to non-empty input; null or empty always becomes "".
                result = AtArgument.escape(result!!)
            }
        }
        return result!!
    }

    /**
     * Whether the encryption type is supported.
     *
     * @param encryptionWay The encryption type.
     * @return true - supported, false - not supported.
     */
    fun isSupportedEncryption(encryptionWay: EncryptionWayType?): Boolean {
        if (encryptionWay != null) {
            val encryptionWayArray = EncryptionWayType.values()
            for (encryptionWayType in encryptionWayArray) {
                // Compares by value against every constant, so any non-null constant passes.
                if (encryptionWay.value == encryptionWayType.value) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 验证SSID是否有效。
     *
     * @param ssid SSID
     * @return true - 有效，false - 无效
     */
    fun isValidSsid(ssid: String?): Boolean {
        if (!TextUtils.isEmpty(ssid)) {
            val result = AtArgument.isValid(ssid!!)
            if (result) {
                return true
            }
        }
        return false
    }

    /**
     * 验证密码是否有效。
     *
     * @param password 密码
     * @param encryptionWay 加密方式
     * @return true - 有效，false - 无效
     */
    fun isValidPassword(password: String?, encryptionWay: EncryptionWayType?): Boolean {
        when (encryptionWay) {
            EncryptionWayType.OPEN -> return true
            EncryptionWayType.WPA2PSK_AES,
            EncryptionWayType.WPA2PSK_TKIP,
            EncryptionWayType.WPASK_AES,
            EncryptionWayType.WPASK_TKIP -> {
                if (!TextUtils.isEmpty(password)) {
                    val length = password!!.length
                    // WPA and WPA2 keys need 8 to 64 characters inclusive; WEP keys need exactly 5
                    // or 13. A null encryption type reaches the else branch and fails.
                    if (8 <= length && length < 65) {
                        return true
                    }
                }
            }
            EncryptionWayType.WEP_OPEN,
            EncryptionWayType.WEP_SHARED -> {
                if (!TextUtils.isEmpty(password)) {
                    val length = password!!.length
                    if (length == 5 || length == 13) {
                        return true
                    }
                }
            }
            else -> return false
        }
        return false
    }

    /**
     * Build HTTP Basic Authentication header value from the given account and password.
     *
     * @param account account
     * @param password password
     * @return Basic Auth
     */
    fun buildBasicAuth(account: String, password: String): String {
        val combinedValue = "$account:$password"
        val data = combinedValue.toByteArray(Charsets.UTF_8)
        // For account "admin" and password "admin", "admin:admin" encodes as YWRtaW46YWRtaW4=.
        val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
        return "Basic $base64"
    }

    /**
     * 检查SN是否正确。
     *
     * @param sn 设备SN
     * @return true - SN正确，false - SN不正确
     */
    fun isValidSn(sn: String?): Boolean {
        if (!TextUtils.isEmpty(sn)) {
            // Needs exactly 10 characters and also AtArgument.validate; either failing gives
            // false.
            if (sn!!.length == 10) {
                val isLongSN = AtArgument.validate(sn)
                if (isLongSN) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * URL Encode.
     *
     * @param url the url to encode
     * @return encoded url
     */
    fun urlEncode(url: String?): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }
        var encodedUrl = ""
        try {
            // Null or empty input gives ""; an encoding failure is printed and also gives "".
            encodedUrl = URLEncoder.encode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return encodedUrl
    }

    /**
     * 对密码进行处理。
     *
     * @param password Password
     * @return 处理后的密码
     */
    fun encodePassword(password: String?): String {
        // An empty or null password is sent as the literal text "none", not as an empty value.
        return if (TextUtils.isEmpty(password)) "none" else AtArgument.escape(password!!)!!
    }

    /**
     * Build the name of the access point (AP) for the given SN.
     *
     * @param sn device serial number
     * @return the AP name
     */
    fun buildApName(sn: String?): String {
        if (TextUtils.isEmpty(sn)) {
            return ""
        }
        // One leading "0" is dropped: "0123456789" gives "AP_123456789", while "1234567890" gives
        // "AP_1234567890".
        return if (sn!!.startsWith("0")) {
            val source = sn.substring(1)
            String.format("AP_%s", source)
        } else {
            String.format("AP_%s", sn)
        }
    }


}
