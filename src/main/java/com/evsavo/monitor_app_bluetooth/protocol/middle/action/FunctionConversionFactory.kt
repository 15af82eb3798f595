/*
 * Turns string-keyed request maps into inverter commands. Most calls pass parsed values to
 * FunRequest and relay its CallbackBean replies. G3-only or G4-only features are refused by
 * checking DeviceInfo's current protocol before anything is sent. File upgrades follow a fixed
 * order: acknowledge the request, check the shared isUpgrading flag, load the file, then choose
 * firmware or safety-rule handling by the path's suffix, reporting progress through
 * sendFileTransferStatusMsg. Node ids are split by parseNodeId into a module type and indices,
 * which drive event reads and module selection; a selection can be followed by reading each of
 * that module's register blocks back into the database, one block per Bluetooth reply. Event
 * replies are reshaped on IO coroutines into maps keyed by Unix seconds, so those callbacks may
 * run off the calling thread.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle.action

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.FileType
import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.db.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.db.bean.GroupInterfaceBean
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.action.three.SAFETY_WRITTEN
import com.evsavo.monitor_app_bluetooth.protocol.action.three.SaftyRule
import com.evsavo.monitor_app_bluetooth.protocol.action.three.TransferFile
import com.evsavo.monitor_app_bluetooth.protocol.middle.DataConversionManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.sendFileTransferStatusMsg
import com.evsavo.monitor_app_bluetooth.protocol.pauseAndResume
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.FileUtil
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.Util
import com.evsavo.monitor_app_bluetooth.utils.optBoolean
import com.evsavo.monitor_app_bluetooth.utils.optInt
import com.evsavo.monitor_app_bluetooth.utils.optString
import com.evsavo.monitor_app_bluetooth.utils.toIntSafe
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

import java.util.Calendar
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Apart from isUpgrading, the object keeps no state between calls.
 */
object FunctionConversionFactory {

    /**
     * Log tag used by the event formatters and the new remote debug trigger.
     */
    const val TAG = "FunctionConversionFactory"
    //当前是否在升级中（一次仅限一个）收到其他升级指令需要拒绝
    var isUpgrading = false

    //是否是g4
    private fun isG4() = DeviceInfo.getInstance().currProtocol == Protocol.FOUR

    //是否是g3
    private fun isG3() = DeviceInfo.getInstance().currProtocol == Protocol.THREE


//更新快速扫描参数并使能
    fun ivScan(
        params: HashMap<String, String>,
        callback: (CallbackBean) -> Unit
    ) {
        val ivScanPeriod = params["ivScanPeriod"]
        val ivScanEnable = params["ivScanEnable"]
        val forceScan = params["forceScan"]
        // Without both settings the scan can only be started, not configured. A forceScan key with
        // any value, even "0", starts it directly; otherwise error 255 is returned.
        if (ivScanPeriod.isNullOrEmpty() || ivScanEnable.isNullOrEmpty()){
            if (forceScan != null){
                FunRequest.setIVScanActive(callback)
            }else{
                callback.invoke(CallbackBean(255, "缺少参数ivscanPeriod或ivScanEnable"))
            }
        }else{
            // The period is divided by 60 with integer division before it is written, so "300"
            // becomes 5 and "90" becomes 1. After a successful write the scan is also started only
            // when forceScan is exactly "1".
            FunRequest.ivScan(ivScanPeriod.toIntSafe() / 60, ivScanEnable, ivScanCallback(forceScan, callback))
        }
    }

    //读取快速扫描通道并获取通道数据
    fun readIvScanData(
        params: HashMap<String, String>,
        callback: (CallbackBean) -> Unit
    ) {
        val ivScanChannel = params["ivScanChannel"]
        // An absent or empty channel is rejected with 255 before anything is sent.
        if (ivScanChannel.isNullOrEmpty()) {
            callback.invoke(CallbackBean(255, "缺少参数ivScanChannel"))
            return
        }
        // The channel text goes through toIntSafe, and FunRequest answers the caller's callback
        // directly.
        FunRequest.readIvScanData(ivScanChannel.toIntSafe(), callback)
    }

    fun factoryReset(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        // Each absent flag defaults to "0" and stays a string. A request with none of these keys
        // still calls setFactoryReset, with all five flags at "0".
        val clearEnergyHistory = params["clearEnergyHistory"] ?: "0"
        val clearEventHistory = params["clearEventHistory"] ?: "0"
        val clearSetting = params["clearSetting"] ?: "0"
        val clearCalibrationFactor = params["clearCalibrationFactor"] ?: "0"
        val clearAll = params["clearAll"] ?: "0"
        FunRequest.setFactoryReset(
            clearEnergyHistory,
            clearEventHistory,
            clearSetting,
            clearCalibrationFactor,
            clearAll,
            callback
        )
    }

