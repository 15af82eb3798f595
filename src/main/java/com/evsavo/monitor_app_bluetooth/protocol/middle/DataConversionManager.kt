package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.db.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.db.bean.FunctionAboutBean
import com.evsavo.monitor_app_bluetooth.db.bean.InterfaceBean
import com.evsavo.monitor_app_bluetooth.db.bean.MappingBean
import com.evsavo.monitor_app_bluetooth.protocol.BluetoothOrderManager
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.BluetoothOrderBuildManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.FunRequest
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.FunctionConversionFactory
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.RequestBody
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.ResponseBody
import com.evsavo.monitor_app_bluetooth.protocol.pauseAndResume
import com.evsavo.monitor_app_bluetooth.protocol.pauseLoop
import com.evsavo.monitor_app_bluetooth.protocol.resumeLoop
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.sendEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The near-field command layer's entry point: a command from JS, by its function name, to the
 * handler that does it; the answer goes back as the "nativeResponse" event of topic "command".
 */
object DataConversionManager {

    const val TAG = "DataConversionManager"

    /** Code of the answer to a function name this channel does not handle (as FunRequest answers a function the protocol lacks). */
    const val CODE_UNSUPPORTED = 22

    /** The serial number's registers, read in two frames: G3 and G4. */
    private val SN_G3 = intArrayOf(0x0445, 5, 0x044A, 5)
    private val SN_G4 = intArrayOf(0x0400, 5, 0x0405, 5)

    fun isG4(): Boolean = DeviceInfo.getInstance().currProtocol == Protocol.FOUR

    fun isG3(): Boolean = DeviceInfo.getInstance().currProtocol == Protocol.THREE

    /**
     * A value of the G4 device information the polling loop read (BluetoothOrderManager.deviceInfo),
     * "" when no entry holds key.
     */
    fun getG4DeviceInfo(key: String): String =
        BluetoothOrderManager.deviceInfo.firstNotNullOfOrNull { it[key] }?.toString() ?: ""

