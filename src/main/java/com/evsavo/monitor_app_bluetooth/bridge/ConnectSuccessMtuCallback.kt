/*
 * Finishes a BLE connection once the MTU has been negotiated. It finds the GATT service whose UUID
 * matches the manager's and stores it in BluetoothSource and DeviceInfo. It then calls notifyMsg
 * and probes whether the device needs bonding. The probe writes four commands and gathers their
 * result codes in one list, and only after all four arrive does it report, bond or wait for a
 * bond-state broadcast. Bonding outcomes come back through pairingReceiver, and connection
 * progress reaches the caller as a numeric state plus a message naming the device.
 */
package com.evsavo.monitor_app_bluetooth.bridge

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleMtuChangedCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.protocol.BlueParams
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class ConnectSuccessMtuCallback(private val connectStateCallback: (Int, String) -> Unit,
                                private val bleDevice: BleDevice?, private val uuid: String,
                                private val manager: BluetoothManager, private val isSelfCallback: (isSelf: Boolean) -> Unit
) : BleMtuChangedCallback() {

    /**
     * On this path state 4 is reported with the device name, and the service lookup and probe in
     * onMtuChanged never run.
     */
    override fun onSetMTUFailure(exception: BleException?) {
        LogUtil.e("BluetoothModule", "MTU设置失败 code=${exception?.code} exception=${exception?.description}")
        connectStateCallback(4, "${bleDevice?.name}MTU设置失败")
    }

    /**
     * Shared by bondWith and the waiting branch of testIfCharsSecured, and pairingReceiver calls
     * whichever lambda was assigned last, so a second pairing started before the first finishes
     * replaces the first caller's callback.
     */
    private var pairingCallback: ((Boolean) -> Unit) = {}

    private val pairingReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val device: BluetoothDevice? = intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            val bondState = intent?.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
            // Broadcasts for other devices are ignored, and uuid is compared with the MAC address
            // here, so it has to hold the address string for any match.
            if (device?.address != uuid) return
            // Only the two final states unregister the receiver. Intermediate states such as
            // BOND_BONDING match neither branch, so the receiver keeps listening.
            when (bondState) {
                BluetoothDevice.BOND_BONDED -> {
                    manager.context.unregisterReceiver(this)
                    pairingCallback(true)
                }
                BluetoothDevice.BOND_NONE -> {
                    manager.context.unregisterReceiver(this)
                    pairingCallback(false)
                }
            }
        }
    }

    fun testIfCharsSecured(device: BluetoothDevice, callback: (isSecured: Boolean) -> Unit) {
        // A synchronized list keeps each add and the size check that follows it on a single shared
        // list across the write callbacks.
        val resultList = Collections.synchronizedList(mutableListOf<Boolean>())
        // 两条指令各写两次，全部返回结果后再判断是否需要配对
        val whenDone = fun(result: ResultBean) {
            when (result.code) {
                10000 -> {
                    resultList.add(element = true)
                }
                else -> {
                    resultList.add(element = false)
                }
            }
            // The size has to equal exactly four, matching the four writes below, and earlier
            // arrivals do nothing. For example, results true, true, false, true fail the all check
            // on the fourth arrival, which calls callback(false).
            when (resultList.size == 2 * 2) {
                true -> {
                    when (resultList.all { it }) {
                        true -> {
                            // Once all four succeed, a dropped connection yields true and a bonded
                            // device yields false. An unbonded device starts bondWith, and the
                            // callback receives the negation of its result.
                            when (BleManager.getInstance().isConnected(device.address)) {
                                true -> {
                                    println("bondState=${device.bondState}")
                                    when (device.bondState) {
                                        BluetoothDevice.BOND_BONDED -> callback(false)
                                        BluetoothDevice.BOND_NONE -> bondWith(device) { isPairing -> callback(!isPairing) }
                                        else -> {
                                            // When bonding is already under way, no new bond is
                                            // requested. The receiver waits for the final state,
                                            // and the callback receives its negation.
                                            val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                                            manager.context.registerReceiver(pairingReceiver, filter)
                                            pairingCallback = { isPairing ->
                                                callback(!isPairing)
                                            }
                                        }
                                    }
                                }
                                else -> callback(true)
                            }
                        }
                        else -> callback(false)
                    }
                }
            }
        }
        // Each round writes the 20000 command and then the "0001" register command, each with a
        // 1000 ms timeout. whenDone counts the results in whatever order they arrive.
        repeat(times = 2) {
            val code = ModBusProtocol().getCode(20000, 1)
            BluetoothSource.getInstance().write(code, timeout = 1000L, callback = whenDone)
            val code2 = ModBusProtocol().getCode("0001", listOf(BlueParams(regAddr = "0001")))
            BluetoothSource.getInstance().write(code2, timeout = 1000L, callback = whenDone)
        }
    }

    @SuppressLint("MissingPermission")
    fun bondWith(device: BluetoothDevice, cb: (isPairing: Boolean) -> Unit) {
        BleManager.getInstance().bluetoothAdapter.apply {
            startDiscovery()
            cancelDiscovery()
        }
        // If createBond returns false, false is reported at once and no receiver is registered. If
        // it returns true, cb waits for the bond-state broadcast.
        when (device.createBond()) {
            false -> cb(false)
            true -> {
                val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                manager.context.registerReceiver(pairingReceiver, filter)
                pairingCallback = cb
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMtuChanged(mtu: Int) {
        // The service UUID is matched case-insensitively. If no service matches, state 4 is
        // reported.
        val service = BleManager.getInstance().getBluetoothGatt(bleDevice)?.services?.find {
            // Comparing both sides in lowercase with Locale.ROOT keeps the match independent of
            // the device locale.
            it.uuid.toString().toLowerCase(Locale.ROOT) == manager.UUID.toLowerCase(Locale.ROOT)
        }
        when (service) {
            null -> {
                connectStateCallback(4, "${bleDevice?.name}蓝牙服务不存在")
            }
            else -> {
                // The matched service and device are stored in the shared singletons before
                // notifyMsg, which takes no service argument.
                BluetoothSource.getInstance().service = service
                DeviceInfo.getInstance().bleDevice = bleDevice
                BluetoothSource.getInstance().notifyMsg { _ ->
                    SecuredCharsCallback(doSthAfter = {
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            // This runs once, 1000 ms after doSthAfter fires. cancel ends the
                            // Timer's thread, then the device is marked connected,
                            // currConnectState becomes 1, state 1 is reported and isSelfCallback
                            // receives true.
                            override fun run() {
                                timer.cancel()
                                DeviceInfo.getInstance().deviceConnectSuccess()
                                LogUtil.i("BluetoothModule", "MTU设置成功， 值为$mtu")
                                manager.currConnectState = 1
                                connectStateCallback(1, "${bleDevice?.name}蓝牙已连接")
                                isSelfCallback(true)
                            }
                        }, /* delay = */ 1000)
                    }, connectStateCallback = connectStateCallback, bleDevice = bleDevice, bluetoothManager = manager).also { callback ->
                        bleDevice!!.device.apply {
                            testIfCharsSecured(device = this, callback = callback)
                        }
                    }
                }
            }
        }
    }
}