    fun readHistoryEnergy(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        // type and dataType default to "1". The date must be in yyyy-MM-dd form for
        // Util.timeToDate, and the literal here is used when the key is missing.
        val type = params["type"] ?: "1"
        val date = params["date"] ?: "2000-01-01"
        val calendar = Util.timeToDate(date, "yyyy-MM-dd")
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so January is sent as 1.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dataType = params["dataType"] ?: "1"
        FunRequest.readHistoryEnergy(year, month, day, type.toIntSafe(), dataType.toIntSafe(), callback)
    }


    /**
     * The callback receives only the acknowledgement map. All later progress, including conflicts
     * and verification failures, goes out through sendFileTransferStatusMsg with the same
     * requestId and nodeId.
     */
    fun startFirmwareUpdate(map: Map<String, Any?>, callback: (Map<String, Any>) -> Unit) {
        //解析
        val requestId = map.optString( "requestId")
        val nodeId = map.optString( "nodeId")
        val fileUrl = map.optString( "fileUrl")
        val firmRole = map.optInt( "firmRole")
        val fileType = map.optInt("fileType")
        //超时时间
        var timeOutPeriod = map.optInt( "timeOutPeriod")
        val notSubcontract = map.optBoolean("notSubcontract")
        var timeout = map.optInt("timeout")

        // A zero timeOutPeriod becomes 180 and a zero timeout becomes 0x708 (1800), so neither
        // reaches firmwareUpdate as zero.
        if (timeOutPeriod == 0) {
            timeOutPeriod = 180
        }
        if (timeout == 0) {
            timeout = 0x708
        }
        //先回一次，代表收到升级指令
        val returnValue = HashMap<String, Any>()
        returnValue["requestId"] = requestId
        returnValue["nodeId"] = nodeId
        returnValue["result"] = 1

        // The acknowledgement with result 1 is sent before the busy check and the file load. A
        // request that later conflicts or fails has therefore still been acknowledged once.
        callback.invoke(returnValue)

        //是否已经在升级中
        if (isUpgrading) {
            // A conflicting request only reports taskConflict; the running upgrade's flag and
            // transfer are left untouched.
            sendFileTransferStatusMsg(requestId, nodeId, 2, "taskConflict", 0, "isUpgrading")
            return
        }
        // commandSend with 100 is reported only after the busy check passes.
        sendFileTransferStatusMsg(requestId, nodeId, 0, "commandSend", 100)

        //根据不同url去不同方法
        val content = getContentByPath(fileUrl)
        // The file is read before this check. An empty path, or a file that yields no content,
        // ends the request with firmwareVerifyFailed and leaves isUpgrading unchanged.
        if (fileUrl.isNullOrEmpty() || content.isNullOrEmpty()) {
            sendFileTransferStatusMsg(requestId, nodeId, 2, "firmwareVerifyFailed",
                msg = "url or content isNullOrEmpty")
            return
        }
        // Only the two firmware suffixes count as firmware. Every other path, whatever its
        // extension, is imported as a safety-rule file.
        when (getFileTypeByPath(fileUrl)) {
            //根据文件后缀判断
            FileType.safety -> importSafetyRule(content,requestId,nodeId)
            FileType.G4_Firmware -> {
                // The flag is raised before firmwareUpdate is called. The safety branch never
                // raises it, so a safety import is refused while firmware is upgrading but does
                // not itself block later requests.
                isUpgrading = true
                // The G4_Firmware (.sofar) suffix passes 2 as the third argument and firmware (.bin) passes
                // 1. Both contents are read as hex by getContentByPath.
                FunRequest.firmwareUpdate(
                    content,
                    firmRole,
                    2,
                    requestId,
                    nodeId,
                    timeout,
                    timeOutPeriod,
                    notSubcontract
                )
            }
            FileType.firmware -> {
                isUpgrading = true
                // Same call as the G4 branch except for the third argument.
                FunRequest.firmwareUpdate(
                    content,
                    firmRole,
                    1,
                    requestId,
                    nodeId,
                    timeout,
                    timeOutPeriod,
                    notSubcontract
                )
            }
            else -> {}
        }
    }

    /**
     * Unlike startFirmwareUpdate, this sends no acknowledgement, ignores isUpgrading and does not
     * check for empty content. Whatever getContentByPath returns goes straight to TransferFile
     * together with the three flags.
     */
    fun startTransferFileForSGP(map: Map<String, Any?>) {
        val requestId = map.optString( "requestId")
        val nodeId = map.optString( "nodeId")
        //文件路径
        val fileUrl = map.optString( "fileUrl")
        val immediately = map.optBoolean("immediately")
        val notSubcontract =map.optBoolean("notSubcontract")
        val notUseSigFileSize =  map.optBoolean("notUseSigFileSize")

        //传输文件
        val content = getContentByPath(fileUrl)
        TransferFile.transferFileForSGP(
            content,
            requestId,
            nodeId,
            immediately,
            notSubcontract,
            notUseSigFileSize
        )
    }

