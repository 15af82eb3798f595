package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Callback
import com.evsavo.monitor_app_bluetooth.enums.FileType
import com.evsavo.monitor_app_bluetooth.protocol.four.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol

/**
 * Function object that starts the safety-file info request for a write; SafetyRegionListCallback
 * receives the callback and list.
 */
internal class SafetyRuleWriteRegionListLambda(
  private val callback: Callback,
  private val infoList: List<BaseInfoBean>,
) : ((BluetoothOrderManager) -> Unit) {
  /**
   * The request goes through RWFile, with the write function code and the enum constant name as
   * file type.
   */
  override fun invoke(it: BluetoothOrderManager) {
    RWFile.getFileInfo(
      ModBusProtocol.funWriteFile, FileType.safety.name,
      SafetyRegionListCallback(callback, infoList)
    )
  }
}
