/*
 * Runs after a failed connection attempt and decides between three outcomes, based on the GATT
 * status and manager.reConnectCount: unbond and reconnect, plain retry, or report failure. As a
 * TimerTask, run executes on a timer thread, so reconnects are relaunched on the Main dispatcher.
 */
package com.evsavo.monitor_app_bluetooth.bridge

import android.bluetooth.BluetoothDevice
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.fastble.exception.ConnectException
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ConnectFailTask(private val exception: BleException,
                      private val manager: BluetoothManager,
                      private val bleDevice: BleDevice?,
                      private val outer: ConnectAttempt,
                      private val connectStateCallback: (Int, String) -> Unit,
                      private val uuid: String,
                      private val isSelfCallback: (Boolean) -> Unit
) : TimerTask() {

    /**
     * Status 19 gets one retry (count must be below 1) and only for a bonded device; the !! makes
     * a null bleDevice throw there. Status 133 allows five retries: counts 0 through 4 pass, and a
     * failure seen with count 5 falls through to the timeout message.
     */
    override fun run() {
        //判断错误类型，进行相关的操作
        if (exception is ConnectException
            && (exception as ConnectException).gattStatus == 19
            && manager.reConnectCount < 1
            && bleDevice!!.device.bondState == BluetoothDevice.BOND_BONDED) {
            //这里获取到的bondState应该是BluetoothDevice.BOND_BONDED
            val device = bleDevice.device
            outer.tryConnectAndUnbondDevice(device){success ->
                System.out.println(success)
                if (success) {
                    // The count is raised before relaunching, so a second status-19 failure fails
                    // the < 1 test and ends in the else branch.
                    manager.reConnectCount += 1
                    GlobalScope.launch(Dispatchers.Main) {
                        manager.connectBleWithUUIDString(uuid,connectStateCallback,isSelfCallback)
                    }
                }else {
                    // State 4 is reported with the device name prefixed to the message, both here
                    // and in the other failure paths.
                    connectStateCallback.invoke(4,bleDevice?.name+"请手动在系统蓝牙设置中Unpair设备后再重试")
                }
            }

        }else if (exception is ConnectException
            && (exception as ConnectException).gattStatus == 133
            && manager.reConnectCount < 5) {
            manager.reConnectCount += 1
            GlobalScope.launch(Dispatchers.Main) {
                manager.connectBleWithUUIDString(uuid,connectStateCallback,isSelfCallback)
            }
        }else {
            //蓝牙连接超时
            connectStateCallback.invoke(4,bleDevice?.name+"蓝牙连接超时,请重新尝试")

        }

    }
}
