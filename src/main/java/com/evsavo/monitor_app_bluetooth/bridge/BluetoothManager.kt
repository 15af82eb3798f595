/*
 * Wraps the FastBLE BleManager singleton for the bridge. The init block configures connect and
 * operation timeouts. getCurrentBluetoothState watches adapter state broadcasts, and startBleScan
 * passes filtered scan results to the callback stored by getScanBluetoothDevice. Connections go
 * through connectBle, which resets reConnectCount and launches ConnectBleCoroutine on the Main
 * dispatcher. ConnectFailTask shares reConnectCount, raising it and relaunching through
 * connectBleWithUUIDString, so retries keep their count. getScanBluetoothDevice must be called
 * before scanning, because results that arrive while no callback is stored are dropped.
 */
package com.evsavo.monitor_app_bluetooth.bridge

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.evsavo.monitor_app_bluetooth.fastble.bluetooth.BleBluetooth
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleScanCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.scan.BleScanRuleConfig
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ParseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BluetoothManager(val context: Context) {

    internal val TAG = "BluetoothModule"
    internal val UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"

    var currBleBluetooth: BleBluetooth? = null
    private var mScanResultCallback: ((String, String, Int?, String) -> Unit)? = null
    var currConnectState = 3 //当前蓝牙连接的状态BluetoothError.ConnectState
    /**
     * Set to 0 only by connectBle; ConnectFailTask raises it on each automatic retry and uses it
     * to cap retries.
     */
    var reConnectCount: Int = 0

    private var mReceive : BroadcastReceiver? = null //注册的广播，用于监听蓝牙状态

    init {
        BleManager.getInstance().init(context)
        // FastBLE takes these values in milliseconds: 10000 ms to establish a connection and 5000
        // ms for other GATT operations.
        BleManager.getInstance().enableLog(true) // 配置 FastBLE 库是否开启日志记录
            .setConnectOverTime(10000)
            .operateTimeout = 5000
    }

    ///查看当前系统蓝牙状态
    fun getCurrentBluetoothState(callback: (Boolean) -> Unit) {
        // Each call unregisters the previous receiver and registers a new one in its place.
        this.mReceive?.let { this.context.unregisterReceiver(it) }
        this.mReceive = BluetoothStateReceiver(callback)
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")
        //注册广播
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // From API 33 (TIRAMISU) the overload with an explicit export flag is used; older
            // versions fall back to the two-argument overload.
            this.context.registerReceiver(mReceive,filter,Context.RECEIVER_EXPORTED)
        }else {
            this.context.registerReceiver(mReceive,filter)
        }

    }

    ///开始扫描蓝牙设备
    fun startBleScan() {
        // The timeout is 60*60*1000 = 3,600,000 ms, one hour. With repeat filtering off, a device
        // is reported again on every advertisement, so RSSI and custom data keep updating.
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setScanTimeOut(60*60*1000)
            .setAutoRepeatFilter(false) //设置自过滤扫描结果，是否去掉重复的数据
            .build()
        // The rule must be set before scan() so that this scan uses it.
        BleManager.getInstance().initScanRule(scanRuleConfig)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                //开始扫描
                LogUtil.i(TAG, "开始扫描")
            }

            override fun onScanning(bleDevice: BleDevice?) {
                if (bleDevice == null) {
                    return
                }
                // Only devices with a non-empty name and MAC reach the callback; unnamed
                // advertisers are silently skipped.
                if (bleDevice.name == null || bleDevice.name.isEmpty()) {
                    return
                }
                if (bleDevice.mac == null || bleDevice.mac.isEmpty()) {
                    return
                }
                // The fourth argument is custom data parsed from the raw advertisement bytes.
                mScanResultCallback?.invoke(bleDevice.name,bleDevice.mac, bleDevice.rssi, ParseResponse.parseScanRecordForCustomData(bleDevice.scanRecord))

            }

            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                // 扫描结束
                LogUtil.i(TAG, "结束扫描")

            }
        })
    }


    ///蓝牙设备扫描结果的回调
    fun getScanBluetoothDevice(callback: (String, String, Int?, String) -> Unit) {
        this.mScanResultCallback = callback
    }

    fun cancelBleScan() {
        BleManager.getInstance().cancelScan()
    }

    //停止所有建立的连接
    fun cancelAllBleConnect() {
        LogUtil.e(TAG, "cancelAllBleConnect...")
        //清空当前的蓝牙连接
        if (!BleManager.getInstance().isConnected(currBleBluetooth?.device?.mac)) {
            this.currBleBluetooth?.destroy()
            this.currBleBluetooth = null
            currConnectState = 3
        }
        BleManager.getInstance().disconnectAllDevice()
    }

    /**
     * This is the entry point for a user-initiated connection: it gives each new attempt a fresh
     * retry budget. Internal retries call connectBleWithUUIDString directly so the count carries
     * over.
     */
    fun connectBle(uuid: String, connectStateCallback: (Int, String) -> Unit , isSelfCallback: (Boolean) -> Unit) {
        this.reConnectCount = 0
        this.connectBleWithUUIDString(uuid,connectStateCallback,isSelfCallback)
    }

    internal fun connectBleWithUUIDString(uuid: String,
                                                       connectStateCallback: (Int, String) -> Unit,
                                                       isSelfCallback: (Boolean) -> Unit) {
        // GlobalScope ties the launched coroutine to no lifecycle; running it on Main keeps its
        // callbacks on the UI thread.
        GlobalScope.launch(Dispatchers.Main, block = ConnectBleCoroutine(uuid,this,connectStateCallback,isSelfCallback))
    }

    /////检查是否打开GPS定位
    fun checkGPSIsOpen(): Boolean {
        //低于安卓10的定位工作正常
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android 10 (Q) the GPS provider is not checked and the method reports true.
            return true;
        }
        val locationManager: LocationManager? = this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager == null) {
            // A missing location service is treated as GPS being off.
            return false
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

}
