/*
 * Bridges React Native JavaScript to two device tasks: Wi‑Fi provisioning of a collector through
 * the APConfigurationManager SDK, and reading or writing collector parameters over Bluetooth.
 * Provisioning methods answer through Promises; the SDK's callback results are turned into suspend
 * functions with suspendCoroutine and awaited on the main scope. Bluetooth methods build a
 * ModBusProtocol frame from the JavaScript array, send it with BluetoothSource and report through
 * a Callback. authYzSdk is expected before configYzNetwork so the SDK is initialised.
 */
package com.evsavo.monitor_app_bluetooth.bridge.rn

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.draradex.apconfig.APConfigurationManager
import com.draradex.apconfig.APConfigurationResultCallback
import com.draradex.apconfig.constant.EncryptionWayType
import com.draradex.apconfig.log.APDebugLog
import com.evsavo.monitor_app_bluetooth.TransmissionDeviceType
import com.evsavo.monitor_app_bluetooth.protocol.BlueParams
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.optString
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * JavaScript reaches this module under the name returned by getName, and every method marked
 * ReactMethod is callable from there.
 */
class GatheringStickBleModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule() {

    /**
     * Wraps a plain Context in a new ReactApplicationContext so the module can be built outside
     * the usual package registration.
     */
    constructor(context: Context) : this(ReactApplicationContext(context))
    /**
     * Request code shared by both permission prompts in configYzNetwork, so their results cannot
     * be told apart by code.
     */
    private val requestPermissionCode4Location = 1000001

    // Initializes the AP configuration SDK; resumes with true on 1001 and false on -1000
    private suspend fun yzCheckAuth() = suspendCoroutine<Boolean> {
        APConfigurationManager.initAPConfigurationManager(
            reactContext,
            "YOUR_YZ_SDK_APP_ID", object : APConfigurationResultCallback {
                override fun onResult(code: Int) {
                    when (code) {
                        1001 -> {
                            it.resume(true)
                        }

                        -1000 -> {
                            it.resume(false)
                        }
                    }
                }
            })
    }

    /**
     * Suspends until the SDK reports a result, then resumes with that integer code unchanged; the
     * network is always sent as WPA2‑PSK AES.
     */
    private suspend fun startConfigYzNetwork(
        sn: String,
        ssid: String,
        pwd: String,
        restart: Boolean
    ) =
        suspendCoroutine<Int> {
            APConfigurationManager.startAPConfigurationManager(
                reactContext,
                sn,
                ssid,
                pwd,
                EncryptionWayType.WPA2PSK_AES,
                restart,
                object : APConfigurationResultCallback {
                    override fun onResult(code: Int) {
                        // Each log entry of the last run is printed as its date, a newline, its
                        // message and a blank line, giving a readable trace on every result.
                        val logList: List<APDebugLog>? =
                            APConfigurationManager.getLogsOfLastConfiguration()
                        if (logList != null && logList.isNotEmpty()) {
                            val stringBuilder = StringBuilder()
                            for (logMessage in logList) {
                                stringBuilder.append(logMessage.date)
                                    .append("\n")
                                    .append(logMessage.message)
                                    .append("\n\n")
                            }
                            println(stringBuilder.toString())
                        }
                        println("config-onResult-$code, sn=$sn, ssid=$ssid, restart=$restart")
                        // The code is handed back first and the SDK is exited afterwards, on every
                        // result whatever its value.
                        it.resume(code)
                        // 最后退出sdk
                        APConfigurationManager.exitAPConfigurationManager()
                    }
                },
                null
            )
        }

    @ReactMethod
    fun authYzSdk(promise: Promise) {
        // The async plus await pair gives the same result as calling yzCheckAuth directly; the
        // promise resolves with a Boolean.
        MainScope().launch {
            val instance = async { yzCheckAuth() }
            promise.resolve(instance.await())
        }
    }

    @ReactMethod
    fun configYzNetwork(sn: String, ssid: String, pwd: String, restart: Boolean, promise: Promise) {
        // The current activity is needed for both permission checks and the prompts.
        val activity = reactContext.currentActivity!!

        MainScope().launch {
            // On Android 13 and later NEARBY_WIFI_DEVICES is checked first, and the prompt asks
            // for it together with fine location so one dialog covers both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.NEARBY_WIFI_DEVICES
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.NEARBY_WIFI_DEVICES,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    requestPermissionCode4Location
                )
                // Resolves at once with -1007 without waiting for the user's answer, so JavaScript
                // must call again after the grant.
                promise.resolve(-1007)
                return@launch
            }

            // Fine location is checked on every Android version, so older devices still need it
            // before provisioning starts.
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    requestPermissionCode4Location
                )
                promise.resolve(-1007)
                return@launch
            }

            // Reached only when the needed permissions are already granted; the promise resolves
            // with the SDK's result code.
            val instance = async { startConfigYzNetwork(sn, ssid, pwd, restart) }
            promise.resolve(instance.await())
        }
    }

    @ReactMethod
    fun setGatheringStickWithParams(array: ReadableArray, callback: Callback) {
        // BaseSetting turns the JavaScript array into parameter objects, and getCode wraps them
        // with the "0002" code into the hex frame sent below.
        val hex = ModBusProtocol().run {
            getCode("0002", BaseSetting().getParamsList(array))
        }
        val instance = BluetoothSource.getInstance()
        // The RN callback receives (code, message) on failure, else the parameters the logger
        // answered. A React Native Callback may be invoked only once. Writes allow 30 s, reads 10 s.
        instance.write(
            hex = hex,
            response = true,
            transmissionDeviceType = TransmissionDeviceType.BLUE_COLLECTOR,
            timeout = 30000L,
            result = { if (it.isSuccess(callback)) callback.invoke(BaseSetting().getBlueCollectorNetworkInfo(it)) },
        )
    }

    @ReactMethod
    fun getGatheringStickWithParams(array: ReadableArray, callback: Callback) {
        // Each array entry yields a BlueParams with only its paramsId set; a missing key becomes
        // an empty string rather than skipping the entry.
        val list = mutableListOf<BlueParams>()
        array.run {
            for (index in 0 until size()) {
                val readableMap = getMap(index)
                val paramsId = readableMap.optString("paramsId") ?: ""
                val blueParams = BlueParams(paramsId = paramsId)
                list.add(blueParams)
            }
        }
        val hex = ModBusProtocol().run {
            // Same framing as the setter but with the "0001" code and parameters carrying ids
            // only, so the answer is parsed by the same getBlueCollectorNetworkInfo.
            getCode("0001", list)
        }
        val instance = BluetoothSource.getInstance()
        instance.write(
            hex = hex,
            response = true,
            transmissionDeviceType = TransmissionDeviceType.BLUE_COLLECTOR,
            timeout = 10000L,
            result = { if (it.isSuccess(callback)) callback.invoke(BaseSetting().getBlueCollectorNetworkInfo(it)) },
        )
    }

    override fun getName(): String {
        return "SFRNGatheringStickBle"
    }
}
