/*
 * Bridges React Native to Bluetooth LE through the BleManager singleton: JS calls the @ReactMethod
 * functions and gets answers through callbacks, promises and events sent with sendEvent.
 * Construction stores this module as the shared instance, sets BleManager timeouts, forwards every
 * BluetoothSource notification to JS as SFBlueTransmissionNotify, and registers a receiver for
 * adapter state changes that invalidate removes. A scan fills bluetoothList keyed by MAC, which
 * getCurrBluetoothList reads; connecting then runs connect, an MTU request, a service lookup by
 * the UUID field, notification setup and a delayed success event, each stage reported as
 * SFConnectBlueState. inputWriteUUID can override the service, write and notify UUIDs before
 * connecting, and they return to defaults on failure, disconnect or cancelAllBleConnect.
 */
package com.evsavo.monitor_app_bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleGattCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleMtuChangedCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleScanCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.fastble.scan.BleScanRuleConfig
import com.evsavo.monitor_app_bluetooth.protocol.four.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.OrderType
import com.evsavo.monitor_app_bluetooth.utils.ParseResponse
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.schedule

/**
 * Listens for activity results so that coming back from the location settings screen opened by
 * goLocationSettings runs the GPS check again.
 */
class BluetoothModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(), ActivityEventListener {

    companion object {
        /**
         * Assigned in the first init block, so each new module replaces the previous one; nothing
         * in this class clears it, invalidate included.
         */
        private var instance: BluetoothModule? = null

        /** The module React Native created last, null before that. */
        fun getInstance(): BluetoothModule? = instance
    }

    private val TAG = "BluetoothModule"
    /**
     * Passed to startActivityForResult by goLocationSettings and matched in onActivityResult.
     */
    private val REQUEST_CODE_OPEN_GPS = 1110

    /**
     * Service UUID searched for among the GATT services in onMtuChanged; inputWriteUUID replaces
     * it and recoveryBluetoothConfig restores this default.
     */
    internal var UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"

    /**
     * Scan results keyed by MAC address; the concurrent map lets getCurrBluetoothList iterate
     * while scan callbacks may still be adding entries without a ConcurrentModificationException.
     */
    private val bluetoothList = ConcurrentHashMap<String, BluetoothInfo>()

    init {
        instance = this
        reactContext.addActivityEventListener(this);
        BleManager.getInstance().init(reactContext)
        // Connection attempts give up after 10000 ms and other operations after 5000 ms.
        BleManager.getInstance().enableLog(true)
            .setConnectOverTime(10000)
            .setOperateTimeout(5000);

        // Each notification string from BluetoothSource becomes one SFBlueTransmissionNotify event
        // whose map also carries the event name under "event".
        BluetoothSource.getInstance()
            .setResultCallback { notifyMsg ->
                val params = Arguments.createMap().apply {
                    putString("notifyHex", notifyMsg)          //通知结果
                    putString("event", "SFBlueTransmissionNotify") //事件名称
                }
                sendEvent(reactContext, "SFBlueTransmissionNotify", params)
            }
    }

    override fun onActivityResult(
        activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?
    ) {
        // Only the location settings request is handled; checkGPSIsOpen is recomputed but its
        // Boolean is not sent anywhere, so JS must call checkGPSIsOpen itself to learn the new
        // state.
        when (requestCode) {
            REQUEST_CODE_OPEN_GPS -> checkGPSIsOpen()
        }
    }

    override fun onNewIntent(intent: Intent?) {
    }

    /**
     * JS reaches this module under this name.
     */
    override fun getName(): String = "SFBlueToothManager"

    @ReactMethod
    fun inputWriteUUID(writeUUID: String, notifyUUID: String, serviceUUID: String) {
        // Only stored values change; the new service UUID takes effect at the next onMtuChanged
        // lookup, and the next connect failure, disconnect or cancelAllBleConnect resets all
        // three.
        UUID = serviceUUID
        BluetoothSource.getInstance().setWriteUUID(writeUUID)
        BluetoothSource.getInstance().setNotifyUUID(notifyUUID)
    }

