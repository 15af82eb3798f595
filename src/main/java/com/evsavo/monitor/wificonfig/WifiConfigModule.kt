/*
 * Exposes Wi-Fi provisioning to JavaScript as a React Native module. It reads the current SSID and
 * the DHCP gateway and local IP, opens the location or Wi-Fi settings screens, and drives a
 * multicast smart-link broadcast that carries an SSID and password. startWithSSID configures the
 * shared MulticastSmartLinker singleton and attaches smartLinkListener, which reports progress as
 * "SFRNWifiConfigure" events whose mark is success, end or fail. stopSmartLink detaches that
 * listener before stopping. test chains a permission check, a GPS check, getWifiInfo and
 * startWithSSID.
 */
package com.evsavo.monitor.wificonfig

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.hiflying.smartlink.OnSmartLinkListener
import com.hiflying.smartlink.SmartLinkedModule
import com.hiflying.smartlink.v7.MulticastSmartLinker
import com.evsavo.monitor.wificonfig.util.sendEvent
import java.net.InterfaceAddress
import java.net.NetworkInterface

class WifiConfigModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule() {
    /**
     * Log tag shared by every log call here, including those in the listener.
     */
    val TAG = "WifiConfigModule"
    /**
     * Request code sent with the location settings intent; nothing in this class reads the result.
     */
    private val REQUEST_CODE_OPEN_GPS = 1110


