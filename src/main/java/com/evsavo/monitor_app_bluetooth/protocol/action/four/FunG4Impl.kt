package com.evsavo.monitor_app_bluetooth.protocol.action.four

import com.evsavo.monitor_app_bluetooth.protocol.four.TriggerRecorderCallback
import com.evsavo.monitor_app_bluetooth.protocol.four.action.ModbusRequest
import com.evsavo.monitor_app_bluetooth.protocol.middle.FunInterface
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.BluetoothOrderBuildManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.facebook.react.bridge.Callback

/**
 * The near-field commands on a G4 inverter (FunG3Impl's sibling): the G4 registers and frames
 * protocol/four uses. What G4 has no register or file for answers code 22, as FunRequest does for
 * a function the protocol lacks.
 */
object FunG4Impl : FunInterface {

    private fun unsupported(callback: (CallbackBean) -> Unit) = callback(CallbackBean(22, "G4协议不支持"))

    /** A ModBusModule4-style answer (code, msg, data) as a CallbackBean. */
    private fun answer(callback: (CallbackBean) -> Unit) = Callback { args ->
        callback(CallbackBean((args.getOrNull(0) as? Number)?.toInt() ?: 0, args.getOrNull(1)?.toString(), args.getOrNull(2)))
    }

    override fun readHistoryEnergy(year: Int, month: Int, day: Int, type: Int, dataType: Int, callback: (CallbackBean) -> Unit) =
        unsupported(callback)

    override fun setIVScanActive(callback: (CallbackBean) -> Unit) = unsupported(callback)

    /** The main fault words (Fault1..Fault28). */
    override fun getPCSRealtimeList(callback: (CallbackBean) -> Unit) =
        BluetoothOrderBuildManager.readByKeyList((1..28).map { "Fault$it" }, callback)

    override fun getPCURealtimeList(pcuId: Int, callback: (CallbackBean) -> Unit) = callback(CallbackBean())

    override fun getPCSHistoryEvents(page: Int, pageSize: Int, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun remoteDebugTriggerNew(manualTrigger: String?, suspend: String?, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun getRemoteDebugData(readTarget: String, readGroupNum: String, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun getRemoteDebugDataNew(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun ivScan(period: Int, ivScanEnable: String, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun readIvScanData(channel: Int, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun writeSaftyRuleFile(text: String, callback: (Int) -> Unit) = callback(2)

    override fun firmwareUpdate(
        content: String, type: Int, fileType: Int, requestId: String, nodeId: String,
        timeout: Int, timeOutPeriod: Int, notSubcontract: Boolean
    ) = FirmwareUpdate4().startFirmwareUpdateWithContent(content, type, requestId, nodeId, timeout, timeOutPeriod)

    override fun setFactoryReset(
        clearEnergyHistory: String, clearEventHistory: String, clearSetting: String,
        clearCalibrationFactor: String, clearAll: String, callback: (CallbackBean) -> Unit
    ) = unsupported(callback)

    override fun remoteDebugTarget(callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun remoteDebugTrigger(manualTrigger: String?, suspend: String?, callback: (CallbackBean) -> Unit) = unsupported(callback)

    /** Starts the fault recorder: "0001" to 42202, as ModBusModule4 does (TriggerRecorderCallback's answers). */
    fun triggerRecorder(callback: (CallbackBean) -> Unit) =
        ModbusRequest.writeInfo(42202, 1, "0001", TriggerRecorderCallback(answer(callback)))

    /** The recorder's state: the high byte of 42202. */
    fun getRecorderReadResult(callback: (CallbackBean) -> Unit) {
        BluetoothSource.getInstance().write(ModBusProtocol().getCode(42202, 1), protocol = Protocol.FOUR) {
            callback(CallbackBean(it.code, it.message, it.data?.getOrNull(0)?.hexHigh()))
        }
    }

    /** The firmware-update function frame with sub-code 01: upgrade from the USB stick. */
    fun startUsbUpgrade(callback: (CallbackBean) -> Unit) {
        val frame = ModBusProtocol.deviceAddress + ModBusProtocol.funFrameworkUpdate + "01"
        BluetoothSource.getInstance().write(frame + com.evsavo.monitor_app_bluetooth.utils.CRCUtils.calculateCRC(frame), protocol = Protocol.FOUR) {
            callback(CallbackBean(it.code, it.message))
        }
    }

    fun queryUsbUpgradeProgress(fileType: String, chipType: String, callback: (CallbackBean) -> Unit) =
        FirmwareUpdate4().getTargetBinUpdateProgress(fileType.toIntOrNull() ?: 0, callback)
}