    /**
     * Restores the default service, write and notify UUIDs so the next connection uses them unless
     * inputWriteUUID runs again.
     */
    private fun recoveryBluetoothConfig() {
        UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"
        BluetoothSource.getInstance().setWriteUUID("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        BluetoothSource.getInstance().setNotifyUUID("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
    }

    @ReactMethod
    fun getBluetoothState() {
        // Answers with an SFBluetoothState event instead of a callback, carrying the same payload
        // the broadcast receiver sends on adapter changes.
        val isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled
        val params = Arguments.createMap().apply {
            putBoolean("state", isEnable)
            putString("msg", if (isEnable) "蓝牙功能打开状态" else "蓝牙功能已关闭")
            putString("event", "SFBluetoothState")
        }
        sendEvent(reactContext, "SFBluetoothState", params)
    }

    @ReactMethod
    fun getSystemBlueStatus(callBack: Callback) {
        // Callback form of getBluetoothState: invoked once with only the Boolean.
        val state = BluetoothAdapter.getDefaultAdapter().isEnabled
        callBack.invoke(state)
    }

    private var mReceive: BroadcastReceiver? = null

    init {
        mReceive = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                when (action) {
                    // Reads the adapter's current state instead of the intent extras, so the event
                    // reflects the state when the broadcast is delivered.
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        val isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled
                        val params = Arguments.createMap().apply {
                            putBoolean("state", isEnable)
                            putString("msg", if (isEnable) "蓝牙功能打开状态" else "蓝牙功能已关闭")
                            putString("event", "SFBluetoothState")
                        }
                        sendEvent(reactContext, "SFBluetoothState", params)
                    }
                }
            }
        }
        //注册广播
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")
        // The receiver stays registered until React Native drops the module (invalidate). Only
        // ACTION_STATE_CHANGED is handled above, so the other two actions produce no event.
        reactContext.registerReceiver(mReceive, intentFilter)
    }

    override fun invalidate() {
        reactContext.unregisterReceiver(mReceive)
    }

    @ReactMethod
    fun startBleScan() {
        // Clearing first means getCurrBluetoothList only reports devices seen since this scan
        // started.
        bluetoothList.clear()

        // A timeout of 3600000 ms is one hour, so the scan keeps running until then unless
        // cancelBleScan stops it.
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setScanTimeOut(3600000)
            .setAutoRepeatFilter(false)
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig);

        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanning(result: BleDevice?) {
                val name = result?.name
                // Devices without an advertised name or without a MAC are dropped, so only named
                // devices reach the list.
                if (result == null || name.isNullOrEmpty()) return
                val uuid = result.mac
                if (uuid.isNullOrEmpty()) return
                val rssi = result.rssi
                // Custom data parsed from the raw scan record is kept as a string and passed to JS
                // unchanged.
                val advertisementData =
                    ParseResponse.parseScanRecordForCustomData(result.scanRecord)
                // A device seen twice, first with RSSI -70 and then -62, ends as one entry holding
                // -62 and the latest advertisement data.
                bluetoothList[uuid] = BluetoothInfo(name, uuid, rssi, advertisementData)
            }

            override fun onScanStarted(success: Boolean) {
                LogUtil.i(TAG, "开始扫描")
            }

            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                LogUtil.i(TAG, "结束扫描")
            }
        });
    }

    @ReactMethod
    fun getCurrBluetoothList(callback: Callback) {
        // Each entry becomes a map of deviceName, deviceUUID (the MAC), RSSI and
        // advertisementData; order follows map iteration, not discovery order or signal strength.
        val deviceList = Arguments.createArray()
        bluetoothList.forEach { entry ->
            val device = Arguments.createMap().apply {
                putString("deviceName", entry.value.deviceName)
                putString("deviceUUID", entry.value.deviceUUID)
                putInt("RSSI", entry.value.rssi)
                putString("advertisementData", entry.value.advertisementData)
            }
            deviceList.pushMap(device)
        }
        callback.invoke(deviceList)
    }

    @ReactMethod
    fun retryBleConnect() {

    }

    @ReactMethod
    fun cancelBleScan() {
        // bluetoothList keeps its entries after cancelling, until the next startBleScan clears it.
        BleManager.getInstance().cancelScan()
    }

    @ReactMethod
    fun cancelAllBleConnect() {
        // UUIDs go back to defaults before the disconnect request, independent of what
        // onDisConnected later does.
        recoveryBluetoothConfig()
        BleManager.getInstance().disconnectAllDevice()
    }

    @ReactMethod
    fun scanDeviceResult() {
    }

    @ReactMethod
    fun connectBleWithUUIDString(uuid: String) {
        if (BleManager.getInstance().isConnected(uuid)) {
            BleManager.getInstance().cancelScan()
        }

        // uuid is a MAC address, as stored in bluetoothList's keys and sent to JS as deviceUUID;
        // every outcome below reaches JS as an SFConnectBlueState event with a numeric state.
        BleManager.getInstance().connect(uuid, object : BleGattCallback() {
            override fun onStartConnect() {
                val params = Arguments.createMap().apply {
                    putInt("state", 2)
                    putString("msg", "${uuid}蓝牙正在连接中")
                }
                sendEvent(reactContext, "SFConnectBlueState", params)
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                // Defaults are restored so a retry uses the default UUIDs unless JS calls
                // inputWriteUUID again.
                recoveryBluetoothConfig()
                val params = Arguments.createMap().apply {
                    putInt("state", 4)
                    putString("msg", "${bleDevice?.name}蓝牙连接超时,请重新尝试")
                }
                sendEvent(reactContext, "SFConnectBlueState", params)
            }

            override fun onConnectSuccess(
                bleDevice: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                // An MTU of 244 is requested before anything else. If that request fails, JS
                // receives state 4 instead of state 1.
                BleManager.getInstance().setMtu(bleDevice, 244, object : BleMtuChangedCallback() {
                    // Only an event is sent here; unlike onConnectFail, the UUIDs are not
                    // restored.
                    override fun onSetMTUFailure(exception: BleException?) {
                        LogUtil.e(TAG, "MTU设置失败")
                        val params = Arguments.createMap().apply {
                            putInt("state", 4)
                            putString("msg", "${bleDevice?.name}MTU设置失败")
                        }
                        sendEvent(reactContext, "SFConnectBlueState", params)
                    }

                    override fun onMtuChanged(mtu: Int) {
                        val bluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice)
                        // The service is matched case-insensitively against the current UUID. If
                        // nothing matches, JS receives state 4.
                        val service = bluetoothGatt.services.firstOrNull {
                            // Lowercasing both sides lets a service reported as
                            // 6e400001-b5a3-f393-e0a9-e50e24dcca9e match the default UUID written
                            // in upper case.
                            it.uuid.toString().lowercase() == UUID.lowercase()
                        }
                        if (service != null) {
                            // DeviceInfo records the connected device and BluetoothSource receives
                            // the matched service before notifyMsg is called on it.
                            DeviceInfo.getInstance().bleDevice = bleDevice
                            BluetoothSource.getInstance().setService(service)
                            BluetoothSource.getInstance().notifyMsg()
                            //添加延迟,确保通道已打开,防止丢消息
                            val timer = Timer()
                            timer.schedule(1000) {
                                // The timer cancels itself inside its single task, letting its
                                // thread end once the task has run.
                                timer.cancel()
                                LogUtil.i(TAG, "MTU设置成功， 值为" + mtu)
                                val params = Arguments.createMap().apply {
                                    putInt("state", 1)
                                    putString("msg", "${bleDevice?.name}蓝牙已连接")
                                }
                                // State 1 is sent before SFConnectBlueShowPassword, so JS sees the
                                // connection before the password prompt request; both are sent
                                // from the timer thread one second after notifyMsg.
                                sendEvent(reactContext, "SFConnectBlueState", params)

                                val passwordParams = Arguments.createMap().apply {
                                    putBoolean("state", true)
                                    putString("msg", "需要弹窗输入密码")
                                }
                                sendEvent(reactContext, "SFConnectBlueShowPassword", passwordParams)
                            }
                        } else {
                            val params = Arguments.createMap().apply {
                                putInt("state", 4)
                                putString("msg", "${bleDevice?.name}蓝牙服务不存在")
                            }
                            sendEvent(reactContext, "SFConnectBlueState", params)
                        }
                    }

                })
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                bleDevice: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                // Order polling (the G4 pages' loop and the near-field one, which keeps the device's
                // blocks and safety file code) stops and device info is restored before JS is told
                // about the disconnect.
                BluetoothOrderManager.stop();
                com.evsavo.monitor_app_bluetooth.protocol.BluetoothOrderManager.stop()
                DeviceInfo.restore()
                val params = Arguments.createMap().apply {
                    putInt("state", 3)
                    // recoveryBluetoothConfig runs inside the map builder, so the UUIDs are
                    // already reset when the state 3 event is sent.
                    recoveryBluetoothConfig()
                    putString("msg", "${bleDevice?.name}蓝牙已断开连接")
                }
                sendEvent(reactContext, "SFConnectBlueState", params)
            }
        })
    }

    @ReactMethod
    fun checkGPSIsOpen(promise: Promise) {
        // Resolves with the same check onActivityResult runs.
        promise.resolve(checkGPSIsOpen())
    }

    @ReactMethod
    fun getSdkLevel(promise: Promise) {
        // Resolves with the device's API level as an integer.
        promise.resolve(android.os.Build.VERSION.SDK_INT)
    }

    @ReactMethod
    fun checkLocationPermissions(promise: Promise) {
        // Only ACCESS_FINE_LOCATION is checked; this resolves false when it is not granted and
        // never asks the user for it.
        val permissionStatus = ContextCompat.checkSelfPermission(
            reactContext, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        promise.resolve(permissionStatus)
    }

    @ReactMethod
    fun goLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The outcome arrives through onActivityResult with REQUEST_CODE_OPEN_GPS; nothing is
        // returned to JS from this call.
        reactContext.startActivityForResult(intent, REQUEST_CODE_OPEN_GPS, bundleOf())
    }

    @ReactMethod
    fun bluetoothWriteData(commandId: String) {
        // commandId is written with the protocol currently recorded in DeviceInfo and the
        // CMD_SEND_UN_ANALYSIS type; the empty lambda discards whatever writeNoCallBack passes
        // back.
        BluetoothSource.getInstance().writeNoCallBack(
            commandId,
            DeviceInfo.getInstance().currProtocol, OrderType.CMD_SEND_UN_ANALYSIS
        ) { }
    }

    /**
     * 检查 GPS 是否打开
     *
     * @return true：打开
     */
    private fun checkGPSIsOpen(): Boolean {
        // Below API 23 this always reports true: BLE scans need location services on from API 23.
        if (android.os.Build.VERSION.SDK_INT < 23) return true
        // A missing location service counts as off, and only the GPS provider is checked, so
        // location running on the network provider alone reports false.
        val locationManager =
            reactContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
