/*
 * Handles a pairing result and can be passed wherever a (Boolean) -> Unit lambda is expected. On
 * false it only invokes afterNotifyMsg. On true it clears the shared BluetoothSource service and
 * DeviceInfo device, reports state 4 with a pairing-failure message, and cancels every connection
 * through the manager.
 */
package com.evsavo.monitor_app_bluetooth.bridge

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import java.util.TimerTask

class PairResultCallback(private val afterNotifyMsg: () -> TimerTask,
                         private val connectStateCallback: (Int, String) -> Unit,
                         private val bleDevice: BleDevice,
                         private val manager: BluetoothManager
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (!success) {
            afterNotifyMsg.invoke()
        } else {
            //清空BluetoothSource和DeviceInfo的bleDevice对应配置设备类
            BluetoothSource.getInstance().setService(null)
            DeviceInfo.getInstance().setBleDevice(null)
            connectStateCallback.invoke(4,bleDevice.name+"蓝牙配对失败,请重新上电逆变器并设置-蓝牙-配对清除设备配对后重试")
            manager.cancelAllBleConnect()
        }
    }
}
