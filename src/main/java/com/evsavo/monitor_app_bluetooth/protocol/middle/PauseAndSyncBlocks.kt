/*
 * Reads each given interface block from the device in list order, waiting for one read to finish
 * before starting the next.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.db.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.protocol.BluetoothOrderManager

internal suspend fun pauseAndSyncBlocks(addrBlocks: List<InterfaceBean>) {
    addrBlocks.forEach {
        BluetoothOrderManager.readDataFromDeviceSuspend(it, false)
    }
}
