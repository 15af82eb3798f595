/*
 * Routes device requests from the app to the handler for the protocol generation that the
 * connected device reports, and it looks that generation up from DeviceInfo on every call.
 * Protocol-neutral calls go through getFun, which picks FunG3Impl or FunG4Impl. Generation-only
 * calls go through runG3Method or runG4Method, which skip the work when the generation does not
 * match. A few methods bypass the handlers and read fixed key or address lists through
 * BluetoothOrderBuildManager, and two chain a second read onto a handler result before answering.
 * Results come back through callbacks, not return values.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle.action

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.protocol.action.four.FunG4Impl
import com.evsavo.monitor_app_bluetooth.protocol.action.three.FunG3Impl
import com.evsavo.monitor_app_bluetooth.protocol.middle.DataConversionManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.DataFormatUtil
import com.evsavo.monitor_app_bluetooth.protocol.middle.FunInterface
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.optInt

/**
 * 与设备通信交互详细方法
 */
object FunRequest {


    /**
     * currProtocol is read on each call, so a device change retargets every request without
     * resetting this object. The when has no else branch, so the compiler requires THREE and FOUR
     * to cover every Protocol value, and a new value needs a branch here.
     */
    private fun getFun(): FunInterface =
        when (DeviceInfo.getInstance().currProtocol) {
            Protocol.THREE -> {
                FunG3Impl
            }
            Protocol.FOUR -> {
                FunG4Impl
            }
        }

    /**
     * Runs function with FunG4Impl only when the device speaks FOUR. Otherwise the optional
     * callback gets CODE_UNSUPPORTED with the G3 message. When callback is null, as in the G4-only
     * wrappers below, a mismatch returns without reporting anything.
     */
    private fun runG4Method(callback: ((CallbackBean) -> Unit)? = null, function: (FunG4Impl) -> Unit) {
        if (DeviceInfo.getInstance().currProtocol == Protocol.FOUR) {
            function(FunG4Impl)
        } else {
            if (callback != null) {
                callback(CallbackBean(code = DataConversionManager.CODE_UNSUPPORTED, msg = "G3协议不支持"))
            }
        }
    }

    /**
     * Mirror of runG4Method for THREE. A mismatch reports CODE_UNSUPPORTED with the G4 message,
     * but only when a callback is given.
     */
    private fun runG3Method(callback: ((CallbackBean) -> Unit)? = null, function: (FunG3Impl) -> Unit) {
        if (DeviceInfo.getInstance().currProtocol == Protocol.THREE) {
            function(FunG3Impl)
        } else {
            if (callback != null) {
                callback(CallbackBean(code = DataConversionManager.CODE_UNSUPPORTED, msg = "G4协议不支持"))
            }
        }
    }


    //恢复出厂设置
    fun setFactoryReset(
        clearEnergyHistory: String,
        clearEventHistory: String,
        clearSetting: String,
        clearCalibrationFactor: String,
        clearAll: String,
        callback: (CallbackBean) -> Unit
    ) {
        // The five clear flags are passed through as strings, and their accepted values are
        // decided by the selected handler.
        getFun().setFactoryReset(
            clearEnergyHistory,
            clearEventHistory,
            clearSetting,
            clearCalibrationFactor,
            clearAll,
            callback
        )
    }


    /**
     * 读取历史电量
     */
    fun readHistoryEnergy(
        year: Int,
        month: Int,
        day: Int,
        type: Int,
        dataType: Int,
        callback: (CallbackBean) -> Unit
    ) {

        // Date parts, type and dataType are forwarded as given, with no range checks at this
        // layer.
        getFun().readHistoryEnergy(
            year,
            month,
            day,
            type,
            dataType,
            callback
        )
    }

    //安规相关
    fun writeSaftyRuleFile(text: String, callback: (Int) -> Unit) {
        // Unlike most methods here, the callback receives an Int rather than a CallbackBean.
        getFun().writeSaftyRuleFile(text, callback)
    }

    //升级
    fun firmwareUpdate(
        content: String,
        type: Int,
        fileType: Int,
        requestId: String,
        nodeId: String,
        timeout: Int,
        timeOutPeriod: Int,
        notSubcontract: Boolean
    ) {
        // No callback is taken, so nothing about progress or failure is reported back through this
        // method.
        getFun().firmwareUpdate(content, type, fileType, requestId, nodeId, timeout, timeOutPeriod, notSubcontract)
    }

    //pcs实时数据
    fun getPCSRealtimeList(callback: (CallbackBean) -> Unit) {
        getFun().getPCSRealtimeList(callback)
    }

    //pcu实时数据
    fun getPCURealtimeList(pcuId: Int, callback: (CallbackBean) -> Unit) {
        // The handler's own result only gates the next step. On code 0 the callback receives the
        // fault-key read instead of the first bean. On any other code the first bean is passed on
        // unchanged.
        getFun().getPCURealtimeList(pcuId) {
            if (it.code == 0) {
                //拼接 4 个 PCU_Fault
                val keyList = arrayListOf<String>()
                // Builds PCU_Fault1 through PCU_Fault4. pcuId is not part of these keys.
                for (i in 1..4) {
                    keyList.add("PCU_Fault${i}")
                }
                BluetoothOrderBuildManager.readByKeyList(keyList, callback)
            } else {
                callback(it)
            }
        }
    }