    /**
     * 导入安规文件
     */
    private fun importSafetyRule(content: String,requestId: String,nodeId: String) {
        FunRequest.writeSaftyRuleFile(content,importSafetyRuleCallback(requestId,nodeId))
    }


    /**
     * Both firmware suffixes are read through getHexFromFile and anything else as text. This keeps
     * the content format in step with the type that getFileTypeByPath picks for the same path.
     */
    private fun getContentByPath(filePath: String): String {
        return if (filePath.endsWith(FileType.firmware.suffix) || filePath.endsWith(FileType.G4_Firmware.suffix)) {
            FileUtil.getHexFromFile(filePath)
        } else {
            FileUtil.getContentFromFile(filePath)
        }
    }

    /**
     * The firmware suffix is tested first; a path matching neither suffix falls through to safety.
     */
    private fun getFileTypeByPath(filePath: String): FileType {
        return when {
            filePath.endsWith(FileType.firmware.suffix) -> FileType.firmware
            filePath.endsWith(FileType.G4_Firmware.suffix) -> FileType.G4_Firmware
            else -> FileType.safety
        }
    }

    /**
     * The caller's callback fires only for types that map to a FunRequest read. BMS and BATP do
     * nothing here, and parseNodeId never calls back for BATP or unknown types.
     */
    fun readEvents(nodeId: String, params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        // A readEventName of "1" appends each event's name to its code; any other value leaves the
        // codes bare.
        val readEventName = params["readEventName"] ?: "0"
       parseNodeId(nodeId){type,params1,params2 ->
            val dataCallback = fun(result: CallbackBean) {
                handEventData(result, type, readEventName, callback)
            }

            when (type) {
                "TERMINAL" -> FunRequest.getTerminalRealtimeList(dataCallback)
                "ST" -> FunRequest.getStatusRealtimeList(dataCallback)
                "BAT" -> FunRequest.getBATRealtimeList(dataCallback)
                "BDU" -> FunRequest.getBDURealtimeList(params1, dataCallback)
                "BMS" -> {}
                "PCS" -> FunRequest.getPCSRealtimeList(dataCallback)
                "PCU" -> FunRequest.getPCURealtimeList(params1, dataCallback)
                "BATP" -> {}
                "DCDC" -> FunRequest.getDCDCRealtimeList(dataCallback)
            }
        }
    }

    /**
     * 处理事件处理
     */
    private fun handEventData(
        result: CallbackBean,
        type: String,
        readEventName: String,
        callback: (CallbackBean) -> Unit
    ) {
        // Formatting runs on an IO coroutine, so the callback is invoked on a background thread
        // rather than the one that delivered the reply.
        GlobalScope.launch(Dispatchers.IO) {
            LogUtil.e(TAG, "resutl=$result")
            val datas = HashMap<String, String>()
            // Only event_id and event_name are read from each entry, so all events share one key:
            // the processing time in Unix seconds.
            val timeStamp = (System.currentTimeMillis() / 1000).toString()
            // On a non-zero code the map stays empty, while the code and message are still passed
            // on.
            if (result.code == 0) {
                result.data?.let {
                    val eventBeans = it as List<Map<String, Any>>
                    val eventSize = eventBeans.size
                    for (i in 0 until eventSize) {
                        val id = eventBeans[i].optInt("event_id")
                        val eventName = eventBeans[i].optString("event_name")
                        // A comma goes before every entry after the first. The key already exists
                        // by then because entry 0 wrote it, so the value ends up as G3_PCS_ plus
                        // each padded id, joined by single commas.
                        if (i != 0) {
                            datas[timeStamp] += ","
                        }
                        // The prefix is G3 when the protocol is THREE and G4 for any other
                        // protocol.
                        var showMsg = if (isG3()) {
                            "G3_${type}_${id.zeroPadding(3)}"
                        } else {
                            "G4_${type}_${id.zeroPadding(3)}"
                        }
                        if (readEventName == "1") {
                            showMsg += "(${eventName})"
                        }
                        datas[timeStamp] = (datas[timeStamp] ?: "") + showMsg
                    }
                }
            }
            // The reply's code and message are kept; only the data is replaced by the formatted
            // map.
            callback.invoke(CallbackBean(result.code, result.msg, datas))
        }
    }

    /**
     * With needNotify at its default of false, only the module selection is done. With true, a
     * successful selection is followed by re-reading the module's register blocks into the
     * database.
     */
    fun handNodeIdFlow(nodeId: String,needNotify: Boolean = false, callback: (CallbackBean) -> Unit) {
        parseNodeId(nodeId,handNodeIdFlowCallback(needNotify, callback))

    }

