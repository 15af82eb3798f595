package com.draradex.apconfig.constant

/**
 * Encryption of the network the device joins. [value] is the authentication and cipher pair sent in
 * AT+WSKEY=<auth>,<cipher>,<key>, in the device's own spelling (WPA2PSK, WPAPSK, OPEN, AES, NONE).
 */
enum class EncryptionWayType(val value: String) {
    OPEN("OPEN,NONE"),
    WEP_OPEN("OPEN,WEP"),
    WEP_SHARED("SHARED,WEP"),
    WPA2PSK_AES("WPA2PSK,AES"),
    WPA2PSK_TKIP("WPA2PSK,TKIP"),
    WPASK_AES("WPAPSK,AES"),
    WPASK_TKIP("WPAPSK,TKIP")
}