    fun command(requestBody: RequestBody, callback: ((ResponseBody) -> Unit)? = null) {
        LogUtil.i(TAG, "command $requestBody")
        val responseBody = ResponseBody(requestBody.requestId, requestBody.nodeId, requestBody.functionName)
        val done = callback ?: {}
        val params = requestBody.params
        val answer: (CallbackBean) -> Unit = HandleResultCallback(responseBody, done)
        when (requestBody.functionName) {
            FunctionName.readData -> readData(requestBody.isRealTime == "1", params, readDataCallback(responseBody, done))
            FunctionName.setData -> GlobalScope.launch(Dispatchers.IO) {
                val beans = getInfoListFromMappingList(DbManager.queryMappingTable(params.keys.toList()))
                beans.forEach { it.value = params[it.key] }
                BluetoothOrderBuildManager.writeForBeanList(beans, WriteThenReadCallback(requestBody, responseBody, done))
            }
            FunctionName.customCommand -> BluetoothSource.getInstance().write(
                params["content"] ?: "", isCustomCommand = true, protocol = DeviceInfo.getInstance().currProtocol
            ) { answer(CallbackBean(it.code, it.message, it.responseStr)) }
            FunctionName.readEvents -> FunctionConversionFactory.readEvents(requestBody.nodeId, params, answer)
            FunctionName.readHistoryEvents -> FunctionConversionFactory.readHistoryEvents(requestBody.nodeId, params, answer)
            FunctionName.readHistoryEnergy -> FunctionConversionFactory.readHistoryEnergy(params, answer)
            FunctionName.loadStatus -> BluetoothOrderManager.loadStatus(answer)
            FunctionName.updateSnNum -> FunRequest.updateSnNum(params["sn"] ?: "", answer)
            FunctionName.readAllSafety -> GlobalScope.launch(Dispatchers.IO) {
                readAllSafety(requestBody.isRealTime == "1", readDataCallback(responseBody, done))
            }
            FunctionName.factoryReset -> FunctionConversionFactory.factoryReset(params, answer)
            FunctionName.ivScan -> FunctionConversionFactory.ivScan(params, answer)
            FunctionName.readIvScanData -> FunctionConversionFactory.readIvScanData(params, answer)
            FunctionName.ivScanStart -> FunRequest.ivScanStart(params, answer)
            FunctionName.ivScanSetEnableAndPeriod -> FunRequest.ivScanSetEnableAndPeriod(params, answer)
            FunctionName.ivScanReadEnableAndPeriod -> FunRequest.ivScanReadEnableAndPeriod(params, answer)
            FunctionName.ivScanSetChannelAndRead -> FunRequest.ivScanSetChannelAndRead(params, answer)
            FunctionName.setBatteryConfig -> GlobalScope.launch(Dispatchers.IO) { setBatteryConfigAsync(params, answer) }
            FunctionName.italayAutoTest -> FunctionConversionFactory.italayAutoTest(params, answer)
            FunctionName.italayAutoTestResult -> FunctionConversionFactory.italayAutoTestResult(answer)
            FunctionName.remoteDebug -> FunctionConversionFactory.remoteDebug(params, answer)
            FunctionName.remoteDebug_Result -> FunctionConversionFactory.remoteDebugNew(params, answer)
            FunctionName.remoteDebug_Trigger, FunctionName.remoteDebug_HangUp ->
                FunctionConversionFactory.remoteDebugTriggerNew(params, answer)
            FunctionName.remoteDebugTrigger -> FunctionConversionFactory.remoteDebugTrigger(params, answer)
            FunctionName.remoteDebugTarget -> FunctionConversionFactory.remoteDebugTarget(answer)
            FunctionName.readRemoteDebugConfig -> FunctionConversionFactory.readRemoteDebugConfig(answer)
            FunctionName.setRemoteDebugConfig -> FunctionConversionFactory.setRemoteDebugConfig(params, answer)
            FunctionName.exportFaultRecordToUsb -> FunctionConversionFactory.exportFaultRecordToUsb(params, answer)
            FunctionName.exportFileToUsb -> FunctionConversionFactory.exportFileToUsb(params, answer)
            FunctionName.exportSafetyTxtFile -> FunctionConversionFactory.exportSafetyTxtFile(answer)
            FunctionName.startUsbUpgrade -> FunctionConversionFactory.startUsbUpgrade(answer)
            FunctionName.queryUsbUpgradeProgress -> FunctionConversionFactory.queryUsbUpgradeProgress(params, answer)
            FunctionName.startUsbUpgradeG3 -> FunctionConversionFactory.startUsbUpgradeG3(params, answer)
            FunctionName.queryUsbUpgradeProgressG3 -> FunctionConversionFactory.queryUsbUpgradeProgressG3(params, answer)
            // No handler exists for these (nor for any other name): the channel answers that it does not support them.
            else -> answer(CallbackBean(CODE_UNSUPPORTED, "不支持的functionName: ${requestBody.functionName}"))
        }
    }

    /** Copies the step's code, message and data into the response, hands it on and sends it to JS. */
    fun handleResult(responseBody: ResponseBody, callbackBean: CallbackBean, callback: (ResponseBody) -> Unit) {
        responseBody.code = callbackBean.code
        responseBody.msg = callbackBean.msg
        responseBody.data = callbackBean.data
        callback(responseBody)
        sendEvent(EVENT_NAME, mapOf("topicName" to TOPIC_NAME_COMMAND, "payload" to responseBody.toDataMap()))
    }

    fun fileTransfer(map: Map<String, Any?>, callback: (Map<String, Any>) -> Unit) =
        FunctionConversionFactory.startFirmwareUpdate(map, callback)

    fun transferG3Sgp(map: Map<String, Any?>) = FunctionConversionFactory.startTransferFileForSGP(map)