    private fun parseNodeId(nodeId: String,callback: (type: String, param: Int, param2: Int) -> Unit) {
        // Splits on "_" and takes the second piece as the module type; the first piece is ignored.
        val params = nodeId.split("_")
        // A nodeId without an underscore is treated as PCS. For example, "x_BDU_2" gives BDU with
        // param1 2, and "x_BMS" gives BMS with both params defaulting to 1.
        val type = if(params.size <=1) "PCS" else params[1]
        var param1 = 0
        var param2 = 0
        // BATP and any unlisted type return without invoking the callback, so a caller waiting on
        // it gets no answer.
        when (type) {
            "TERMINAL", "ST", "BAT", "PCS"-> {
                callback.invoke(type,param1,param2)
            }
            "BMS" -> {
                // Missing indices default to 1; present ones go through toIntSafe.
                param1 = if(params.size >2) params[2].toIntSafe() else 1
                param2 = if(params.size >3) params[3].toIntSafe() else 1
                callback.invoke(type,param1,param2)
            }
            "BDU","PCU","DCDC" -> {
                // Only one index is used; param2 stays 0.
                param1 = if(params.size >2) params[2].toIntSafe() else 1
                callback.invoke(type,param1,param2)
            }
            "BATP" ->{
            }
            else -> {
            }
        }
    }

    /**
     * 设置模块id
     *
     *type:模块类型
     */
    private fun setModeId(type: String, param1: Int, param2: Int, finish: (CallbackBean) -> Unit) {
        // Each module type writes its index into a single register (count 1 in getCode). The
        // register address differs between G3 and G4.
        val code = when (type) {
            "BDU" -> {
                if (isG3()) {
                    // The index is converted to hex text and passed through zeroPadding(4) to form
                    // the register value.
                    ModBusProtocol().getCode(0x60aa, 1, ParseUtil.decimalToHexString(param1).zeroPadding(4))
                } else {
                    ModBusProtocol().getCode(0xbd10, 1, ParseUtil.decimalToHexString(param1).zeroPadding(4))
                }
            }
            "BMS" -> {
                if (isG3()) {
                    // BMS packs both indices into the one register: a leading "0", then param1 in
                    // hex, then param2 in hex through zeroPadding(2).
                    ModBusProtocol().getCode(0x9020, 1, "0${ParseUtil.decimalToHexString(param1)}${ParseUtil.decimalToHexString(param2).zeroPadding(2)}")
                } else {
                    ModBusProtocol().getCode(0xb220, 1, "0${ParseUtil.decimalToHexString(param1)}${ParseUtil.decimalToHexString(param2).zeroPadding(2)}")
                }
            }
            "PCU" -> {
                if (isG3()) {
                    ModBusProtocol().getCode(0x6044, 1, ParseUtil.decimalToHexString(param1).zeroPadding(4))
                } else {
                    ModBusProtocol().getCode(0xb928, 1, ParseUtil.decimalToHexString(param1).zeroPadding(4))
                }
            }
            "DCDC" -> {
                if (isG3()) {
                    ModBusProtocol().getCode(0x5145, 1, ParseUtil.decimalToHexString(param1).zeroPadding(4))
                } else {
                    ModBusProtocol().getCode(0xa9ba, 1, ParseUtil.decimalToHexString(param1).zeroPadding(4))
                }
            }
            "BAT", "PCS", "BATP" -> {
                // BAT, PCS and BATP need no selection: finish gets a default CallbackBean and
                // nothing is written.
                finish.invoke(CallbackBean())
                return
            }
            else ->{
                ""
            }
        }

        // The reply's code and message reach finish through setModeIdCallback.
        BluetoothSource.getInstance().write(code, protocol = DeviceInfo.getInstance().currProtocol,callback = setModeIdCallback(finish))
    }