    @ReactMethod
    fun test(callback: Callback) {

        // Without fine location permission, the method only asks for it and returns, so the caller
        // must call again once it is granted. If currentActivity is null, nothing happens.
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                reactContext.currentActivity?.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100)
            }
        } else {
            // When GPS is off, the user is sent to location settings instead of provisioning
            // starting.
            if (checkGPSIsOpen()){
                // getWifiInfo calls this callback synchronously, with the SSID as its first
                // argument.
                getWifiInfo(Callback {
                    Log.e(TAG, "wifi ssid=${it[0]}")

                    startWithSSID(it[0] as String, "<wifi-password>")
                })
            } else {
                goLocationSettings()
                Log.e(TAG, "GPS Is off")
            }
        }
    }

    /**
     * Answers JavaScript with a single boolean.
     */
    @ReactMethod fun checkGPSIsOpen(callback: Callback) {
        callback.invoke(checkGPSIsOpen())
    }

    @ReactMethod fun goLocationSettings() {
        val intent =  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        reactContext.startActivityForResult(intent,REQUEST_CODE_OPEN_GPS,bundleOf())
    }


    /**
     * Returns false when no location service is available. Only the GPS provider is checked, not
     * network location.
     */
    private fun checkGPSIsOpen(): Boolean {
        val locationManager = reactContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun checkPermission(permissionStr: String): Boolean {
        return ContextCompat.checkSelfPermission(reactContext, permissionStr) == PackageManager.PERMISSION_GRANTED
    }


    @ReactMethod
    fun jumpToSelfSetup() {
        // NEW_TASK is needed because the activity is started from the React context rather than
        // from an Activity.
        val intent = Intent("android.settings.WIFI_SETTINGS")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        reactContext.startActivity(intent)
    }


    @ReactMethod
    fun getWifiInfo(callback: Callback) {

        // Kept as the result whenever no SSID can be read.
        var ssid = "<unknown ssid>"
        // Only on API 27 is the SSID taken from the active network's extraInfo, with quotes
        // stripped. If no network is connected or extraInfo is null, the default stays.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            val connectivityManager =  reactContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivityManager.activeNetworkInfo
            if (null != info && info.isConnected) {

                if (info.extraInfo != null) {
                    ssid = info.extraInfo.replace("\"", "")
                }

            }

        }else {
            val wifiManager = reactContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            ssid = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // 本方法返回的信息可能都是戴了双引号的
                wifiInfo.ssid
            } else {
                // Turns a quoted name such as "Home" into Home.
                wifiInfo.ssid.replace("\"", "")
            }
        }
        // Invoked exactly once, with a single string.
        callback.invoke(ssid)
    }


    /**
     * Each callback builds a fresh map and emits it under the same event name, so JavaScript tells
     * the outcomes apart by mark.
     */
    private val smartLinkListener = object :OnSmartLinkListener {
        override fun onLinked(linkedModule: SmartLinkedModule?) {
            Log.i(TAG,"OnSmartLinkListener...onLinked=$linkedModule")

            var params = Arguments.createMap()
            params.putString("mark", "success")
            // Both ip and mac are null if linkedModule is null.
            params.putString("ip", linkedModule?.ip)
            params.putString("mac", linkedModule?.mac)
            reactContext.sendEvent("SFRNWifiConfigure", params)
        }

        override fun onCompleted() {
            Log.i(TAG,"OnSmartLinkListener...onCompleted")
            var params = Arguments.createMap()
            params.putString("mark", "end")
            reactContext.sendEvent("SFRNWifiConfigure", params)
        }

        override fun onTimeOut() {
            Log.i(TAG,"OnSmartLinkListener...onTimeOut")
            var params = Arguments.createMap()
            params.putString("mark", "fail")
            params.putString("msg", "配置超时")
            reactContext.sendEvent("SFRNWifiConfigure", params)
        }


    }

    @ReactMethod
    fun startWithSSID(ssid: String, password:String) {
        val instance = MulticastSmartLinker.getInstance()
        // 120000 ms is two minutes, after which onTimeOut sends mark fail.
        instance.timeoutPeriod = 120000

        instance.mixType = 1
        // The listener is set before start, so it is attached for the whole run.
        instance.setOnSmartLinkListener(smartLinkListener)
        // The library takes the password before the SSID.
        instance.start(reactContext.applicationContext, password, ssid)
    }

    @ReactMethod
    fun stopSmartLink(callback: Callback) {
        val instance = MulticastSmartLinker.getInstance()
        // The listener is cleared first, then the linker is stopped. The callback always reports
        // true with a fixed message.
        instance.setOnSmartLinkListener(null)
        instance.stop()
        callback.invoke(true, "stop connect ok")
    }

    @ReactMethod
    fun getWifiNetworkInfo(callback: Callback) {
        // Runs on its own thread, so the callback is invoked from that thread.
        val thread:Thread = object :Thread() {
            override fun run() {
                var gatewayIP = ""
                var ip = ""
                try {
                    val wifiManager =
                        reactContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val dhcpInfo: DhcpInfo = wifiManager.dhcpInfo
                    // For example, 0x0101A8C0 gives C0=192, A8=168, 01=1 and 01=1, which formats
                    // as 192.168.1.1.
                    val gateway = dhcpInfo.gateway
                    // DhcpInfo keeps the address with the first octet in the lowest byte
                    gatewayIP = String.format(
                        "%d.%d.%d.%d",
                        gateway and 0xFF,
                        gateway shr 8 and 0xFF,
                        gateway shr 16 and 0xFF,
                        gateway shr 24 and 0xFF
                    )
                    // Every non-loopback address outside the DS-Lite list overwrites ip, so the
                    // last one that qualifies wins. That address may come from any interface and
                    // may be IPv6.
                    for (interfaceAddress in getInetAddresses()) {
                        if (interfaceAddress.address.isLoopbackAddress) {
                            continue
                        } else {
                            val hostAddress = interfaceAddress.address.hostAddress.toString()
                            if (!inDSLITERange(hostAddress)) {
                                ip = hostAddress
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Because this runs in finally, the callback fires exactly once even after an
                    // error, with empty strings for values not read. networkCard is always "en0".
                    val networkInfo = Arguments.createMap()
                    networkInfo.putString("gatewayIP", gatewayIP)
                    networkInfo.putString("networkCard", "en0")
                    networkInfo.putString("ip", ip)
                    callback.invoke(networkInfo)
                }
            }
        }
        thread.start()
    }

    /**
     * Flattens the addresses of all interfaces into one list. On an exception it returns what was
     * gathered so far, which may be empty.
     */
    private fun getInetAddresses(): List<InterfaceAddress> {
        val result: MutableList<InterfaceAddress> = ArrayList()
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                val interfaceAddresses = networkInterface.interfaceAddresses
                for (address: InterfaceAddress in interfaceAddresses) {
                    result.add(address)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
        return result
    }

    // Addresses of the DS-Lite range 192.0.0.0/29
    private fun inDSLITERange(ip: String):Boolean {
        // Matching is by exact string, so only these eight dotted forms are excluded.
        val ips = arrayListOf("192.0.0.0", "192.0.0.1", "192.0.0.2", "192.0.0.3", "192.0.0.4", "192.0.0.5", "192.0.0.6", "192.0.0.7")
        return ips.contains(ip)
    }


    override fun getName(): String {
        // The name JavaScript uses to look up this module.
        return "SFRNWifiConfigureManager"
    }
}