    //bdu 实时数据
    fun getBDURealtimeList(bduId: Int, callback: (CallbackBean) -> Unit) {
        // callback is handed to runG3Method, so a FOUR device gets a CODE_UNSUPPORTED answer
        // instead of no answer.
        runG3Method(callback){
            it.getBDURealtimeList(bduId, callback)
        }
    }

    //bat 实时数据
    fun getBATRealtimeList(callback: (CallbackBean) -> Unit) {
        // Reads the two BMS protect keys directly, regardless of currProtocol, so neither
        // generation gets an unsupported result.
        val keyList = arrayListOf<String>()
        keyList.add("BMS_Sys_Protect0")
        keyList.add("BMS_Sys_Protect1")
        BluetoothOrderBuildManager.readByKeyList(keyList, callback)
    }

    //dcdc 实时数据
    fun getDCDCRealtimeList(callback: (CallbackBean) -> Unit) {
        val keyList = arrayListOf<String>()
        // The range 1..10 is inclusive, giving ten keys from fault_word1 to fault_word10.
        for (i in 1..10) {
            keyList.add("fault_word${i}")
        }
        BluetoothOrderBuildManager.readByKeyList(keyList, callback)
    }

    //状态 实时数据
    fun getStatusRealtimeList(callback: (CallbackBean) -> Unit) {
        // Nine consecutive addresses, 1143 to 1151, are sent as strings in one list.
        val addressList = arrayListOf<String>()
        addressList.add("1143")
        addressList.add("1144")
        addressList.add("1145")
        addressList.add("1146")
        addressList.add("1147")
        addressList.add("1148")
        addressList.add("1149")
        addressList.add("1150")
        addressList.add("1151")
        BluetoothOrderBuildManager.readByAddressList(addressList, callback)
    }

    //终端 实时数据
    fun getTerminalRealtimeList(dataCallback: (CallbackBean) -> Unit) {
        // Despite its name, this list holds sixteen addresses, 19009 to 19024, and it is read with
        // readByAddressList.
        val keyList = arrayListOf<String>()
        keyList.add("19009")
        keyList.add("19010")
        keyList.add("19011")
        keyList.add("19012")
        keyList.add("19013")
        keyList.add("19014")
        keyList.add("19015")
        keyList.add("19016")
        keyList.add("19017")
        keyList.add("19018")
        keyList.add("19019")
        keyList.add("19020")
        keyList.add("19021")
        keyList.add("19022")
        keyList.add("19023")
        keyList.add("19024")
        BluetoothOrderBuildManager.readByAddressList(keyList, dataCallback)
    }

    //历史 事件
    fun getPCSHistoryEvents(page: Int, pageSize: Int, callback: (CallbackBean) -> Unit) {
        getFun().getPCSHistoryEvents(page, pageSize, callback)
    }


    //dcdc 历史 事件
    fun getDCDCHistoryEvents(page: Int, pageSize: Int, callback: (CallbackBean) -> Unit) {
        // Like getBDURealtimeList, it passes callback along so a FOUR device is told the call is
        // unsupported.
        runG3Method(callback){
            it.getDCDCHistoryEvents(page, pageSize, callback)
        }
    }

    //read ivScan
    fun ivScan(period: Int, ivScanEnable: String, callback: (CallbackBean) -> Unit) {
        // Both the reading and the setting calls below are protocol-neutral and go straight to the
        // selected handler.
        getFun().ivScan(period, ivScanEnable, callback)
    }
    //set ivScan
    fun setIVScanActive(callback: (CallbackBean) -> Unit) {
        getFun().setIVScanActive(callback)
    }

    //readIvScanData
    fun readIvScanData(channel: Int, callback: (CallbackBean) -> Unit) {
        // Two reads feed one answer. The handler's raw channel data is held in bean while address
        // 1774 is read for the count of valid groups. The callback fires once, from inside the
        // second read.
        getFun().readIvScanData(channel) { bean ->
            if (bean.code == 0) {
                val addressList = arrayListOf<String>()
                addressList.add("1774")
                // 先读取有效数据组数量，读取失败时按150组处理
                BluetoothOrderBuildManager.readByAddressList(addressList){
                    // 150 stays when the read fails, returns no data, or reports zero or less. For
                    // example, a value of 120 gives maxCount 120, while a value of 0 keeps 150.
                    var maxCount = 150
                    if (it.code == 0){
                        it.data?.let { data->
                            val value = data as List<*>
                            val model = value[0] as Map<*, *>?
                            model?.let { data->
                                val countTemp = data.optInt("value")
                                if (countTemp > 0){
                                    maxCount = countTemp
                                }
                            }
                        }
                    }
                    LogUtil.i("readIvScanData", "有效数据组数量 maxCount=$maxCount")
                    // The first read's data is taken as ArrayList<String?> and replaced by the
                    // formatted map, so callers receive the map, not the raw strings.
                    val dataMap = DataFormatUtil.formatIvScanData(
                        maxCount,
                        bean.data as ArrayList<String?>
                    )
                    bean.data = dataMap
                    callback(bean)

                }
            }else{
                // Failure still sets an empty map, so callers see a map in data on both paths.
                bean.data = HashMap<String, String>()
                callback(bean)
            }
        }
    }

