/*
 * Stateless helpers for the device's network state, the current Wi-Fi link and plain HTTP
 * requests. isConnectedToSsid and getCurrentSsid fetch WifiInfo through getWifiInfo and gate it
 * with isWifiConnected. They then compare or return the SSID once stripQuotes has removed its
 * quotes. httpGet and httpPost share one pattern: open a connection with 10-second timeouts, read
 * the body only on HTTP 200, and return null for an empty URL or any exception. getSecurityType
 * and getWifiAuthMode map a capabilities string to fixed labels.
 */
package com.draradex.apconfig

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal object WifiNetworkUtils {
    // 返回值 0：无网络，1：WiFi，2：移动网络
    fun getNetworkType(ctx: Context): Int {
        // No ConnectivityManager and no active network both map to 0, the same value as an
        // unrecognized type.
        val connectivityManager = ContextCompat.getSystemService(ctx.applicationContext, ConnectivityManager::class.java) ?: return 0
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (networkInfo == null) {
            return 0
        } else {
            return when (networkInfo.type) {
                // Only the listed mobile subtypes count as 2. Any other subtype, such as HSPA or
                // NR, returns 0, just like no network.
                ConnectivityManager.TYPE_MOBILE -> when (networkInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_LTE,
                    TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> 2
                    else -> 0
                }
                // WiMAX and Ethernet are reported as 1 together with Wi-Fi, so 1 does not prove a
                // Wi-Fi link.
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_ETHERNET -> 1
                else -> 0
            }
        }
    }

    /**
     * Returns null for an empty URL or any thrown exception. Otherwise it returns a ConfigResult
     * with the success flag, the status code and the body, which is empty unless the status is
     * 200.
     */
    fun httpGet(urlPath: String, headerMap: HashMap<String, String?>?): ConfigResult? {
        if (TextUtils.isEmpty(urlPath)){
            return null
        } else {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(urlPath)
                connection = if (urlPath.startsWith("https")) {
                    url.openConnection() as HttpsURLConnection
                } else {
                    url.openConnection() as HttpURLConnection
                }
                connection.setRequestMethod("GET")
                connection.setConnectTimeout(10000)
                connection.setReadTimeout(10000)
                connection.setRequestProperty("Connection", "keep-alive")
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8")
                connection.setRequestProperty("Accept", "application/json;charset=utf-8")
                // Caller headers are added with addRequestProperty after the defaults, so a key
                // such as Accept gets an extra value rather than replacing the default.
                if (headerMap != null && headerMap.isNotEmpty()) {
                    for (key in headerMap.keys.iterator()) {
                        connection.addRequestProperty(key, headerMap[key])
                    }
                }

                connection.connect()
                if (HttpURLConnection.HTTP_OK == connection.responseCode) {
                    val reader = BufferedReader(InputStreamReader(connection.inputStream))
                    val resultBuffer = StringBuffer()

                    // readLine drops line terminators, so a body with the two lines "{" and "}"
                    // comes back as "{}".
                    while (true) {
                        val tempDataString = reader.readLine() ?: break
                        resultBuffer.append(tempDataString)
                    }

                    reader.close()

                    return ConfigResult(true, HttpURLConnection.HTTP_OK, resultBuffer.toString())
                } else {
                    return ConfigResult(
                        HttpURLConnection.HTTP_OK == connection.responseCode,
                        connection.responseCode,
                        ""
                    )
                }
            } catch (ex: java.lang.Exception) {
                // Malformed URLs, connect or read timeouts and other I/O failures all end here and
                // look the same to the caller as an empty URL.
                ex.printStackTrace()
                return null
            } finally {
                if (connection != null) {
                    connection.disconnect()
                }
            }
        }
    }

    /**
     * Form parameters and bodyObject are written to the same stream, parameters first, joined by
     * "&" when both are form data; with both set, "a=1" and "b=2" are sent as "a=1&b=2".
     */
    fun httpPost(
        urlPath: String,
        headerMap: HashMap<String, String?>?,
        paramsMap: HashMap<String?, String?>?,
        bodyObject: JSONObject?,
        isJsonBody: Boolean = false
    ): ConfigResult?{
        if (TextUtils.isEmpty(urlPath)) {
            return null
        } else {
            var connection: HttpURLConnection? = null

            try {
                val url = URL(urlPath)
                connection = if (urlPath.startsWith("https")) {
                    url.openConnection() as HttpsURLConnection
                } else {
                    url.openConnection() as HttpURLConnection
                }

                connection.setRequestMethod("POST")
                // doOutput must be true before outputStream is requested, or the form or JSON
                // writes below fail.
                connection.setDoOutput(true)
                connection.setDoInput(true)
                connection.setUseCaches(false)
                connection.setConnectTimeout(10000)
                connection.setReadTimeout(10000)
                connection.setRequestProperty("Connection", "keep-alive")
                // Content-Type follows only isJsonBody, so a non-empty paramsMap is still written
                // as form text even when the JSON type is declared.
                connection.setRequestProperty(
                    "Content-Type",
                    if (isJsonBody) "application/json;charset=utf-8" else "application/x-www-form-urlencoded"
                )
                connection.setRequestProperty("Accept", "application/json;charset=utf-8")
                if (headerMap != null && headerMap.isNotEmpty()) {
                    for (key in headerMap.keys) {
                        connection.addRequestProperty(key, headerMap[key])
                    }
                }

                // Keys and values are appended as they are, with no URL encoding. A null key or
                // value becomes the text "null".
                if (paramsMap != null && paramsMap.isNotEmpty()) {
                    val sb = java.lang.StringBuilder()

                    for (key in paramsMap.keys) {
                        sb.append("&").append(key).append("=").append(paramsMap[key])
                    }

                    // substring(1) drops the leading "&". Pairs follow HashMap iteration order,
                    // not insertion order.
                    connection.outputStream.write(sb.substring(1).toByteArray(Charsets.UTF_8))
                }

                if (bodyObject != null) {
                    // The whole object is written as its toString. If paramsMap was also written,
                    // the JSON follows that form text directly in the same stream.
                    if (isJsonBody) {
                        connection.outputStream.write(
                            bodyObject.toString().toByteArray(Charsets.UTF_8)
                        )
                    } else {
                        val sb = java.lang.StringBuilder()

                        for (key in bodyObject.keys()) {
                            sb.append("&").append(key).append("=")
                                .append(bodyObject[key])
                        }

                        val form = if (paramsMap.isNullOrEmpty()) sb.substring(1) else sb.toString()
                        connection.outputStream.write(form.toByteArray(Charsets.UTF_8))
                    }
                }

                // Requesting outputStream already opens the request, so connect() adds nothing.
                // With neither params nor body, the POST goes out with an empty body.
                connection.outputStream.flush()
                connection.connect()
                if (HttpURLConnection.HTTP_OK == connection.responseCode) {
                    val reader = BufferedReader(InputStreamReader(connection.inputStream))
                    val resultBuffer = StringBuffer()

                    while (true) {
                        val tempDataString = reader.readLine() ?: break
                        resultBuffer.append(tempDataString)
                    }

                    reader.close()

                    return ConfigResult(true, HttpURLConnection.HTTP_OK, resultBuffer.toString())
                } else {
                    return ConfigResult(
                        HttpURLConnection.HTTP_OK == connection.responseCode,
                        connection.responseCode,
                        ""
                    )
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return null
            } finally {
                if (connection != null) {
                    connection.disconnect()
                }
            }
        }
    }

    /**
     * Removes one pair of surrounding double quotes: a value wrapped in quote marks, such as
     * "Home" with its quotes, becomes Home. An unquoted value comes back unchanged, and null
     * becomes an empty string.
     */
    fun stripQuotes(value: String?): String{
        var value = value
        if (value == null) {
            return ""
        } else {
            if (value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length - 1)
            }

            return value
        }
    }

    /**
     * TKIP anywhere wins first. Otherwise WPA2-PSK gives AES, and WEP picks a label by password
     * length: 10 or 26 characters give WEP-H, 5 or 13 give WEP-A. Any other length, empty
     * capabilities or an unmatched string give an empty string. For example,
     * "[WPA2-PSK-CCMP][ESS]" gives AES.
     */
    fun getSecurityType(capabilities: String?, pwd: String): String{
        var result = ""
        if (!TextUtils.isEmpty(capabilities)) {
            if (capabilities!!.contains("TKIP")) {
                return "TKIP"
            }

            var wep = ""
            if (capabilities.contains("WPA2-PSK") && !capabilities.contains("TKIP")) {
                result = "AES"
            } else if (capabilities.contains("WEP")) {
                if (!TextUtils.isEmpty(pwd) && (pwd.length == 10 || pwd.length == 26)) {
                    wep = "WEP-H"
                } else if (!TextUtils.isEmpty(pwd) && (pwd.length == 5 || pwd.length == 13)) {
                    wep = "WEP-A"
                }

                result = wep
            }
        }

        return result
    }

    /**
     * False for a null context, an empty ap or a link that fails isWifiConnected. ap must be
     * passed without quotes, because only the current SSID is unquoted.
     */
    fun isConnectedToSsid(context: Context?,ap: String?): Boolean{
        val wifiInfo = getWifiInfo(context)
        return wifiInfo != null && !TextUtils.isEmpty(ap) && matchesSsid(wifiInfo, ap!!)
    }

    fun isWifiConnected(currentWifiInfo: WifiInfo?): Boolean {
        // Connected means the supplicant reached COMPLETED, the SSID is neither empty nor
        // "<unknown ssid>", and the BSSID is present and differs from both fixed addresses checked
        // below.
        return if (currentWifiInfo != null && currentWifiInfo.supplicantState === SupplicantState.COMPLETED && currentWifiInfo.ssid != "<unknown ssid>" && !TextUtils.isEmpty(
                currentWifiInfo.ssid
            )
        ) {
            currentWifiInfo.bssid != null && (currentWifiInfo.bssid != "02:00:00:00:00:00") && currentWifiInfo.bssid != "00:00:00:00:00:00"
        } else {
            false
        }
    }

    /**
     * The comparison is exact and case-sensitive after quotes are stripped. For example, a current
     * SSID of "Dev_AP" in quotes matches Dev_AP but not dev_ap.
     */
    fun matchesSsid(currentWifiInfo: WifiInfo, wantToConnectSSID: String): Boolean {
        if (isWifiConnected(currentWifiInfo)) {
            if (stripQuotes(currentWifiInfo.ssid) == wantToConnectSSID) {
                return true
            }
        }
        return false
    }

    /**
     * Null only for a null context. Otherwise it returns whatever connectionInfo reports, even
     * when not connected, so callers gate the result with isWifiConnected.
     */
    fun getWifiInfo(context: Context?): WifiInfo? {
        if (context == null) {
            return null
        } else {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return wifiManager.connectionInfo
        }
    }

    /**
     * The checks run in order, so WEP wins over any WPA text and maps to OPEN, and WPA2-PSK beats
     * WPA-PSK. For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives WPA2PSK. Empty input gives an
     * empty string.
     */
    fun getWifiAuthMode(capabilities: String?): String{
        if (TextUtils.isEmpty(capabilities)) {
            return ""
        } else {
            return if (capabilities!!.contains("WEP")) {
                "OPEN"
            } else if (capabilities.contains("WPA2-PSK")) {
                "WPA2PSK"
            } else if (capabilities.contains("WPA-PSK") && !capabilities.contains("WPA2-PSK")) {
                "WPAPSK"
            } else {
                "OPEN"
            }
        }
    }

    /**
     * Empty when the context is null or isWifiConnected rejects the link. Otherwise it returns the
     * SSID without its quotes.
     */
    fun getCurrentSsid(context: Context?): String{
        if (context == null) {
            return ""
        } else {
            val currentWifiInfo = getWifiInfo(context)
            return if (isWifiConnected(currentWifiInfo)) stripQuotes(currentWifiInfo?.ssid) else ""
        }
    }

    /**
     * The active network is checked first. A Wi-Fi NetworkInfo that reports available makes this
     * true even when no network is active.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        return isActiveNetworkAvailable(context) || isWifiNetworkAvailable(
            context
        )
    }

    /**
     * Uses the given context directly rather than applicationContext. A null context or no active
     * network gives false.
     */
    fun isActiveNetworkAvailable(context: Context?): Boolean {
        return if (context != null) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isAvailable
                ?: false
        } else false
    }

    /**
     * Looks up the Wi-Fi entry by legacy type, regardless of which network is active. A missing
     * entry gives false.
     */
    fun isWifiNetworkAvailable(context: Context?): Boolean {
        return if (context != null) {
            val networkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getNetworkInfo(
                ConnectivityManager.TYPE_WIFI
            )
            networkInfo?.isAvailable ?: false
        }else {
            false
        }
    }

    /** Whether [network] reaches the internet, as the system has validated it (no probe is sent). */
    fun isInternetConnectivity(context: Context?, network: Network): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether it is connected. A null context
     * gives false.
     */
    fun isWifiEnabled(context: Context?): Boolean {
        if (context != null) {
            val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return wifiMgr.isWifiEnabled
        }
        return false
    }
}
