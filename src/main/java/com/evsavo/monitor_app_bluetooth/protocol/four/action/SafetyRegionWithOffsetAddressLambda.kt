package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.enums.FileType
import com.evsavo.monitor_app_bluetooth.protocol.four.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol

/**
 * Asks for the safety file's info using the read-file function code.
 * OffsetReadCallback receives the result together with this order and callback.
 */
internal class SafetyRegionWithOffsetAddressLambda(
    private val orderBean: InterfaceBean,
    private val callback: Callback
) : (BluetoothOrderManager) -> Unit {

    override fun invoke(orderManager: BluetoothOrderManager) {
        RWFile.getFileInfo(
            ModBusProtocol.funReadFile,
            FileType.safety.name,
            OffsetReadCallback(orderBean, callback)
        )
    }
}
