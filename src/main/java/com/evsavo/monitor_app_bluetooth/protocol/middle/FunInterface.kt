/*
 * Declares the device operations the protocol layer offers, each asynchronous, with the outcome
 * delivered to a callback rather than returned.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean

/**
 * Most methods report through a (CallbackBean) -> Unit callback, but writeSaftyRuleFile hands back
 * a plain Int and firmwareUpdate takes no callback at all, only the requestId and nodeId that
 * identify the job. remoteDebugTrigger and remoteDebugTriggerNew have identical parameters, so
 * only the method name selects the variant.
 */
interface FunInterface {
    //获取历史能量
    fun readHistoryEnergy(
        year: Int, month: Int, day: Int, type: Int, dataType: Int, callback: (CallbackBean) -> Unit
    )

    //IV扫描激活
    fun setIVScanActive(callback: (CallbackBean) -> Unit)

    //读取实时数据
    fun getPCSRealtimeList(callback: (CallbackBean) -> Unit)

    //读取实时数据
    fun getPCURealtimeList(pcuId: Int, callback: (CallbackBean) -> Unit)

    //根据条件读取事件信息历史记录
    fun getPCSHistoryEvents(page: Int, pageSize: Int, callback: (CallbackBean) -> Unit)

    //PCS远程调试触发配置
    fun remoteDebugTriggerNew(manualTrigger: String?, suspend: String?, callback: (CallbackBean) -> Unit)

    //获取远程调试数据响应
    fun getRemoteDebugData(readTarget: String, readGroupNum: String, callback: (CallbackBean) -> Unit)

    //获取远程调试数据响应
    fun getRemoteDebugDataNew(params: HashMap<String, String>, callback: (CallbackBean) -> Unit)

    //IV扫描配置
    fun ivScan(period: Int, ivScanEnable: String, callback: (CallbackBean) -> Unit)

    //读取IV扫描数据
    fun readIvScanData(channel: Int, callback: (CallbackBean) -> Unit)

    //写入安规文件
    fun writeSaftyRuleFile(text: String, callback: (Int) -> Unit)

    //PCU固件升级
    fun firmwareUpdate(
        content: String,
        type: Int,
        fileType: Int,
        requestId: String,
        nodeId: String,
        timeout: Int,
        timeOutPeriod: Int,
        notSubcontract: Boolean
    )

    //恢复出厂设置
    fun setFactoryReset(
        clearEnergyHistory: String,
        clearEventHistory: String,
        clearSetting: String,
        clearCalibrationFactor: String,
        clearAll: String,
        callback: (CallbackBean) -> Unit,
    )

    //工程配置调试
    fun remoteDebugTarget(callback: (CallbackBean) -> Unit)

    //工程配置调试
    fun remoteDebugTrigger(manualTrigger: String?, suspend: String?, callback: (CallbackBean) -> Unit)

}