    /** The serial number as the device holds it now: {SnNum}. */
    fun queryRealSnNum(callback: (ResponseBody) -> Unit) {
        val sn = if (isG4()) SN_G4 else SN_G3
        val protocol = ModBusProtocol()
        pauseLoop {
            BluetoothSource.getInstance().write(
                protocol.getCode(sn[0], sn[1]),
                callback = realSnNumCallback(protocol.getCode(sn[2], sn[3]), HashMap(), { bean ->
                    resumeLoop()
                    callback(ResponseBody(code = bean.code, msg = bean.msg, data = bean.data))
                }, StringBuilder(), StringBuilder())
            )
        }
    }

    /** Reads the values of params' keys (from the device first when isRealTime) into a map by key. */
    fun readData(isRealTime: Boolean, params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                readDataFromParams(params, isRealTime, callback)
            } catch (e: Exception) {
                LogUtil.e(TAG, "readData: $e")
                callback(CallbackBean(255, e.message))
            }
        }
    }

    /** Reads again, loop paused, the polled blocks that hold these addresses, lowest level first. */
    suspend fun pauseAndSync(addresses: Set<Int>) {
        if (addresses.isEmpty()) return
        val blocks = DbManager.getAllInterface(DeviceInfo.getInstance().currProtocol).filter { block ->
            val start = block.startAddress ?: return@filter false
            addresses.any { it >= start && it < start + (block.registerCount ?: 0) }
        }.sortedWith(PauseAndSyncLevelComparator1<InterfaceBean>())
        pauseAndResume { pauseAndSyncBlocks(blocks) }
    }

    /** The stored row of each mapping's address ("N", or "N_k": the row at N, bit k), keyed by the mapping's key. */
    suspend fun getInfoListFromMappingList(mappingList: List<MappingBean>): List<BaseInfoBean> {
        val protocol = DeviceInfo.getInstance().currProtocol
        return mappingList.mapNotNull { mapping ->
            val address = mappingAddress(mapping)?.substringBefore("_")?.toIntOrNull() ?: return@mapNotNull null
            DbManager.loadDataByStartAddress(address, address, protocol).firstOrNull()?.also { it.key = mapping.monitorKey }
        }
    }

    /** Hex to display values (by data type and accuracy), as the G4 pages show them. */
    suspend fun formatData(infoList: List<BaseInfoBean>): List<BaseInfoBean> {
        ParseData.formatData(infoList)
        return infoList
    }

    /** The mapping's address on the connected protocol. */
    private fun mappingAddress(mapping: MappingBean) = if (isG4()) mapping.fourStartAddress else mapping.threeStartAddress

    /** Each key's value; a bit field (mapping address N_k) gets bit k of its word. */
    fun handleDataToGroup(list: List<BaseInfoBean>, mappingList: List<MappingBean>): Map<String, String?> =
        list.associate { bean ->
            val bit = mappingList.firstOrNull { it.monitorKey == bean.key }?.let(::mappingAddress)?.substringAfter("_", "")?.toIntOrNull()
            (bean.key ?: "") to (bit?.let { (ParseUtil.hexStringToDecimal(bean.value) shr it and 1).toString() } ?: bean.value)
        }

    /** One entry per key asked for; a key with no value for this protocol gets "". */
    fun conversionToResponseBody(all: Map<String, String?>, params: HashMap<String, String>): HashMap<String, String> =
        HashMap(params.keys.associateWith { all[it] ?: "" })

    fun handSpecialFields(result: HashMap<String, String>): Any = result

    /** Puts the values params gives (by key) into the beans of the function's rows. */
    fun handleInfoBeanWithParams(infoBeans: List<BaseInfoBean>, about: List<FunctionAboutBean>, params: HashMap<String, String>) {
        infoBeans.forEach { bean -> params[bean.key]?.let { bean.value = it } }
    }

    /** How many battery registers a setBatteryConfig writes: those up to the last key params gives. */
    fun getBatteryParamsCount(params: HashMap<String, String>): Int = params.size
}

internal fun readDataCallback(responseBody: ResponseBody, callback: (ResponseBody) -> Unit): (CallbackBean) -> Unit =
    { DataConversionManager.handleResult(responseBody, it, callback) }
