/*
 * Holds the state of the current Bluetooth connection as one lazily created, shared DeviceInfo.
 * Assigning bleDevice classifies the device by its name into Protocol THREE or FOUR and stores the
 * result. If the device's MAC differs from lastDeviceMac, it also starts bleDeviceUpdate on an IO
 * coroutine. deviceConnectSuccess reads bleDevice, so it must run after the device is assigned. It
 * classifies the device again, confirms FOUR by reading a register, may switch a 320 device back
 * to THREE, and then resumes polling. restore() clears this state but keeps the previous MAC.
 */
package com.evsavo.monitor_app_bluetooth

import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.protocol.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.protocol.action.four.RWFile
import com.evsavo.monitor_app_bluetooth.protocol.middle.DataConversionManager
import com.evsavo.monitor_app_bluetooth.protocol.resumeLoop
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.Util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceInfo {

    companion object {
        /**
         * SYNCHRONIZED lazy creates exactly one instance, even when several threads call
         * getInstance first.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceInfo() }
        fun getInstance() : DeviceInfo = lazyInstance.value

        // 记录上次连接的设备地址, 恢复某些数据
        fun restore() {
            // The MAC has to be saved before bleDevice is cleared. Clearing it runs the setter,
            // which resets currProtocol to THREE and returns early for null.
            getInstance().lastDeviceMac = getInstance().bleDevice?.mac
            getInstance().bleDevice = null
            getInstance().currProtocol = Protocol.THREE
            getInstance().deviceTypeKey = null
            getInstance().currProjectNum = null
            getInstance().batPackNumber = null
        }

        // 判断蓝牙是否连接
        fun bluetoothIsConnected() : Boolean = getInstance().bleDevice != null
    }

    private val TAG = "DeviceInfo"

    /**
     * Both the setter and deviceConnectSuccess overwrite this. The value from deviceConnectSuccess
     * can differ from the name-based guess once the register reply arrives.
     */
    var currProtocol: Protocol = Protocol.THREE

    var deviceTypeKey: String? = null

    // 蓝牙连接信息
    // 项目编号
    var currProjectNum: Int? = null

    /**
     * Written only by restore. The setter compares it with the new MAC, so reconnecting to the
     * same device skips bleDeviceUpdate.
     */
    var lastDeviceMac: String? = null

    var batPackNumber: Int? = null

    var bleDevice: BleDevice? = null
    // 识别设备协议, 连接到新设备时更新设备信息
    set(value) {
        // The callback runs synchronously inside getBluetoothDeviceInfo, so currProtocol and
        // deviceTypeKey are already updated before the backing field is assigned below.
        this.getBluetoothDeviceInfo(value) { protocol, startPolling, deviceTypeName ->
            currProtocol = protocol
            this.deviceTypeKey = deviceTypeName

            if (value == null) {
                return@getBluetoothDeviceInfo
            }

            if (lastDeviceMac.isNullOrEmpty() || lastDeviceMac != value.mac) {
                GlobalScope.launch(Dispatchers.IO) {
                    bleDeviceUpdate(BluetoothModule.getInstance())
                }
            }
        }
        field = value
    }

    // 判断设备型号和协议版本
    private fun getBluetoothDeviceInfo(bleDevice: BleDevice?, callback: (protocol: Protocol, startPolling: Boolean, type: String?) -> Unit) {
        var startPolling = true
        var protocol = Protocol.THREE
        // Starts from the stored key, so only a DeviceType4 match replaces it. A null or nameless
        // device hands the old key back unchanged.
        var type: String? = this.deviceTypeKey

        if (bleDevice == null || bleDevice.name.isNullOrEmpty()) {
            callback(protocol, startPolling, type)
            return
        }

        if (bleDevice.name.length >= 20) {
            // Character 2 plus characters 3 to 5 form the LeoType key. For example, a name with
            // "1027" at positions 2 to 5 gives "1"+"027" = LEO1, which keeps THREE without
            // polling.
            val deviceF = bleDevice.name.substring(2, 3)
            val deviceS = bleDevice.name.substring(3, 6)
            LogUtil.e("print", "bletoothName=${bleDevice.name}")
            // matches() needs the whole name to fit: an optional "AP_", then W, any character, 0,
            // three characters, "wifi" in any case, and ten more characters.
            val pattern = "(AP_)?W.0.{3}[Ww][Ii][Ff][Ii].{10}$".toRegex()
            if (bleDevice.name.matches(pattern)) {//排除 wifi 蓝牙
                LogUtil.e("print", "bletoothName=matches" + bleDevice.name)
                protocol = Protocol.THREE
                startPolling = false
            } else if (LeoType.values().find { it -> (deviceF + deviceS) == it.key } == null) {
                // Only characters 3 to 5 are compared with DeviceType4. On a match, startPolling
                // stays at its initial true.
                if (DeviceType4.values().find { it -> deviceS == it.key } != null) {
                    protocol = Protocol.FOUR
                    type = deviceS
                } else if (!bleDevice.name.startsWith("SF49011")) {
                    protocol = Protocol.THREE
                    startPolling = true
                } else {
                    protocol = Protocol.THREE
                    startPolling = false
                }
            } else {
                protocol = Protocol.THREE
                startPolling = false
            }
        } else {
            val deviceName = bleDevice.name
            if (is320(deviceName)) {
                protocol = Protocol.FOUR
            } else {
                startPolling = true
                protocol = Protocol.THREE
            }
        }

        callback(protocol, startPolling, type)
    }

    /*
    * 是否为320 设备
    */
    private fun is320(sn: String): Boolean {
        return when {
            // A 320 is recognised either by a 12-character name starting "S02", or by a
            // 20-character name with "1030" at positions 2 to 5.
            sn.length == 12 && sn.startsWith("S02") -> true
            sn.length == 20 && sn.substring(2, 6) == "1030" -> true
            else -> false
        }
    }

    private fun switchG3WithRetry(maxRetryCount: Int = 2, done: (Boolean) -> Unit) {
        val list = ModBusProtocol().getCode(0x10C4, 0x01, false)
        // With the default of 2, a failing write is retried until the count reaches 0. That gives
        // at most three writes, and done gets the result of the last one.
        if (maxRetryCount > 0) {
            BluetoothSource.getInstance().write(list) {
                if (!it.isSuccess()) {
                    switchG3WithRetry(maxRetryCount - 1, done)
                } else {
                    done(true)
                }
            }
        } else {
            BluetoothSource.getInstance().write(list) {
                done(it.isSuccess())
            }
        }
    }

    /**
    * 蓝牙连接, 需要查询蓝牙设备名称是否为320, 获取设备版本号
    * 如果为320, 且版本不低于 V1.5.4, 需要下发给设备, 告知协议版本为 v3, 且需要依据应答判定设备是否支持 v3 协议
    * */
    internal fun autoSwitchG4ToG3(device: BleDevice?, callback: (available: Boolean, version: String) -> Unit) {
        if (device == null || device.name.isNullOrEmpty() || !is320(device.name)) {
            callback(false, "")
            return
        }

        // BluetoothOrderManager.deviceInfo is replaced with the freshly read list before
        // comCPUVersion is looked up.
        RWFile.readDeviceInfo("87", arrayListOf()) { _, _, infoList ->
            BluetoothOrderManager.deviceInfo.clear()
            BluetoothOrderManager.deviceInfo.addAll(infoList)
            val comCPUVersion = DataConversionManager.getG4DeviceInfo("inv\$comCPUVersion")
            // Only a version of V1.5.4 or newer is asked to switch. Otherwise the callback reports
            // false together with the version that was read.
            if (Util.compareVersionStrings(comCPUVersion, "V1.5.4") >= 0) {
                switchG3WithRetry { isSuccess ->
                    callback(isSuccess, comCPUVersion)
                }
            } else {
                callback(false, comCPUVersion)
            }
        }
    }

    /*
    * 蓝牙连接成功, 需要查询当前连接的设备的类型和协议版本
    * */
    fun deviceConnectSuccess() {
        this.getBluetoothDeviceInfo(bleDevice) { protocol, startPolling, deviceTypeName ->
            if (protocol == Protocol.FOUR) {
                // The name only suggests FOUR, so register 0x4E20 is read to confirm it. A first
                // data value of "0001" keeps FOUR; any other successful reply falls back to THREE.
                val list = ModBusProtocol().getCode(0x4E20, 0x01)
                BluetoothSource.getInstance().write(list) {
                    if (it.isSuccess()) {
                        currProtocol = if (it.data?.get(0) == "0001") Protocol.FOUR else Protocol.THREE
                    } else {
                        // 应答错误的情况, 务必当作支持
                        currProtocol = Protocol.FOUR
                    }

                    LogUtil.e(TAG, "currProtocol=$currProtocol")
                    if (currProtocol == Protocol.FOUR) {
                        // A successful switch on a 320 device overrides the confirmed FOUR with
                        // THREE.
                        autoSwitchG4ToG3(bleDevice) { isSuccess, armVersion ->
                            if (isSuccess) {
                                currProtocol = Protocol.THREE
                            }
                            LogUtil.e(TAG, "after autoSwitchG4ToG3() currProtocol=${currProtocol} " +
                                    "armVersion=$armVersion")
                            // startPolling gates resumeLoop on every path, and only after the
                            // protocol is settled.
                            if (startPolling) {
                                resumeLoop(true)
                            }
                        }
                    } else {
                        if (startPolling) {
                            resumeLoop(true)
                        }
                    }
                }
            } else {
                // Name-based THREE devices skip the register checks entirely.
                if (startPolling) {
                    resumeLoop(true)
                }
            }
        }
    }
}