    private fun notifyDbByModuleType(moduleType: String, callback: (CallbackBean) -> Unit) {
        // The database query and the first block read start from an IO coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            notifyDbByModuleTypeCoroutine(moduleType, callback)
        }
    }

    /**
     * Walks groupItems one block at a time. Each call reads the block at index, and that read's
     * reply callback calls back in with index + 1.
     */
    private fun notifyData(
        groupItems: List<GroupInterfaceBean>,
        index: Int,
        callback: (CallbackBean) -> Unit
    ) {
        // Reaching the end, or starting with an empty list, finishes with a default CallbackBean.
        if (groupItems.size <= index) {
            callback.invoke(CallbackBean())
            return
        }
        val itemBean = groupItems[index]
        // Builds a read of the block's registers from its start address and register count.
        val code = ModBusProtocol().getCode(itemBean.startAddress, itemBean.registerCount)
        BluetoothSource.getInstance().write(code, protocol = DeviceInfo.getInstance().currProtocol,callback = notifyDataCallback(groupItems, index, callback, itemBean))
    }

    //返回结果为 string值
    fun readHistoryEvents(
        nodeId: String,
        params: HashMap<String, String>,
        callback: (CallbackBean) -> Unit
    ) {
        // page and pageSize stay strings so they can be echoed in the result; they go through
        // toIntSafe only for the request.
        val page = params["page"] ?: "1"
        val pageSize = params["pageSize"] ?: "10"
        val readEventName = params["readEventName"] ?: "0"
        // Only PCS and DCDC issue a read. For every other type the callback is never invoked.
        parseNodeId(nodeId){type,param1,param2 ->
            val dataCallback = fun(result: CallbackBean) {
                handHistoryEventsData(result, type, page, pageSize, readEventName, callback)
            }

            when (type) {
                "PCS" -> FunRequest.getPCSHistoryEvents(page.toIntSafe(), pageSize.toIntSafe(), dataCallback)
                "PCU" -> {}
                "BDU" -> {}
                "BMS" -> {}
                "BAT" -> {}
                "BATP" -> {}
                "DCDC" -> FunRequest.getDCDCHistoryEvents(page.toIntSafe(), pageSize.toIntSafe(), dataCallback)
            }
        }
    }

    /**
     * 处理事件处理
     */
    private fun handHistoryEventsData(
        result: CallbackBean,
        type: String,
        page: String,
        pageSize: String,
        readEventName: String,
        callback: (CallbackBean) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            LogUtil.e(TAG, "resutl=$result")
            val datas = HashMap<String, String>()

            // page and pageSize are echoed back, and totalPage is the constant "10" whatever the
            // reply holds.
            datas["page"] = page
            datas["pageSize"] = pageSize
            datas["totalPage"] = "10"

            if (result.code == 0) {
                result.data?.let {
                    val eventBeans = it as List<Map<String, Any>>
                    val eventSize = eventBeans.size
                    for (i in 0 until eventSize) {
                        // timeNo supplies the number used in the event code.
                        val id = eventBeans[i].optInt("timeNo")
                        val year = eventBeans[i].optInt("year")
                        val month = eventBeans[i].optInt("month")
                        val day = eventBeans[i].optInt("day")
                        val hour = eventBeans[i].optInt("hour")
                        val second = eventBeans[i].optInt("second")
                        val minute = eventBeans[i].optInt("minute")
                        val eventName = eventBeans[i].optString("event_name")
                        // The device year is prefixed with "20", so a stored 24 becomes 2024.
                        // Month, day and time fields are inserted without padding before
                        // Util.timeToTimeStamp parses them, and the result is cut to seconds.
                        val timeStamp =
                            (Util.timeToTimeStamp(
                                "20${year}-${month}-${day} ${hour}:${minute}:${second}",
                                "yyyy-MM-dd HH:mm:ss"
                            ) / 1000).toString()
                        // Entries whose year, month, day, hour and minute are all zero are
                        // skipped.
                        if (year != 0 || month != 0 || day != 0 || hour != 0 || minute != 0 || minute != 0) {
                            var showMsg = if (isG3()) {
                                "G3_${type}_${id.zeroPadding(3)}"
                            } else {
                                "G4_${type}_${id.zeroPadding(3)}"
                            }
                            if (readEventName == "1") {
                                showMsg += "(${eventName})"
                            }
                            // Events falling in the same second share one key and are joined with
                            // commas, in reply order.
                            datas[timeStamp] =
                                (if (datas[timeStamp] == null) "" else "${datas[timeStamp]},") + showMsg
                        }
                    }
                }
            }
            // On failure the map holds only page, pageSize and totalPage.
            callback.invoke(CallbackBean(result.code, result.msg, datas))
        }
    }

    fun italayAutoTest(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G4不支持意大利测试"))
        } else {
            // On G3 the mode defaults to "1", and the reply is passed straight through.
            val testMode = params["testMode"] ?: "1"
            FunRequest.italayAutoTest(testMode, callback)
        }
    }

    fun italayAutoTestResult(callback: (CallbackBean) -> Unit) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G4不支持意大利测试"))
        } else {
            // The read runs on an IO coroutine because it suspends while the polling loop is
            // paused.
            GlobalScope.launch(Dispatchers.IO) {
                italayAutoTestResultCoroutine(callback)
            }
        }
    }

    /**
     * 远程调试功能触发
     */
    fun remoteDebugTriggerNew(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        // The keys contain a literal dollar sign, escaped so Kotlin does not read it as a
        // template. Either value may be null and is forwarded as is.
        val manualTrigger = params["inv\$RemoteDebug_Trigger"]
        val suspend = params["inv\$RemoteDebug_HangUp"]
        LogUtil.e(TAG,"remoteDebugTriggerNew manualTrigger=$manualTrigger suspend=$suspend")
        FunRequest.remoteDebugTriggerNew(manualTrigger, suspend, callback)
    }

    /**
     * 远程调试功能触发
     */
    fun remoteDebugTrigger(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        // Same call with the plain key names; both values may be null.
        val manualTrigger = params["manualTrigger"]
        val suspend = params["suspend"]
        FunRequest.remoteDebugTrigger(manualTrigger, suspend, callback)
    }

    /**
     * 获取远程调试module
     */
    fun remoteDebugTarget(callback: (CallbackBean) -> Unit) {
        FunRequest.remoteDebugTarget(callback)
    }

    /**
     * 获取远程调试模块数据
     */
    fun remoteDebugNew(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        // Target, number and offset are required. Source and array are optional and are sent as
        // empty strings when missing.
        val readTarget = params["inv\$RemoteDebug_target"]
        val readGroupNum = params["inv\$RemoteDebug_number"]
        val readOffset = params["inv\$RemoteDebug_offset"]
        val readSource = params["inv\$RemoteDebug_source"]
        val readNumGroup = params["inv\$RemoteDebug_array"]
        // Error 14 is returned without sending anything.
        if (readTarget.isNullOrEmpty() || readGroupNum.isNullOrEmpty() || readOffset.isNullOrEmpty()) {
            callback.invoke(CallbackBean(14, "参数错误"))
            return
        }
        val dataMap = HashMap<String, String>()
        dataMap["readTarget"] = readTarget
        dataMap["readGroupNum"] = readGroupNum
        dataMap["readOffset"] = readOffset
        dataMap["readSource"] = readSource ?: ""
        dataMap["readNumGroup"] = readNumGroup ?: ""
        LogUtil.i("getRemoteDebugData", "readTarget=$readTarget readGroupNum=$readGroupNum readOffset=$readOffset readSource=$readSource readNumGroup=$readNumGroup")
        FunRequest.getRemoteDebugDataNew(dataMap, callback)
    }

    /**
     * 获取远程调试模块数据
     */
    fun remoteDebug(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        val readTarget = params["readTarget"]
        val readGroupNum = params["readGroupNum"]
        // Both readTarget and readGroupNum must be non-empty, or error 14 is returned with nothing
        // sent.
        if (readTarget.isNullOrEmpty() || readGroupNum.isNullOrEmpty()) {
            callback.invoke(CallbackBean(14, "参数错误"))
            return
        }
        FunRequest.getRemoteDebugData(readTarget, readGroupNum, callback)
    }

    /**
     * 读取远程调试配置信息
     */
    fun readRemoteDebugConfig(callback: (CallbackBean) -> Unit) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G4不支持远程调试配置"))
            return
        }
        FunRequest.readRemoteDebugConfig(callback)
    }

    /**
     * 设置远程调试配置信息
     *
     * 参数按键名最后一位分为1~5组，每组占5个寄存器
     */
    fun setRemoteDebugConfig(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G4不支持远程调试配置"))
            return
        }
        val map = HashMap<String, HashMap<String, String>>()
        // Keys are grouped by their last character, so target1, group1, address1, scale1 and type1
        // form group "1". Single-character keys are ignored.
        params.keys.forEach {
            if (it.length > 1) {
                val key = it.substring(it.length - 1)
                if (map[key] == null) {
                    map[key] = HashMap<String, String>()
                }
                map[key]?.set(it, params[it]!!)
            }

        }
        val beanList = ArrayList<BaseInfoBean>()
        // Only groups "1" to "5" are written. Keys ending in any other character are collected but
        // never used.
        for (i in 1 until 6) {
            map["$i"]?.let {
                // A present group with fewer than five keys returns error 14 from the whole
                // function. Earlier valid groups are dropped too, because nothing is written until
                // the loop ends.
                if (it.size < 5) {
                    callback.invoke(CallbackBean(14, "参数错误"))
                    return
                }
                // Each group spans five registers from 0xa044: group 1 starts at 0xa044, group 2
                // at 0xa049 and group 5 at 0xa058.
                val startAddress = 5 * (i - 1) + 0xa044
                var bean = BaseInfoBean()
                bean.startAddress = startAddress
                // The first register holds target and group side by side, each through
                // zeroPadding(2).
                bean.value = "${ParseUtil.decimal16ToHexString(it["target$i"]).zeroPadding(2)}${ParseUtil.decimal16ToHexString(it["group$i"]).zeroPadding(2)}"
                beanList.add(bean)

                bean = BaseInfoBean()
                bean.startAddress = startAddress + 1
                // The second register of each group is written with an empty value.
                bean.value = ""
                beanList.add(bean)

                bean = BaseInfoBean()
                bean.startAddress = startAddress + 2
                // The address goes through longToHexString and zeroPadding(8).
                bean.value = "${ParseUtil.longToHexString(it["address$i"]).zeroPadding(8)}"
                beanList.add(bean)

                // offset + 1
                bean = BaseInfoBean()
                bean.startAddress = startAddress + 3
                // Scale and type each fill their own register through zeroPadding(4).
                bean.value = "${ParseUtil.decimal16ToHexString(it["scale$i"]).zeroPadding(4)}"
                beanList.add(bean)

                // offset + 1
                bean = BaseInfoBean()
                bean.startAddress = startAddress + 4
                bean.value = "${ParseUtil.decimal16ToHexString(it["type$i"]).zeroPadding(4)}"
                beanList.add(bean)
            }
        }
        // The beans are handed to writeForBeanListNoFormat in the order they were built, and it
        // answers the callback.
        BluetoothOrderBuildManager.writeForBeanListNoFormat(beanList, callback)
    }

    /**
     * 故障录波文件导出,第一次传1，然后逻辑步骤完成后再传step2
     */
    fun exportFaultRecordToUsb(
        params: HashMap<String, String>,
        callback: (CallbackBean) -> Unit
    ) {
        if (isG3()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G3暂不支持故障录波文件导出"))
            return
        }
        // Any step other than "1" or "2" sends nothing and never calls back.
        val step = params.optString("step")
        // Both steps wrap the reply with the step value, so the caller can tell which answer
        // arrived.
        if (step == "1") {
            FunRequest.triggerRecorder(triggerRecorderCallback(step, callback))
        } else if (step == "2") {
            FunRequest.getRecorderReadResult(recorderReadResultCallback(step, callback))
        }
    }

    /**
     * 开始usb升级 仅g4
     */
    fun startUsbUpgrade(callback: (CallbackBean) -> Unit) {
        if (isG3()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G3暂不支持Usb升级startUsbUpgrade方法"))
            return
        }
        FunRequest.startUsbUpgrade(callback)
    }

    /**
     * 查询usb升级进度 仅g4
     */
    fun queryUsbUpgradeProgress(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        if (isG3()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G3暂不支持Usb升级"))
            return
        }
        // fileType and chipType are forwarded as text without checks.
        val fileType = params.optString("fileType")
        val chipType = params.optString("chipType")
        FunRequest.queryUsbUpgradeProgress(fileType, chipType, callback)
    }

    /**
     * 开始usb升级 仅g3
     */
    fun startUsbUpgradeG3(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G4暂不支持Usb升级startUsbUpgradeG3方法"))
            return
        }
        val type = params.optString("type")
        FunRequest.startUsbUpgradeG3(type, callback)
    }

    /**
     * g3查询固件升级进度
     */
    fun queryUsbUpgradeProgressG3(
        params: HashMap<String, String>,
        callback: (CallbackBean) -> Unit
    ) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G4暂不支持Usb升级queryUsbUpgradeProgressG3方法"))
            return
        }
        val type = params.optString("type")
        FunRequest.queryUsbUpgradeProgressG3(type, callback)
    }

    /**
     * 文件导出 g3 g4都可用
     */
    fun exportFileToUsb(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        // No protocol check here; step and type go through as text.
        val step = params.optString("step")
        val type = params.optString("type")
        FunRequest.exportFileToUsb(step, type, callback)
    }

    /**
     * usb安规规则文件导出
     */
    fun exportSafetyTxtFile(callback: (CallbackBean) -> Unit) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G4暂不支持exportSafetyTxtFile方法"))
            return
        }
        // Reads the device's safety rules through SaftyRule and hands its result to the callback
        // as is.
        SaftyRule().readDeviceSafteRules {
            callback.invoke(it)
        }
    }

    /**
     * usb升级 更新机型SN号
     */
    fun updateSnNum(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "G4暂不支持updateSnNum方法"))
            return
        }
        // The serial number key contains a literal dollar sign, escaped for Kotlin.
        val sn = params.optString("inv\$factorySn")
        FunRequest.updateSnNum(sn, callback)
    }

    /**
     * 快速扫描 设置使能/设置扫描时间
     */
    fun ivScanSetEnableAndPeriod(
        params: HashMap<String, String>,
        callback: (CallbackBean) -> Unit
    ) {
        // All four ivScan helpers from here on refuse G4 and hand the whole params map to
        // FunRequest unparsed.
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "ivScanSetEnableAndPeriod"))
            return
        }
        FunRequest.ivScanSetEnableAndPeriod(params, callback)
    }

    /**
     * 快速扫描 读取使能/读取扫描时间
     */
    fun ivScanReadEnableAndPeriod(
        params: HashMap<String, String>,
        callback: (CallbackBean) -> Unit
    ) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "ivScanSetEnableAndPeriod"))
            return
        }
        FunRequest.ivScanReadEnableAndPeriod(params, callback)
    }

    /**
     * 快速扫描 开始扫描
     */
    fun ivScanStart(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "ivScanSetEnableAndPeriod"))
            return
        }
        FunRequest.ivScanStart(params, callback)
    }

    /**
     * 快速扫描 设置当前扫描通道
     * 读取通道 通道数据
     */
    fun ivScanSetChannelAndRead(
        params: HashMap<String, String>,
        callback: (CallbackBean) -> Unit
    ) {
        if (isG4()) {
            callback.invoke(CallbackBean(DataConversionManager.CODE_UNSUPPORTED, "ivScanSetEnableAndPeriod"))
            return
        }
        FunRequest.ivScanSetChannelAndRead(params, callback)
    }

    // Cleared by the transfer reports (sendFileTransferStatusMsg) when an upgrade ends.
    @JvmName("updateUpgrading")
    fun setUpgrading(upgrading: Boolean) {
        // Java sees this method as updateUpgrading, because the isUpgrading property's setter
        // already takes the JVM name setUpgrading.
        isUpgrading = upgrading
    }

    /** After the IV-scan settings are written: the scan itself when forceScan is given. */
    private fun ivScanCallback(forceScan: String?, callback: (CallbackBean) -> Unit): (CallbackBean) -> Unit = {
        if (it.code == 0 && forceScan == "1") FunRequest.setIVScanActive(callback) else callback(it)
    }

    /** SaftyRule's steps (1 checksum passed, 2 failed, 3 write failed, 4 written, 5 read-back differs) as transfer reports. */
    private fun importSafetyRuleCallback(requestId: String, nodeId: String): (Int) -> Unit = {
        when (it) {
            1 -> sendFileTransferStatusMsg(requestId, nodeId, 0, "vertifcationSuccessed")
            2 -> sendFileTransferStatusMsg(requestId, nodeId, 2, "safetyVerifyFailed")
            SAFETY_WRITTEN -> sendFileTransferStatusMsg(requestId, nodeId, 1, "upgradeSuccessed", 100)
            else -> sendFileTransferStatusMsg(requestId, nodeId, 2, "upgradeFailed", msg = "safety rule step $it")
        }
    }

    /** The module of the nodeId selected, then (needNotify) its blocks read again into the database. */
    private fun handNodeIdFlowCallback(needNotify: Boolean, callback: (CallbackBean) -> Unit): (String, Int, Int) -> Unit =
        { type, param1, param2 ->
            setModeId(type, param1, param2) {
                // A failed selection, or needNotify false, ends here with the selection's reply.
                // Otherwise the final answer comes from the block walk.
                if (it.code == 0 && needNotify) notifyDbByModuleType(type, callback) else callback(it)
            }
        }

    /**
     * Converts the Bluetooth ResultBean into the CallbackBean shape, keeping only code and
     * message.
     */
    private fun setModeIdCallback(finish: (CallbackBean) -> Unit): (ResultBean) -> Unit = {
        finish(CallbackBean(it.code, it.message))
    }

    private suspend fun notifyDbByModuleTypeCoroutine(moduleType: String, callback: (CallbackBean) -> Unit) {
        // Blocks are read in the order the database returns them for this module type and
        // protocol, starting at index 0.
        notifyData(DbManager.queryGroupInterface(moduleType, DeviceInfo.getInstance().currProtocol), 0, callback)
    }

    /** One block of the module read: stored, then the next block. */
    private fun notifyDataCallback(
        groupItems: List<GroupInterfaceBean>, index: Int, callback: (CallbackBean) -> Unit, item: GroupInterfaceBean
    ): (ResultBean) -> Unit = {
        if (it.isSuccess()) {
            // Keeps the reply data before switching to the IO coroutine that stores it.
            val data = it.data
            GlobalScope.launch(Dispatchers.IO) {
                // The start address is used as both ends of the lookup. When no row matches, the
                // value is not stored, but the walk still moves on.
                DbManager.loadDataByStartAddress(item.startAddress, item.startAddress, DeviceInfo.getInstance().currProtocol)
                    .firstOrNull()?.tableName?.let { table -> DbManager.updateValue(item.startAddress, table, data) }
                // The next read is sent only after this block's store, so blocks are read strictly
                // one after another.
                notifyData(groupItems, index + 1, callback)
            }
        } else {
            // A failed read ends the walk and reports that read's code and message; the blocks
            // after it are not read.
            callback(CallbackBean(it.code, it.message))
        }
    }

    /** The Italian self-test's result, read with the polling loop paused. */
    private suspend fun italayAutoTestResultCoroutine(callback: (CallbackBean) -> Unit) {
        // Starts as a default bean and is replaced by the reply inside the paused section.
        var result = CallbackBean()
        pauseAndResume {
            // suspendCoroutine turns the callback-based read into a suspending call, so the block
            // passed to pauseAndResume does not finish until the reply arrives.
            result = suspendCoroutine { c -> FunRequest.italayAutoTestResult { c.resume(it) } }
        }
        // The callback runs only after pauseAndResume has returned.
        callback(result)
    }

    /** The recorder step's answer, with the step it answers. */
    private fun triggerRecorderCallback(step: String, callback: (CallbackBean) -> Unit): (CallbackBean) -> Unit = {
        callback(CallbackBean(it.code, it.msg, mapOf("step" to step, "result" to it.data)))
    }

    /**
     * Same wrapping as triggerRecorderCallback, used for step 2's read result.
     */
    private fun recorderReadResultCallback(step: String, callback: (CallbackBean) -> Unit): (CallbackBean) -> Unit = {
        callback(CallbackBean(it.code, it.msg, mapOf("step" to step, "result" to it.data)))
    }
}
