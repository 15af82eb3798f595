package com.evsavo.monitor_app_bluetooth.protocol.action.four

import com.evsavo.monitor_app_bluetooth.enums.FileType
import com.evsavo.monitor_app_bluetooth.protocol.four.TriggerRecorderCallback
import com.evsavo.monitor_app_bluetooth.protocol.four.action.ModbusRequest
import com.evsavo.monitor_app_bluetooth.protocol.four.action.RWFile
import com.evsavo.monitor_app_bluetooth.protocol.four.util.DataFormatUtil
import com.evsavo.monitor_app_bluetooth.protocol.middle.FunInterface
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.BluetoothOrderBuildManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.protocol.pauseLoop
import com.evsavo.monitor_app_bluetooth.protocol.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.toIntSafe
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager as FourDbManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The near-field commands on a G4 inverter (FunG3Impl's sibling): the G4 rows, files and frames
 * protocol/four uses, written as setData writes and read as FunG3Impl reads (not through
 * protocol/four's actions, which start the G4 pages' polling loop when done). Remote debug, which
 * G4 lacks, answers code 22, as FunRequest does for a function the protocol lacks.
 */
object FunG4Impl : FunInterface {

    private fun unsupported(callback: (CallbackBean) -> Unit) = callback(CallbackBean(22, "G4协议不支持"))

    /** A ModBusModule4-style answer (code, msg, data) as a CallbackBean, its JS map as a map. */
    private fun answer(callback: (CallbackBean) -> Unit) = Callback { args ->
        val data = args.getOrNull(2).let { (it as? ReadableMap)?.toHashMap() ?: it }
        callback(CallbackBean((args.getOrNull(0) as? Number)?.toInt() ?: 0, args.getOrNull(1)?.toString(), data))
    }

    /** Writes values to the rows of these keys (ModBusModule4's), as setData writes. */
    private fun write(values: Map<String, Int>, callback: (CallbackBean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val rows = FourDbManager.loadDataByKeys(values.keys.toList()).onEach { it.value = values[it.key].toString() }
            BluetoothOrderBuildManager.writeForBeanList(rows, callback)
        }
    }

    /** RWFile.readHistoryEnergy's frame (the year, then month, day, type and dataType a byte each) and reading. */
    override fun readHistoryEnergy(year: Int, month: Int, day: Int, type: Int, dataType: Int, callback: (CallbackBean) -> Unit) {
        val frame = ModBusProtocol.deviceAddress + ModBusProtocol.funReadEnergy + ParseUtil.decimalToHexString(year).zeroPadding(4) +
            listOf(month, day, type, dataType).joinToString("") { ParseUtil.decimalToHexString(it).zeroPadding(2) }
        pauseLoop {
            BluetoothSource.getInstance().write(frame + CRCUtils.calculateCRC(frame), protocol = Protocol.FOUR) {
                resumeLoop()
                val energy = if (it.isSuccess()) BaseSetting().getHistoryEnergyStatisticsInfo(it.data, true).toArrayList() else null
                callback(CallbackBean(it.code, it.message, energy))
            }
        }
    }

    override fun setIVScanActive(callback: (CallbackBean) -> Unit) = write(mapOf("IVCurveScan_Oneshot" to 1), callback)

    /** The main fault words (Fault1..Fault28). */
    override fun getPCSRealtimeList(callback: (CallbackBean) -> Unit) =
        BluetoothOrderBuildManager.readByKeyList((1..28).map { "Fault$it" }, callback)

    /** Selects the PCU, as ModBusModule4.setPCUQueryControlWord does. */
    override fun getPCURealtimeList(pcuId: Int, callback: (CallbackBean) -> Unit) = write(mapOf("PCU_Inquire" to pcuId), callback)

    /** A page of the event file as RWFile.readHistoryEvent reads it (10 a page, whatever pageSize says). */
    override fun getPCSHistoryEvents(page: Int, pageSize: Int, callback: (CallbackBean) -> Unit) = pauseLoop {
        RWFile.readFile(FileType.event.name, 10, (page - 1) * 10) { bean ->
            resumeLoop()
            GlobalScope.launch(Dispatchers.IO) {
                val events = if (bean.isSuccess()) DataFormatUtil.formatHistoryEventData(bean, "four_mainFault").toArrayList() else null
                callback(CallbackBean(bean.code, bean.message, events))
            }
        }
    }

    override fun remoteDebugTriggerNew(manualTrigger: String?, suspend: String?, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun getRemoteDebugData(readTarget: String, readGroupNum: String, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun getRemoteDebugDataNew(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) = unsupported(callback)

    override fun ivScan(period: Int, ivScanEnable: String, callback: (CallbackBean) -> Unit) =
        write(mapOf("IVCurveScan_Control" to ivScanEnable.toIntSafe(), "IVCurveScan_Period" to period), callback)

    /** The channel selected, then the ivscan file's words (voltage, current pairs). */
    override fun readIvScanData(channel: Int, callback: (CallbackBean) -> Unit) = write(mapOf("IVCurveScan_ReadChannel" to channel)) {
        if (it.code == 0) pauseLoop { readIvScanFile(0, arrayListOf()) { bean -> resumeLoop(); callback(bean) } } else callback(it)
    }

    /** The ivscan file from offset to its end, 60 a read (RWFile.readIvScan's page). */
    private fun readIvScanFile(offset: Int, words: ArrayList<String?>, callback: (CallbackBean) -> Unit): Unit =
        RWFile.readFile(FileType.ivscan.name, 60, offset) {
            if (it.isSuccess() && !it.data.isNullOrEmpty()) {
                words.addAll(it.data!!)
                readIvScanFile(offset + 60, words, callback)
            } else {
                callback(CallbackBean(it.code, it.message, words))
            }
        }

    override fun writeSaftyRuleFile(text: String, callback: (Int) -> Unit) = callback(2)

    override fun firmwareUpdate(
        content: String, type: Int, fileType: Int, requestId: String, nodeId: String,
        timeout: Int, timeOutPeriod: Int, notSubcontract: Boolean
    ) = FirmwareUpdate4().startFirmwareUpdateWithContent(content, type, requestId, nodeId, timeout, timeOutPeriod)

    override fun setFactoryReset(
        clearEnergyHistory: String, clearEventHistory: String, clearSetting: String,
        clearCalibrationFactor: String, clearAll: String, callback: (CallbackBean) -> Unit
    ) = write(
        // As ModBusModule4.setClearBattery: all, else events (bit 2) and energy data (bit 1) in the factory row.
        if (clearAll == "1") mapOf("Clear_Battery_All" to 1)
        else mapOf("Clear_Battery_Event" to ParseUtil.binaryStringToDecimal(clearEventHistory + clearEnergyHistory + "0")),
        callback
    )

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
        BluetoothSource.getInstance().write(frame + CRCUtils.calculateCRC(frame), protocol = Protocol.FOUR) {
            callback(CallbackBean(it.code, it.message))
        }
    }

    /** SFRNFirmwareUpdate's progress query ({key, value: "type-progress"}), whose reading fits the reply. */
    fun queryUsbUpgradeProgress(fileType: String, chipType: String, callback: (CallbackBean) -> Unit) =
        com.evsavo.monitor_app_bluetooth.protocol.four.action.FirmwareUpdate4().getTargetBinUpdateProgress(fileType.toIntOrNull() ?: 0, answer(callback))
}
