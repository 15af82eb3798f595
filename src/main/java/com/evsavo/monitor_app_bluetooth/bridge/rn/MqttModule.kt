/*
 * A React Native bridge module that lets JavaScript send device commands, start or cancel firmware
 * upgrades, transfer G3 SGP files and read device state. Construction sets up the database and
 * JSON helpers and registers a listener, so native responses reach JavaScript as "nativeResponse"
 * events. Each incoming ReadableMap is converted by a helper and handed to DataConversionManager
 * or a firmware updater. Results come back to JavaScript through Promise, Callback or that event
 * stream.
 */
package com.evsavo.monitor_app_bluetooth.bridge.rn

import android.content.Context

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.EventListener
import com.evsavo.monitor_app_bluetooth.bridge.TransferManager
import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.action.four.FirmwareUpdate4
import com.evsavo.monitor_app_bluetooth.protocol.action.three.FirmwareUpdate
import com.evsavo.monitor_app_bluetooth.protocol.action.three.TransferFile
import com.evsavo.monitor_app_bluetooth.protocol.middle.DataConversionManager
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol

import java.io.IOException

class MqttModule(val reactContext: Context) : ReactContextBaseJavaModule() {

    companion object {
        /**
         * Log tag shared by every LogUtil call in this module.
         */
        val TAG = "MqttModule"
    }

    init {
        DbManager.init(reactContext)
        LocalJsonUtils.getInstance().setContext(reactContext.applicationContext)
        // Forward native responses to the JS side as events
        TransferManager.registerNotifyListener("nativeResponse", object : EventListener {
            override fun onEvent(data: Map<String?, Any?>?) {
                // A null payload still yields an empty map, so JavaScript always receives an
                // object with the event.
                val map = if (data == null) Arguments.createMap() else dataMapToWritableMap(data)
                sendEvent(reactContext, "nativeResponse", map)
            }
        })
    }

    @ReactMethod
    fun command(map: ReadableMap) {
        LogUtil.i(TAG, "command,map=$map")
        val body = mapToRequestBody(map)
        DataConversionManager.command(body)
    }

    @ReactMethod
    @Throws(IOException::class)
    fun upgrade(map: ReadableMap) {
        LogUtil.i(TAG, "upgrade,map=$map")
        // The cancel state of both the protocol-three and protocol-four updaters is reset before a
        // new transfer begins; the empty lambda discards the transfer's completion result.
        FirmwareUpdate.restCancelUpgrade()
        FirmwareUpdate4.restCancelUpgrade()
        DataConversionManager.fileTransfer(readableMapToDataMap(map)) { }
    }

    @ReactMethod
    fun cancelUpgrade(map: ReadableMap) {
        LogUtil.i(TAG, "cancelUpgrade,map=$map")
        // A missing requestId or nodeId becomes "", and the cancel is sent to both updaters.
        val requestId = optString(map, "requestId") ?: ""
        val nodeId = optString(map, "nodeId") ?: ""
        FirmwareUpdate.cancelUpgrade(requestId, nodeId)
        FirmwareUpdate4.cancelUpgrade(requestId, nodeId)
    }

    @ReactMethod
    fun supportTransferG3Sgp(promise: Promise) {
        TransferFile.supportTransferG3Sgp { promise.resolve(it) }
    }

    @ReactMethod
    fun queryRealSnNum(promise: Promise) {
        DataConversionManager.queryRealSnNum { responseBody ->
            val map = Arguments.createMap()
            map.putInt("code", responseBody.code)
            map.putString("msg", responseBody.msg)
            val data = responseBody.data
            // If data is a map, SnNum is its "SnNum" entry as text, or "" if that entry is absent;
            // other non-null data is stringified whole; null data leaves SnNum out. For example,
            // data = {SnNum: 123} gives SnNum "123".
            if (data is Map<*, *>) {
                map.putString("SnNum", data["SnNum"]?.toString() ?: "")
            } else if (responseBody.data != null) {
                map.putString("SnNum", responseBody.data.toString())
            }
            promise.resolve(map)
        }
    }

    @ReactMethod
    @Throws(IOException::class)
    fun transferG3Sgp(map: ReadableMap) {
        LogUtil.i(TAG, "transferG3Sgp,map=$map")
        DataConversionManager.transferG3Sgp(readableMapToDataMap(map))
    }

    @ReactMethod
    fun getCurrDeviceInfo(callback: Callback) {
        val map = Arguments.createMap()
        // Reported as a string: "1" only for Protocol.FOUR and "0" for any other protocol.
        map.putString("currProtocol", if (DeviceInfo.getInstance().currProtocol == Protocol.FOUR) "1" else "0")
        map.putString("currProjectNum", DeviceInfo.getInstance().currProjectNum.toString())
        callback.invoke(map)
    }

    @ReactMethod
    fun getLastRecordedCmds(promise: Promise) {
        // Hands whatever lastRecords() returns straight to the promise, with no conversion.
        promise.resolve(BluetoothSource.getInstance().lastRecords())
    }

    fun test() {
        val map = testExportSafetyTxtFile()
        DataConversionManager.command(mapToRequestBody(map))
    }

    fun test2() {
        // Builds a fixed exportFileToUsb request with step "2" and type "2" and sends it like any
        // other command.
        val map = Arguments.createMap()
        map.putString("requestId", "305343807581323264")
        map.putString("nodeId", "SS398321103")
        map.putString("functionName", "exportFileToUsb")
        val params = Arguments.createMap()
        params.putString("step", "2")
        params.putString("type", "2")
        map.putMap("params", params)
        DataConversionManager.command(mapToRequestBody(map))
    }

    /**
     * JavaScript looks the module up by this exact string, so it must not change without changing
     * the JavaScript side.
     */
    override fun getName(): String {
        return "SFNearFieldCommuication"
    }
}