    /**
     * 意大利自动测试
     */
    fun italayAutoTest(
        testMode: String, //测试模式
        callback: (CallbackBean) -> Unit
    )= runG3Method{
            // callback is not given to runG3Method, so on a FOUR device this returns without
            // calling it. The same holds for italayAutoTestResult.
            it.italayAutoTest(testMode, callback)
        }


    fun italayAutoTestResult(callback: (CallbackBean) -> Unit) = runG3Method{
          it.italayAutoTestResult(callback)
    }

    //trigger 远程调试-触发
    fun remoteDebugTriggerNew(
        manualTrigger: String?,
        suspend: String?,
        callback: (CallbackBean) -> Unit
    ) {
        // Same arguments as remoteDebugTrigger below. Both are protocol-neutral and differ only in
        // which handler method they reach.
        getFun().remoteDebugTriggerNew(manualTrigger, suspend, callback)
    }

    //trigger 远程调试-触发
    fun remoteDebugTrigger(
        manualTrigger: String?,
        suspend: String?,
        callback: (CallbackBean) -> Unit
    ) {
        getFun().remoteDebugTrigger(manualTrigger, suspend, callback)
    }

    //remoteDebug 远程调试-目标
    fun remoteDebugTarget(callback: (CallbackBean) -> Unit) {
        getFun().remoteDebugTarget(callback)
    }

    /**
     * Both string arguments are forwarded unchanged. getRemoteDebugDataNew takes a params map
     * instead.
     */
    fun getRemoteDebugData(
        readTarget: String,
        readGroupNum: String,
        callback: (CallbackBean) -> Unit
    ) {
        getFun().getRemoteDebugData(readTarget, readGroupNum, callback)
    }

    fun getRemoteDebugDataNew(params: HashMap<String, String>, callback: (CallbackBean) -> Unit){
        getFun().getRemoteDebugDataNew(params, callback)
    }

    //读远端调试配置项
    fun readRemoteDebugConfig(callback: (CallbackBean) -> Unit) {
        // G3-only with no callback passed to runG3Method, so a FOUR device gets no answer.
        runG3Method{
            it.readRemoteDebugConfig(callback)
        }
    }

    //重启录波
    fun triggerRecorder(callback: (CallbackBean) -> Unit) {
        // This and the next two G4-only wrappers omit callback from runG4Method, so a THREE device
        // gets no answer from them.
        runG4Method{
            it.triggerRecorder(callback)
        }
    }

    //录波结果 实时数据
    fun getRecorderReadResult(callback: (CallbackBean) -> Unit) {
        runG4Method{
            it.getRecorderReadResult(callback)
        }
    }

    //U盘升级
    fun startUsbUpgrade(callback: (CallbackBean) -> Unit) {
        runG4Method{
            it.startUsbUpgrade(callback)
        }
    }

    //更新结果实时读取
    fun queryUsbUpgradeProgress(fileType: String, chipType: String, callback: (CallbackBean) -> Unit) {
        runG4Method{
            it.queryUsbUpgradeProgress(fileType, chipType, callback)
        }
    }

    // G3 U盘升级
    fun startUsbUpgradeG3(type: String, callback: (CallbackBean) -> Unit) {
        // G3 counterpart of startUsbUpgrade. It takes a type string and, like the other G3-only
        // wrappers below, reports nothing on a FOUR device.
        runG3Method{
            it.startUsbUpgradeG3(type, callback)
        }
    }

    //G3升级进度查询
    fun queryUsbUpgradeProgressG3(type: String, callback: (CallbackBean) -> Unit) {
        runG3Method{
            it.queryUsbUpgradeProgressG3(type, callback)
        }
    }

    //导出文件到U盘
    fun exportFileToUsb(step: String, type: String, callback: (CallbackBean) -> Unit) {
        runG3Method {
            it.exportFileToUsb(step, type, callback)
        }
    }

    //写入 SN
    fun updateSnNum(sn: String, callback: (CallbackBean) -> Unit) {
        runG3Method {
            it.updateSnNum(sn, callback)
        }
    }

    //IV扫描使能与周期设置
    fun ivScanSetEnableAndPeriod(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        // The params map is forwarded as is, and its keys are interpreted only by FunG3Impl.
        runG3Method {
            it.ivScanSetEnableAndPeriod(params, callback)
        }
    }
    //读取参数
    fun ivScanReadEnableAndPeriod(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        runG3Method {
            it.ivScanReadEnableAndPeriod(params, callback)
        }
    }
    //开始IV扫描
    fun ivScanStart(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        runG3Method {
            it.ivScanStart(params, callback)
        }
    }
    //设置IV扫描通道并读取
    fun ivScanSetChannelAndRead(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        runG3Method {
            it.ivScanSetChannelAndRead(params, callback)
        }
    }
}
