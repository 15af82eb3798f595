/*
 * Bridges the app's protocol-4 device calls to register reads and writes and sends every answer
 * back through a React Native Callback. Most methods do one of these: turn arguments into a
 * named-key map for ModbusRequest.writeByMap, read a register group described by a JsonFile entry,
 * build raw hex register content for writeInfo at a fixed address, or read and write a safety-rule
 * region by offset through SafetyRule4. Callbacks get a status code first, where 0 means success,
 * then a message and optional data. historyEnergyParams is shared state: setElectricityBackYear
 * must run before getHistoryElectricity. RS485_baundType maps baud numbers one way when reading
 * and the other way when writing.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.ModBusFunInterface
import com.evsavo.monitor_app_bluetooth.enums.FileType
import com.evsavo.monitor_app_bluetooth.enums.JsonFile
import com.evsavo.monitor_app_bluetooth.protocol.four.action.ModbusRequest
import com.evsavo.monitor_app_bluetooth.protocol.four.action.RWFile
import com.evsavo.monitor_app_bluetooth.protocol.four.action.SafetyRule4
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.optString
import com.evsavo.monitor_app_bluetooth.utils.toInt
import com.evsavo.monitor_app_bluetooth.utils.toIntSafe
import com.evsavo.monitor_app_bluetooth.utils.toWriteMap
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

/**
 * @Description :协议 4.0 方法调用控制
 */
class ModBusModule4 : ModBusFunInterface {

    /**
     * Context passed to the JSON-driven reads, the safety-rule file calls and the local
     * device-model lookup; set once by the primary constructor.
     */
    val reactContext: ReactApplicationContext

    /**
     * Primary constructor. It also initializes DbManager with this context, and getEquipmentModel
     * later reads cached serial-number values from it.
     */
    constructor(reactContext: ReactApplicationContext) {
        this.reactContext = reactContext
        DbManager.init(reactContext)
    }

    /**
     * Wraps a plain Android Context in a ReactApplicationContext and delegates to the primary
     * constructor, so DbManager is initialized on this path too.
     */
    constructor(context: Context) : this(ReactApplicationContext(context))

    //region 成员变量
    private val RS485_baundType: Map<Int, Int> = mapOf(
        0 to 10,
        1 to 11,
        2 to 0,
        3 to 1,
        4 to 2,
        5 to 3,
        6 to 4,
        7 to 5
    )

    /**
     * Last arguments of setElectricityBackYear, in order: years back, month, day, time choice,
     * type choice. Stays null until that call, and getHistoryElectricity answers code 14 while it
     * is null or empty.
     */
    var historyEnergyParams: Array<Int>? = null

    //endregion 


    //region 基础公共参数

    /**
     * 断电一段时间上电，是否需要恢复到断电之前的状态
     */
    override fun checkIsFirstPowerOn(callback: Callback) {
        // Handed to pauseLoop instead of being sent directly; the action object holds the callback
        // and delivers the result.
        pauseLoop(CheckIsFirstPowerOnAction(callback))
    }

    /**
     * 设置上电是否恢复断电之前的状态
     */
    override fun setupFistPowerOnWithChange(change: Boolean, callback: Callback) {
        // The flag is 0 or 1, so "000" plus the flag gives "0000" or "0001", the four hex digits
        // of the single 16-bit register at 42204.
        val flag = if (change) 1 else 0
        ModbusRequest.writeInfo(42204, 1, "000" + flag, SetupFistPowerOnWithChangeCallback(callback))
    }

    /**
     * 系统时间
     */
    override fun getCurrentSystemTime(callback: Callback) {
        // Runs the read in an IO-dispatched coroutine so the bridge call returns at once; the
        // callback is then invoked from that background coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            getCurrentSystemTimeData(callback)
        }
    }

    /**
     * 设置系统时间
     */
    override fun setupSystemTimeWithYear(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minuter: Int,
        second: Int,
        callback: Callback
    ) {
        // Each field becomes four hex digits, one 16-bit register, in the order year, month, day,
        // hour, minute, second. For example, 2024 is hex 7E8, padded to four digits. The 24-digit
        // result matches the count of 6 registers written from 41700.
        val content =
            ParseUtil.decimalToHexString(year).zeroPadding(4) +
                    ParseUtil.decimalToHexString(month).zeroPadding(4) +
                    ParseUtil.decimalToHexString(day).zeroPadding(4) +
                    ParseUtil.decimalToHexString(hour).zeroPadding(4) +
                    ParseUtil.decimalToHexString(minuter).zeroPadding(4) +
                    ParseUtil.decimalToHexString(second).zeroPadding(4)
        ModbusRequest.writeInfo(41700, 6, content, SetupSystemTimeWithYearCallback(callback))
    }

    /**
     * 设置并机主从
     */
    override fun setParallelMasterSlave(choise: Int, callback: Callback) {
        // One padded register at 41711. setParallelAddress writes the next register, 41712.
        ModbusRequest.writeInfo(
            41711,
            1,
            ParseUtil.decimalToHexString(choise).zeroPadding(4),
            SetParallelMasterSlaveCallback(callback)
        )
    }

    /**
     * 设置机器地址
     */
    override fun setParallelAddress(address: Int, callback: Callback) {
        // Same one-register layout as setParallelMasterSlave, at 41712.
        ModbusRequest.writeInfo(
            41712,
            1,
            ParseUtil.decimalToHexString(address).zeroPadding(4),
            SetParallelAddressCallback(callback)
        )
    }
    //endregion

    //region 安规

    /**
     * 写入安规文件
     * @param text:  安规文件内容
     */
    override fun writeSaftyRuleFile(text: String) {
        // The whole text goes to SafetyRule4 together with the context; parsing and storage happen
        // there.
        SafetyRule4.writeRuleFile(reactContext, text)
    }

    /**
     * 读取安规文件内容
     */
    override fun readDeviceSafteRules() {
        SafetyRule4.readSafetyRule(reactContext)
    }

    /**
     * 上电设置
     */
    override fun getPowerOnConfig(callback: Callback) {
        // Each safety getter in this region reads one region by offset: 0 here, then 0x40, 0x80,
        // 0xc0, 0x100, 0x140, 0x180, 0x1c0 and 0x200, spaced 0x40 apart.
        SafetyRule4.getSafetyRegionWithOffsetAddress(0, callback)
    }

    override fun setPowerOnConfig(array: ReadableArray, callback: Callback) {
        // The array-based safety setters pass no offset, unlike their getters, and all of them
        // make this same SafetyRule4 call.
        SafetyRule4.writeSafetyRegionWithData(array, callback)
    }

    /**
     * 电压保护
     */
    override fun getVoltageProtectConfig(callback: Callback) {
        SafetyRule4.getSafetyRegionWithOffsetAddress(0x40, callback)
    }

    override fun setVoltageProtectConfig(array: ReadableArray, callback: Callback) {
        SafetyRule4.writeSafetyRegionWithData(array, callback)
    }

    /**
     * 频率保护
     */
    override fun getFrequencyProtectConfig(callback: Callback) {
        SafetyRule4.getSafetyRegionWithOffsetAddress(0x80, callback)
    }

    override fun setFrequencyProtectConfig(array: ReadableArray, callback: Callback) {
        SafetyRule4.writeSafetyRegionWithData(array, callback)
    }

    /**
     * 过压过频
     */
    override fun getOvervoltageAndUnderload(callback: Callback) {
        // Offset 0x100 is also the region that holds the "ljjk" item used by
        // getLogicalInterfaceStatus.
        SafetyRule4.getSafetyRegionWithOffsetAddress(0x100, callback)
    }

    override fun setOvervoltageAndUnderload(array: ReadableArray, callback: Callback) {
        SafetyRule4.writeSafetyRegionWithData(array, callback)
    }

    /**
     * 过频降功率
     */
    override fun getOverFrequencyReduction(callback: Callback) {
        SafetyRule4.getSafetyRegionWithOffsetAddress(0x140, callback)
    }

    override fun setOverFrequencyReduction(array: ReadableArray, callback: Callback) {
        SafetyRule4.writeSafetyRegionWithData(array, callback)
    }

    /**
     * LVRT
     */
    override fun getLVRTConfig(callback: Callback) {
        // LVRT is at 0x1c0, above reactive power at 0x180, so the offsets do not follow the order
        // of these methods.
        SafetyRule4.getSafetyRegionWithOffsetAddress(0x1c0, callback)
    }

    override fun setLVRTConfig(array: ReadableArray, callback: Callback) {
        SafetyRule4.writeSafetyRegionWithData(array, callback)
    }

    /**
     * 无功功率控制
     */
    override fun getReactivePowerConfig(callback: Callback) {
        SafetyRule4.getSafetyRegionWithOffsetAddress(0x180, callback)
    }

    override fun setReactivePowerConfig(array: ReadableArray, callback: Callback) {
        SafetyRule4.writeSafetyRegionWithData(array, callback)
    }

    /**
     * DCI保护
     */
    override fun getDCIProtectConfig(callback: Callback) {
        SafetyRule4.getSafetyRegionWithOffsetAddress(0xc0, callback)
    }

    override fun setDCIProtectConfig(array: ReadableArray, callback: Callback) {
        SafetyRule4.writeSafetyRegionWithData(array, callback)
    }

    /**
     * 孤岛、绝缘阻抗、接地保护
     */
    override fun getIsLandAndGFCIWithISOConfig(callback: Callback) {
        // Reads the same region, 0x200, that setIsLandIsOK writes.
        SafetyRule4.getSafetyRegionWithOffsetAddress(0x200, callback)
    }

    /**
     * 孤岛、绝缘阻抗、接地保护
     * @param isLand 是否检测孤岛
     * @param singIsLand 是否检测单相孤岛
     * @param gfciIsOK 漏电保护
     * @param insulationIsOK 是否检测绝缘阻抗
     * @param groundingIsOK 是否检测接地保护
     * @param insulationProtectionValue 绝缘阻抗保护值
     * @param isoLeakageCurrentLimit ISO漏电流限值
     * @param gfciLimit GFCI限值
     * @param callback 回调
     */
    override fun setIsLandIsOK(
        isLand: Boolean,
        singIsLand: Boolean,
        gfciIsOK: Boolean,
        insulationIsOK: Boolean,
        groundingIsOK: Boolean,
        insulationProtectionValue: Int,
        isoLeakageCurrentLimit: Int,
        gfciLimit: Int,
        callback: Callback
    ) {
        // Builds six words of four hex digits in register order for the region at 0x200: three
        // flag words first, then the three limits.
        var datas = mutableListOf<String>()
        // Packs two flags into one word, with single-phase islanding in bit 1 and islanding in bit
        // 0. For example, singIsLand true and isLand false give binary 10, which is hex 2.
        val data0 =
            ParseUtil.binaryStringToHexString(
                "${if (singIsLand) 1 else 0}${
                    if (isLand) 1 else 0
                }"
            ).zeroPadding(4)
        datas.add(data0)
        // Only bit 0 is used, and it holds the leakage-protection flag.
        val data1 =
            ParseUtil.binaryStringToHexString("${if (gfciIsOK) 1 else 0}").zeroPadding(4)
        datas.add(data1)
        // Grounding goes in bit 1 and insulation detection in bit 0, the same packing as the first
        // word.
        val data2 =
            ParseUtil.binaryStringToHexString(
                "${if (groundingIsOK) 1 else 0}${
                    if (insulationIsOK) 1 else 0
                }"
            ).zeroPadding(4)
        datas.add(data2)
        // The three limits are written as plain numbers, one register each; for example, 500
        // becomes hex 1F4 padded to four digits.
        val data3 = ParseUtil.decimalToHexString(insulationProtectionValue).zeroPadding(4)
        datas.add(data3)
        val data4 = ParseUtil.decimalToHexString(isoLeakageCurrentLimit).zeroPadding(4)
        datas.add(data4)
        val data5 = ParseUtil.decimalToHexString(gfciLimit).zeroPadding(4)
        datas.add(data5)

        // Passes an explicit offset, 0x200, unlike the ReadableArray safety setters.
        SafetyRule4.writeSafetyRegionWithData(datas, 0x200, callback)
    }
    //endregion

    //region 基础参数

    /**
     * 获取基础参数1
     */
    override fun getBasicOneConfig(callback: Callback) {
        // Reads the first basic-config group and rewrites only the baud item before passing the
        // result on. A status of 0 means success, with the message second and the item array
        // third.
        ModbusRequest.readByJsonFile(reactContext, JsonFile.basicConfigOne) { it ->
            if (it[0] == 0) {
                // Each item of the read array is a map with at least a key and a value string.
                val array = it[2] as WritableArray
                val datas = mutableListOf<Any>()
                for (index in 0 until array.size()) {
                    val map = array.getMap(index)
                    // Only the baud item is changed; every other item is copied unchanged into the
                    // new list.
                    if (map.optString("key") == "RS485Config_Baud") {
                        // 设备中的波特率数值转换为对应的序号
                        val value = map.optString("value")?.toIntSafe()
                        // The device value is used as a key of RS485_baundType, and the mapped
                        // number replaces it. For example, device 0 becomes 10 and device 2
                        // becomes 0. A null, non-numeric or unknown value falls back to 3.
                        val baudIndex = RS485_baundType[value] ?: 3
                        // Works on a writable copy of the item and overwrites its value with the
                        // mapped number as a string.
                        val item = map.toWriteMap()
                        item.putString("value", baudIndex.toString())
                        datas.add(item)
                    } else {
                        datas.add(map.toWriteMap())
                    }
                }
                // Builds a native array from the new list, so items keep their original order when
                // sent to JavaScript.
                val nArray = Arguments.makeNativeArray(datas)
                callback.invoke(it[0], it[1], nArray)
            } else {
                // On failure only the code and message are forwarded, with no data.
                callback.invoke(it[0], it[1])
            }
        }
    }

    /**
     * 基础参数2
     */
    override fun getBasicTwoConfig(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.basicConfigTwo, callback)
    }

    override fun setBasicTwoConfig(array: ReadableArray, callback: Callback) {
        // Write side of the second basic-config group: the array goes to writeByReadableArray
        // without conversion here.
        ModbusRequest.writeByReadableArray(array, callback)
    }

    /**
     * 设置电池通信协议
     */
    override fun setBatteryCommuicationProtocal(choise: Int, callback: Callback) {
        // Named-key write; key-to-register resolution happens inside writeByMap, not here.
        ModbusRequest.writeByMap(
            hashMapOf(Pair("BatConfig_Potocol", choise)),
            callback
        )
    }

    /**
     * 获取所有通道
     */
    override fun getAllChannel(callback: Callback) {
        GlobalScope.launch(Dispatchers.IO) {
            getAllChannelData(callback)
        }
    }

    /**
     * 设置使能的通道
     */
    override fun setupChanelWithChanelData(array: ReadableArray, callback: Callback) {
        // Each channel value becomes four hex digits, so N values make N registers written from
        // 41803. An empty array writes a count of 0 with empty content.
        val buffer = StringBuilder()
        for (index in 0 until array.size()) {
            val value = array.getInt(index)
            buffer.append(ParseUtil.decimalToHexString(value).zeroPadding(4))
        }
        ModbusRequest.writeInfo(41803, array.size(), buffer.toString(), SetupChanelWithChanelDataCallback(callback))
    }

    /**
     * 获取并机使能、主机和地址
     */
    override fun getParallelControl(callback: Callback) {
        // Reads the three parallel settings by name; setParallelControl writes the same three keys
        // in one request.
        val keys = arrayListOf(
            "Parallel_Control",
            "Parallel_Master_Slave",
            "Parallel_Address"
        )
        ModbusRequest.readByKeyList(keys, callback)
    }

    /**
     * 设置是否并机，以及主从和地址
     */
    override fun setParallelControl(parallel: Int, slave: Int, address: Int, callback: Callback) {
        val data = hashMapOf(
            Pair("Parallel_Control", parallel),
            Pair("Parallel_Master_Slave", slave),
            Pair("Parallel_Address", address)
        )

        ModbusRequest.writeByMap(data, callback)
    }

    /**
     * 逻辑软件接口使能
     */
    override fun getLogicalInterfaceStatus(callback: Callback) {
        // Reads the "ljjk" item from the safety region at 0x100. On success only the string "1"
        // becomes true; any other value reports false.
        SafetyRule4.getSafetyValueByKey(
            0x100,
            "ljjk"
        ) {
            if (it[0] == 0) {
                callback.invoke(it[0], it[1], it[2] == "1")
            } else {
                callback.invoke(it[0], it[1])
            }
        }
    }

    override fun setLogicalInterfaceStatus(status: Boolean, callback: Callback) {
        // Writes the same key and region that getLogicalInterfaceStatus reads, with the flag
        // converted to an Int.
        SafetyRule4.setSafetyValueByKey(
            0x100,
            mapOf(Pair("ljjk", status.toInt())),
            callback
        )
    }

    /**
     * 获取参数地址
     */
    override fun getAddressMaskWithType(type: Int, callback: Callback) {
        // Not supported by this protocol module; it answers error code 22 with a message and reads
        // nothing.
        callback.invoke(22, "该机型功能存在缺失")
    }

    /**
     * 根据位掩码和起始地址读取数据
     */
    override fun getMaskWithIndex(
        startAddress: String,
        index: Int,
        callback: Callback,
        result: (Int?, String?, Int?) -> Unit
    ) {
        // Answers the same fixed code 22 through the callback; the result function is not called
        // here.
        callback.invoke(22, "该机型功能存在缺失")
    }

    //endregion

    //region 远程控制


    /**
     * 远程控制1
     */
    override fun getRemoteContolPartOne(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.remoteControlPartOne, callback)
    }

    /**
     * 远程控制2
     */
    override fun getRemoteContolPartTwo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.remoteControlPartTwo, callback)
    }

    override fun setRemoteControlPartTwo(array: ReadableArray, callback: Callback) {
        // The array's items are written as given through writeByReadableArray.
        ModbusRequest.writeByReadableArray(array, callback)
    }

    //endregion

    //region 控制参数

    /**
     * 设置逆变器语言
     */
    override fun setupInverterLanguage(language: Int, callback: Callback) {
        ModbusRequest.writeByMap(hashMapOf(Pair("Language", language)), callback)
    }

    /**
     * 获取PCC采样模式
     */
    override fun getPCCSampleModel(callback: Callback) {
        // Like the system-time read, this runs in an IO coroutine, and the callback fires from
        // there.
        GlobalScope.launch(Dispatchers.IO) {
            getPccSampleModel(callback)
        }
    }

    /**
     * 设置PCC采样模式
     */
    override fun setPCCSampleModelWithPcc(pcc: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("PCCSampleMode" to pcc), callback)
    }

    /**
     * 设置电池激活状态
     * @param state bool
     */
    override fun setBatteryActivationState(state: Boolean, callback: Callback) {
        // Writes only the enable register. setForcedBatteryActivation fires the one-shot alone,
        // and setBatteryActivationStateTwoRegister writes both in one request.
        ModbusRequest.writeByMap(mapOf("BatteryActive_Control" to state.toInt()), callback)
    }

    /**
     * 电池激活设置
     */
    override fun setForcedBatteryActivation(callback: Callback) {
        ModbusRequest.writeByMap(mapOf("BatteryActive_Oneshot" to 1), callback)
    }

    /**
     * 设置电池激活并激活电池
     */
    override fun setBatteryActivationStateTwoRegister(state: Boolean, callback: Callback) {
        ModbusRequest.writeByMap(
            mapOf(
                "BatteryActive_Control" to state.toInt(),
                "BatteryActive_Oneshot" to 1
            ), callback
        )
    }

    /**
     * 防逆流设置
     */
    override fun setBackflowPreventionControl(control: Boolean, power: Int, callback: Callback) {
        // The on/off flag and the power limit go in the same write request.
        ModbusRequest.writeByMap(
            mapOf(
                "AntiReflux_Control" to control.toInt(),
                "AntiReflux_Power" to power
            ), callback
        )
    }

    //endregion

    //region 光伏输入

    /**
     * 光伏输入
     */
    override fun getPVInput(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.pvInput, callback)
    }

    //endregion

    //region 电池

    /**
     * 电池一
     */
    override fun getBatteryOne(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.batteryOne, callback)
    }

    /**
     * 电池二
     */
    override fun getBatteryTwo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.batteryTwo, callback)
    }
    //endregion

    //region 并网输出

    override fun getGridConnectedOutput(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.gridConnectedOutput, callback)
    }
    //endregion

    //region 离网输出

    override fun getOffGridOutput(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.offGridOutput, callback)
    }
    //endregion

    //region 系统故障告警

    /**
     * 获取系统故障告警信息
     */
    override fun getRealtimeList(callback: Callback) {
        val datas = arrayListOf<String>()
        // Builds the keys Fault1 through Fault28, 28 fault words in all, and reads them in one
        // request.
        for (index in 1..28) {
            datas.add("Fault$index")
        }
        ModbusRequest.readByKeyList(datas, callback)
    }

    //endregion

    //region 逆变器信息一

    /**
     * 逆变器信息1
     */
    override fun getSystemInfoOneFilter(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.systemInfoOne, callback)
    }

    /**
     * 逆变器信息2
     */
    override fun getSystemInfoTwoFilter(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.systemInfoTwo, callback)
    }

    /**
     * 获取历史事件 根据页数
     * @param page:  页码
     */
    override fun getHistroyTimeWithPage(page: Int, callback: Callback) {
        // Reads one page of the event history file, selected by the FileType.event name.
        RWFile.readHistoryEvent(FileType.event.name, page, callback)
    }

    //endregion

    //region 电度信息

    /**
     * 电度信息
     */
    override fun getElectricQuantity(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.electricQuantity, callback)
    }
    //endregion

    //region  定时蓄能


    /**
     * 设置定时蓄能时间编号，获取相关信息
     * @param num 时间编号
     */
    override fun setTimeInflationWithNo(num: Int, callback: Callback) {
        // Selects a timing slot by number; getTimeingInflation then reads that slot's data.
        ModbusRequest.writeByMap(mapOf("Timing_ID" to num), callback)
    }

    /**
     * 获取定时蓄能信息
     */
    override fun getTimeingInflation(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.TimingInflation, callback)
    }

    /**
     * 设置定时蓄能数据
     * 用来控制定时模式
     */
    override fun setTimeingInflation(array: ReadableArray, callback: Callback) {
        // Writes the array together with a map that sets Timing_Control to "1", so every save also
        // sets that control word.
        ModbusRequest.writeByReadableArrayReplaceData(
            array,
            mapOf("Timing_Control" to "1"),
            callback
        )
    }

    //endregion

    //region  分时电价

    /**
     * 设置分时电价编号
     */
    override fun setTimingSharingElectricityNo(num: Int, callback: Callback) {
        // Selects a time-of-use slot by number before its data is read or written.
        ModbusRequest.writeByMap(mapOf("TOU_ID" to num), callback)
    }

    /**
     * 获取分时电价编号信息
     */
    override fun getTimingSharingElectricity(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.TimeSharingElectricity, callback)
    }

    /**
     * 设置分时电价波谷信息
     */
    override fun setTimingSharingElectricity(array: ReadableArray, callback: Callback) {
        // Like setTimeingInflation, but the extra map sets TOU_Control to "1".
        ModbusRequest.writeByReadableArrayReplaceData(
            array,
            mapOf("TOU_Control" to "1"),
            callback
        )
    }

    //endregion

    //region 光伏总功率

    /**
     * 光伏总功率
     */
    override fun getPVTotalPower(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.pvTotalPower, callback)
    }

    //endregion

    //region 预留寄存器

    /**
     * 电池从机个数
     */
    override fun setBatterySerinNum(num: Int, callback: Callback) {
        // Single named-key write of the battery slave count.
        ModbusRequest.writeByMap(mapOf("BatConfig_ID" to num), callback)
    }

    /**
     * 远程开关机
     */
    override fun setRemoteOnOffControl(on: Boolean, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("Remote_On_Off_Control" to on.toInt()), callback)
    }

    /**
     * 能量调度的模式
     */
    override fun setEnergyStorageModeControl(mode: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("Energy_Storage_Mode_Control" to mode), callback)
    }

    /**
     * 手动指令关闭
     */
    override fun setPassiveStandbyMode(callback: Callback) {
        // Sets both power bounds to 0. Each setting is written under its plain key and also under
        // the key with ParseData.end32 appended, as in every manual-power write here.
        ModbusRequest.writeByMap(
            mapOf(
                "Passive_Manual_Blo${ParseData.end32}" to 0,
                "Passive_Manual_Blo" to 0,
                "Passive_Manual_Bup${ParseData.end32}" to 0,
                "Passive_Manual_Bup" to 0
            ),
            callback
        )
    }

    /**
     * 手动指令充电
     */
    override fun setPassiveChargingMode(charging: Int, callback: Callback) {
        // Charging uses the magnitude, so -500 and 500 both write 500 to all four keys.
        val absCha = Math.abs(charging)
        ModbusRequest.writeByMap(
            mapOf(
                "Passive_Manual_Blo${ParseData.end32}" to absCha,
                "Passive_Manual_Blo" to absCha,
                "Passive_Manual_Bup${ParseData.end32}" to absCha,
                "Passive_Manual_Bup" to absCha
            ),
            callback
        )
    }

    /**
     * 放电模式
     */
    override fun setPassiveDischargeMode(charging: Int, callback: Callback) {
        // Discharge is never positive: 3000 and -3000 both write -3000.
        var absCha = -Math.abs(charging)
        ModbusRequest.writeByMap(
            mapOf(
                "Passive_Manual_Blo${ParseData.end32}" to absCha,
                "Passive_Manual_Blo" to absCha,
                "Passive_Manual_Bup${ParseData.end32}" to absCha,
                "Passive_Manual_Bup" to absCha
            ),
            callback
        )
    }

    /**
     * 设置自动模式
     */
    override fun setPassiveAutoModeWithDirect(
        direct: Int,
        forwardPower: Int,
        isCharging: Int,
        minPower: Int,
        maxPower: Int,
        callback: Callback
    ) {
        // Copies the inputs so that only the values chosen below are negated.
        var newGdes = forwardPower
        var newBlo = minPower
        var newBup = maxPower
        // 根据方向和充放电状态，把对应的功率转为负值
        if (direct == 1 && isCharging == 0) {
            // For direct 1 with isCharging 0, the battery lower and upper bounds are negated. Only
            // positive values are flipped, so a negative input stays as given.
            if (newBlo > 0) newBlo = -1 * newBlo
            if (newBup > 0) newBup = -1 * newBup
        } else if (direct == 0 && isCharging == 1) {
            // For direct 0 with isCharging 1, only the grid target is negated.
            if (newGdes > 0) newGdes = -1 * newGdes
        } else if (direct == 0 && isCharging == 0) {
            // When both are 0, all three values are negated: forwardPower 1000, minPower 200 and
            // maxPower 800 become -1000, -200 and -800. direct 1 with isCharging 1, or any other
            // pair, leaves all three unchanged.
            if (newBlo > 0) newBlo = -1 * newBlo
            if (newBup > 0) newBup = -1 * newBup
            if (newGdes > 0) newGdes = -1 * newGdes
        }

        // Writes all three values, each under its plain key and its ParseData.end32 form, in one
        // request.
        ModbusRequest.writeByMap(
            mapOf(
                "Passive_Manual_Gdes${ParseData.end32}" to newGdes,
                "Passive_Manual_Gdes" to newGdes,
                "Passive_Manual_Blo${ParseData.end32}" to newBlo,
                "Passive_Manual_Blo" to newBlo,
                "Passive_Manual_Bup${ParseData.end32}" to newBup,
                "Passive_Manual_Bup" to newBup
            ),
            callback
        )
    }

    /**
     *获取削峰模式
     */
    override fun getPeakClippingMode(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.peakShavingMode, callback)
    }

    /**
     *设置削峰模式
     */
    override fun setPeakClippingMode(array: ReadableArray, callback: Callback) {
        // Same pass-through write as the other ReadableArray setters.
        ModbusRequest.writeByReadableArray(array, callback)
    }

    /**
     * 设置eps使能 待机时间
     */
    override fun setEPSModel(model: Int, waitTime: Int, callback: Callback) {
        // EPS enable and wait time are sent together in one write.
        ModbusRequest.writeByMap(
            mapOf(
                "EPS_Control" to model,
                "EPS_WaitTime" to waitTime
            ), callback
        )
    }

    /**
     * 设置当前PV输入方式
     */
    override fun setupCurrentPVInputMode(model: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("PV_InputMode_Config" to model), callback)
    }

    /**
     * 通道自检
     */
    override fun setChannelSelfInspection(callback: Callback) {
        // Writes 1 to the arc self-check command key.
        ModbusRequest.writeByMap(mapOf("ArcSelfCheckCommand" to 1), callback)
    }

    /**
     * 消除告警
     */
    override fun setRemoveAlarm(callback: Callback) {
        // Writes hex 1234 (4660 decimal) to the alarm-clear key and sets ArcAlarmCnt to 1 in the
        // same request.
        ModbusRequest.writeByMap(
            mapOf(
                "ArcingAlarmClear" to ParseUtil.hexStringToDecimal("1234"),
                "ArcAlarmCnt" to 1
            ), callback
        )
    }

    /**
     * 电弧检测
     */
    override fun setArcDetection(choise: Boolean, callback: Callback) {
        // The Boolean is converted to an Int before the write.
        ModbusRequest.writeByMap(mapOf("ArcingAlarmEnable" to choise.toInt()), callback)
    }

    //endregion

    //region 基础参数三

    override fun getBasicThreeConfig(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.basicConfigThree, callback)
    }

    override fun setBasicThreeConfig(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }

    //endregion

    //region 功率控制

    override fun getPowerControl(type: Int, callback: Callback) {
        // type is not used; every call reads the same powerControl group.
        ModbusRequest.readByJsonFile(reactContext, JsonFile.powerControl, callback)
    }

    override fun setPowerControl(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }

    //endregion

    //region PID功率补偿

    override fun getPidInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.pid, callback)
    }

    override fun setPidInfo(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }

    override fun setPidSwitch(enable: Boolean, callback: Callback) {
        // The Boolean is converted to an Int before the write.
        ModbusRequest.writeByMap(mapOf("PID_Auto_running_enable" to enable.toInt()), callback)
    }

    //endregion

    //region 拉弧控制

    override fun getPullArcInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.pullArcInfo, callback)
    }

    /**
     *设置拉弧告警次数
     * @param num
     */
    override fun setArcAlarmNum(num: Int, callback: Callback) {
        // Sets the arc alarm count to the given number; setRemoveAlarm also writes this key, with
        // 1.
        ModbusRequest.writeByMap(mapOf("ArcAlarmCnt" to num), callback)
    }


    //endregion

    //region 电弧



    override fun getAddressArcInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.arcinfo, callback)
    }


    //endregion

    //region  设备Id读取

    override fun getEquipmentModel(callback: Callback) {
        //获取本地存储的序列号，解析出设备型号
        GlobalScope.launch(Dispatchers.IO) {
            // Collects the keys Serial_Number0 to Serial_Number9 and loads their cached values
            // from DbManager, which the constructor initialized.
            val keys = mutableListOf<String>()
            for (index in 0..9) {
                keys.add("Serial_Number$index")
            }
            val serialNumbers = DbManager.loadDataByKeys(keys)
            val values = mutableListOf<String>()
            serialNumbers.forEach {
                // Each stored hex value is converted to ASCII text, and the parts are joined in
                // the order DbManager returns them.
                values.add(ParseUtil.hexToASCII(it.value))
            }
            var deviceModel: String? = values.joinToString("")
            // If the joined text is empty or shorter than 20 characters, the connected Bluetooth
            // device's name is used instead. That name may be null.
            if (deviceModel.isNullOrEmpty() || deviceModel.length < 20) {
                deviceModel = DeviceInfo.getInstance().bleDevice?.name
            }
            // Only text of exactly 20 characters yields a key: the characters at positions 3, 4
            // and 5, so "ABCDEFGHIJKLMNOPQRST" gives "DEF". Any other length gives an empty key,
            // and a null name gives a null key.
            val modelKey = if (deviceModel == null) null else if (deviceModel.length == 20) {
                deviceModel.substring(3, 6)
            } else {
                ""
            }
            val targetMap = Arguments.createMap()

            // Finds the first entry in the local device-model list whose key matches. With no
            // match, value and deviceId stay null.
            val model =
                LocalJsonUtils.getInstance().getDeviceModel(reactContext)?.info?.firstOrNull { it?.key == modelKey }
            val value = model?.value
            val codeId = model?.deviceId

            targetMap.putString("key", modelKey)
            targetMap.putString("value", value)
            targetMap.putString("copyValue", value)
            targetMap.putString("deviceId", codeId)

            // Reports code 0 whether or not a model was found, so callers must check the map's
            // fields.
            callback.invoke(0, "成功", targetMap)
        }
    }

    //endregion

    //region 安规第二版本

    /**
     * 获取安规的所有参数
     */
    override fun getSafetyAllData(content: String, callback: Callback) {
        // Parsing of content happens in SafetyRule4; the action object delivers the result to the
        // callback.
        SafetyRule4.getSaftyJsonForData(content, SafetyAllDataAction(callback))
    }

    /**
     * 设置安规的所有参数
     */
    override fun setSafetyAllData(config: ReadableMap, callback: Callback) {
        // The whole config map is passed to SafetyRule4 without changes.
        SafetyRule4.setSafetyAllData(config, callback)
    }

    //endregion

    //region IV扫描

    override fun setIVScanSwitch(enable: Boolean, cycle: Int, callback: Callback) {
        // Enable flag and scan period are written in one request.
        ModbusRequest.writeByMap(
            mapOf(
                "IVCurveScan_Control" to enable.toInt(),
                "IVCurveScan_Period" to cycle
            ), callback
        )
    }

    /**
     * Writes 1 to the one-shot key to start a single scan.
     */
    override fun setIVScanActive(callback: Callback) {
        ModbusRequest.writeByMap(mapOf("IVCurveScan_Oneshot" to 1), callback)
    }

    /**
     * Selects which channel's scan data is read next.
     */
    override fun setIVScanActiveAndChannel(channel: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("IVCurveScan_ReadChannel" to channel), callback)
    }

    override fun getIVScanInfoWithPage(page: Int, callback: Callback) {
        // Reads one page of scan results from the device file.
        RWFile.readIvScan(page, callback)
    }

    //endregion

    //region PCU、电池

    override fun getPCUPartOne(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.pcuPartOne, callback)
    }

    override fun getBDUPartOne(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.bduInfo, callback)
    }

    override fun getBMSPartOne(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.bmsInfo, callback)
    }

    override fun getNewBMSPartOne(callback: Callback) {
        // Reads the same bmsInfo group as getBMSPartOne.
        ModbusRequest.readByJsonFile(reactContext, JsonFile.bmsInfo, callback)
    }

    override fun getCoreFunction(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.coreFunction, callback)
    }


    /**
     * 清除电池PCU数据,清除事件,清除全部
     */
    override fun setClearBattery(
        clearBattery: Boolean,
        clearEvent: Boolean,
        clearAll: Boolean,
        callback: Callback
    ) {
        // Clear-all takes priority: it writes 0001 to register 42203 and returns, ignoring the
        // other two flags.
        if (clearAll) {
            ModbusRequest.writeInfo(
                42203,
                1,
                "000" + clearAll.toInt(),
                SetClearBatteryCallback1(callback)
            )
            return
        }

        // Packs the flags as bits 2 and 1, with bit 0 always zero. For example, clearEvent true
        // and clearBattery false give binary 100, which is hex 4; both false give 0. The word goes
        // to register 60005.
        val data = (clearEvent.toInt().toString() + clearBattery.toInt().toString()) + "0"
        ModbusRequest.writeInfo(
            60005,
            1,
            ParseUtil.binaryStringToHexString(data).zeroPadding(4),
            SetClearBatteryCallback2(callback)
        )
    }

    //endregion

    //region 安规第三版本

    /**
     * 获取国家安规版本 、安规Id
     */
    override fun getSafetyCountryAndVersion(callback: Callback) {

        // Runs in an IO coroutine, and the callback fires from there.
        GlobalScope.launch(Dispatchers.IO) {
            loadSafetyCountryAndVersion(callback)
        }
    }

    /**
     * 设置国家、区域、安规版本
     * @param country :国家
     * @param region :区域
     * @param version :安规版本
     */
    override fun setSafetyVersionCountry(country: Int, region: Int, version: Int, callback: Callback) {
        // Country and region are joined into one string, so country 3 and region 1 give "3-1". The
        // version is sent in the same request.
        ModbusRequest.writeByMap(
            mapOf(
                "Country_Code" to "$country-$region",
                "Safety_Version" to version
            )

            , callback
        )
    }
    //endregion

    //region RS485接口

    /**
     * 对应关系
     * 键为硬件数值，值为实际数值
     * @return <Int, Int> 波特率对应关系
     */

    fun getRS485_baundType(): Map<Int, Int> {
        // Keys are the values stored on the device; the mapped numbers are what getBasicOneConfig
        // reports and what setupRS485ConfigWithAddress accepts.
        return RS485_baundType
    }

    /**
     * 设置RS485地址
     * @param address: 地址
     * @param baud: 波特率(实际波特率)
     * @param stopBit: 停止位
     * @param parityBit: 校验位
     */
    override fun setupRS485ConfigWithAddress(
        address: Int,
        baud: Int,
        stopBit: Int,
        parityBit: Int,
        callback: Callback
    ) {
        // Starts from the given baud, so a number with no entry in the map is written unchanged.
        var newBaound = baud
        // Reverse lookup of the device key whose mapped number equals baud. For example, 10 maps
        // back to 0 and 0 back to 2, undoing getBasicOneConfig. The mapped numbers are all
        // distinct, so at most one key matches.
        val valueKeys = RS485_baundType.filter { it.value == baud }
        if (valueKeys.keys.toList().isNotEmpty()) {
            newBaound = valueKeys.keys.toList()[0]
        }
        // The ParseData.end32 form of the baud key is written as 0, and the plain key gets the
        // value. RS485Config_Control is set to 1 in the same request.
        val data = mapOf(
            "RS485Config_Address" to address,
            "RS485Config_Baud${ParseData.end32}" to 0,
            "RS485Config_Baud" to newBaound,
            "RS485Config_StopBit" to stopBit,
            "RS485Config_ParityBit" to parityBit,
            "RS485Config_Control" to 1
        )
        ModbusRequest.writeByMap(data, callback)
    }
    //endregion


    //region 离网算法

    override fun getOffGridModel(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.offGridMode, callback)
    }

    override fun setOffGridModel(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }

    //endregion

    //region 全厂发电容量
    override fun getAllGeneratingCapacity(callback: Callback) {
        // Reads both keys of the total, the ParseData.end32 form and the plain form, which are the
        // keys setAllGeneratingCapacity writes.
        val keys = arrayListOf(
            "Factory_PV_Generation_Total${ParseData.end32}",
            "Factory_PV_Generation_Total"
        )
        ModbusRequest.readByKeyList(keys, callback)
    }

    override fun setAllGeneratingCapacity(total: Int, callback: Callback) {
        // The ParseData.end32 key is set to 0, and the plain key holds total.
        ModbusRequest.writeByMap(
            mapOf(
                "Factory_PV_Generation_Total${ParseData.end32}" to 0,
                "Factory_PV_Generation_Total" to total
            ), callback
        )
    }


    //endregion


    //region CT校正

    override fun setCTCorrect(callback: Callback) {
        // Writes 1 to start the CT calibration.
        ModbusRequest.writeByMap(mapOf("CT_Auto_Calibrate" to 1), callback)
    }

    //endregion

    //region 三相不平衡

    override fun setOffBalanceSupport(enable: Boolean, callback: Callback) {
        // The Boolean is converted to an Int before the write.
        ModbusRequest.writeByMap(mapOf("UnbalancedSupport_Control" to enable.toInt()), callback)
    }

    //endregion

    //region 硬件防回流

    /**
     * 获取硬件防回流
     */
    override fun getHardRefluxConfig(callback: Callback) {
        // Single-key read; setHardRefluxConfig writes the same key.
        ModbusRequest.readByKeyList(arrayListOf("Hard_Reflux_Config"), callback)
    }

    /**
     * 设置硬件防回流
     *
     * @param enable 是否开启硬件防回流
     */
    override fun setHardRefluxConfig(enable: Boolean, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("Hard_Reflux_Config" to enable.toInt()), callback)
    }

    //endregion

    //region 功率比值

    override fun setPowerRatio(
        generation: Double,
        purchase: Double,
        selling: Double,
        charge: Double,
        discharge: Double,
        callback: Callback
    ) {
        // All five ratios are passed as Double values in one map, and any conversion to register
        // content happens in writeByMap.
        ModbusRequest.writeByMap(
            mapOf(
                "PV_Generation_Ratio" to generation,
                "Energy_Purchase_Ratio" to purchase,
                "Energy_Selling_Ratio" to selling,
                "Bat_Charge_Ratio" to charge,
                "Bat_Discharge_Ratio" to discharge
            ), callback
        )
    }


    //endregion

    //region 设置可用CT变比

    override fun getCTVariable(callback: Callback) {
        ModbusRequest.readByKeyList(arrayListOf("CT_rate"), callback)
    }

    override fun setCTVariable(value: Int, callback: Callback) {
        // Writes the same CT_rate key that getCTVariable reads.
        ModbusRequest.writeByMap(mapOf("CT_rate" to value), callback)
    }

    //endregion

    //region 意大利自动测试

    override fun setItalyAutoTest(value: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("Italy_AutoTest" to value), callback)
    }

    override fun getItalyTestData(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.ItalianTest, callback)
    }

    //endregion

    //region 内部信息

    override fun getInternalInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.internalInfo, callback)
    }

    //endregion

    //region 历史电能回馈
    /**
     * 设置历史电量参数
     * @param year 查询多少年前的数据
     * @param month 月份
     * @param day 日
     * @param timeChoise 月历史 年历史
     * @param typeChoise 发电，购电、放电、充电
     */
    override fun setElectricityBackYear(
        year: Int,
        month: Int,
        day: Int,
        timeChoise: Int,
        typeChoise: Int,
        callback: Callback
    ) {
        // Only stores the parameters and reports success; nothing is sent to the device until
        // getHistoryElectricity runs.
        this.historyEnergyParams = arrayOf(year, month, day, timeChoise, typeChoise)
        callback.invoke(0, "成功")
    }

    /**
     * 根据所属天获取历史充电、放电、购电、发电
     */
    override fun getHistoryElectricity(callback: Callback) {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val params = this.historyEnergyParams
        // Requires setElectricityBackYear to run first; without stored parameters it answers code
        // 14 and reads nothing.
        if (params == null || params.isEmpty()) {
            callback.invoke(14, "写入参数数据不正确，请查看写入范围")
            return
        }

        // The first stored value counts years back from the current year, so storing 2 in year Y
        // reads year Y-2. The other four values pass through unchanged.
        RWFile.readHistoryEnergy(
            calendar[Calendar.YEAR] - params[0],
            params[1], params[2], params[3], params[4],
            callback
        )
    }

    //endregion

    //region PLC信息
    override fun getPLCInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.PLCInfo, callback)
    }

    override fun setPLCTxAnalogPower(value1: Int, value2: Int, callback: Callback) {
        // Each value becomes two hex digits, and the pair fills one register at 8477 with value1
        // in the high byte. For example, 18 and 32 give hex 12 and 20, so the content is 1220.
        val hexValue1 = ParseUtil.decimalToHexString(value1).zeroPadding(2)
        val hexValue2 = ParseUtil.decimalToHexString(value2).zeroPadding(2)
        ModbusRequest.writeInfo(
            8477, 1, (hexValue1 + hexValue2),
            SetPLCTxAnalogPowerCallback(callback)
        )
    }
    //endregion


    //region 远程控制
    override fun setRemoteControlManualTrigger(callback: Callback) {
        // Writes the fixed word 0001 to register 42200 as a trigger.
        ModbusRequest.writeInfo(
            42200,
            1,
            "0001",
            SetRemoteControlManualTriggerCallback(callback)
        )
    }

    override fun setRemoteControlTriggerOperation(handUp: Boolean, callback: Callback) {
        // Register 42201 gets 0000 or 0001 from the hand-up flag.
        ModbusRequest.writeInfo(
            42201,
            1,
            "000" + handUp.toInt(),
            SetRemoteControlTriggerOperationCallback(callback)
        )
    }
    //endregion


    //region 功率响应
    override fun getConfluenceInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.confluenceInfo, callback)
    }

    override fun getConfluenceInfoTwo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.confluenceInfoTwo, callback)
    }


    //endregion

    override fun getResonanceSensitivity(callback: Callback) {
        ModbusRequest.readByKeyList(arrayListOf("Resonance_Sensitivity"), callback)
    }

    override fun setResonanceSensitivity(num: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("Resonance_Sensitivity" to num), callback)
    }


    //region DPWM开关相关的信息
    override fun getDPWMEnable(callback: Callback) {
        ModbusRequest.readByKeyList(arrayListOf("ControlWord1"), callback)
    }

    override fun setDPWMEnable(enable: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("ControlWord1" to enable), callback)
    }
    //endregion

    //region 电池类型

    override fun setBatteryTypeConfigWithType(type: Int, data: Int, callback: Callback) {
        // type 1 selects the protocol key; any other type writes the cell-type key.
        val subKey = if (type == 1) "BatConfig_Potocol" else "BatConfig_Cell_Type"

        val params = mapOf(subKey to data)
        ModbusRequest.writeByMap(params, callback)
    }


    //endregion


    //region 终端实时请求
    override fun setPCUQueryControlWord(controlId: Int, callback: Callback) {
        // Writes the control id as given, with no range check, unlike setBMSQueryControlWord.
        ModbusRequest.writeByMap(mapOf("PCU_Inquire" to controlId), callback)
    }


    override fun setBDUQueryControlWord(controlId: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("BDU_Inquire" to controlId), callback)
    }

    override fun setBMSQueryControlWord(
        packId: Int,
        controlId: Int,
        faultId: Int,
        callback: Callback
    ) {
        // Keeps each field within one hex digit: pack and control must be 1 to 15, and fault 1 to
        // 5. Anything else answers code 14 before any write.
        if (packId < 1 || packId >= 16 || controlId < 1 || controlId >= 16 || faultId < 1 || faultId >= 6) {
            callback.invoke(14, "写入参数数据不正确，请查看写入范围")
            return
        }
        // Fault and control each give one hex digit, and pack gives two; they are concatenated
        // from high to low. For example, fault 2, control 3 and pack 5 form hex 2305, which is
        // converted back to a number for the write.
        val faultString = ParseUtil.decimalToHexString(faultId).toString()
        val controlString = ParseUtil.decimalToHexString(controlId).toString()
        val packString = ParseUtil.decimalToHexString(packId).zeroPadding(2)
        val bms = ParseUtil.hexStringToDecimal(faultString + controlString + packString)
        ModbusRequest.writeByMap(mapOf("BMS_Inquire" to bms), callback)
    }
    //endregion


    override fun getPCUWarningInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.pcuWarning, callback)
    }

    override fun getPCUFaultInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.pcuFault, callback)
    }

    override fun getBDUFaultInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.bduFault, callback)
    }

    override fun getBMSPackFault(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.bmsCellFault, callback)
    }

    override fun getBMSPackInfo(callback: Callback) {
        ModbusRequest.readByJsonFile(reactContext, JsonFile.bmsCellInfo, callback)
    }

    override fun test(callback: Callback) {

    }


    fun getDeviceIdentifier(callback: Callback) {
        // Reads the device code from the device file and hands the result to the callback.
        RWFile.readDeviceCode(callback)
    }

    /**
     * 紧急模式漏电流控制
     */
    fun setEmergencyModeLeakageControl(value: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("LeakageCurrentDetection" to value), callback)
    }


    /**
     * 智能导流模块参数
     */
    fun getIntelligentLoadBlockData(callback: Callback) {
        // Reads the range 0xA753 to 0xA761 using the four_energyParameter table; the matching
        // setter writes back through writeByReadableArray.
        ModbusRequest.readByAddress(0xA753, 0xA761, "four_energyParameter", callback)
    }

    fun setIntelligentLoadBlockData(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }
    /**
     *电池保护参数
     */
    fun getBatteryConfig(callback: Callback) {
        // Reads the range 0xA6CC to 0xA725 using the same four_energyParameter table.
        ModbusRequest.readByAddress(0xA6CC, 0xA725, "four_energyParameter", callback)
    }

    fun setBatteryConfig(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }

    /**
     *设置模块设备数据
     */
    fun getFactoryData(callback: Callback) {
        // Reads the range 0xEA60 to 0xEA76 using the four_factory table;
        // getFactoryCalibrationCoefficientData reads the range that starts just after it.
        ModbusRequest.readByAddress(0xEA60, 0xEA76, "four_factory", callback)
    }

    fun setFactoryData(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }


    /**
     * 设置系统夜间最大购售电功率
     */
    fun getNightMaximumBuyOrSellPowerOfSystem(callback: Callback) {
        // Reads the range 0xA447 to 0xA448 using the four_writeCommands table. The setter below
        // writes by key names instead of by address.
        ModbusRequest.readByAddress(0xA447, 0xA448, "four_writeCommands", callback)
    }

    fun setNightMaximumPowerOfSystemBuyData(
        buyNum: Int,
        sellNum: Int,
        callback: Callback
    ) {
        // Buy and sell limits are written together in one request.
        ModbusRequest.writeByMap(
            mapOf(
                "Night_Allow_Buy_Grid_UpperLimit" to buyNum,
                "Night_Allow_Sell_Grid_UpperLimit" to sellNum
            ), callback
        )
    }


    /**
     * 设置是否夜间启动
     */
    fun getNightStartFunctionEnable(callback: Callback) {
        ModbusRequest.readByKeyList(arrayListOf("NightStartEnable"), callback)
    }

    fun setNightStartFunctionEnable(enable: Int, callback: Callback) {
        ModbusRequest.writeByMap(mapOf("NightStartEnable" to enable), callback)
    }

    /**
     * 设置模块设备系数
     */
    fun getFactoryCalibrationCoefficientData(callback: Callback) {
        // Reads the range 0xEA77 to 0xEACF using the four_factory table.
        ModbusRequest.readByAddress(0xEA77, 0xEACF, "four_factory", callback)
    }

    fun setFactoryCalibrationCoefficientData(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }

    fun readRecorderIndex(callback: Callback) {
        // Reads the recorder index; its names can then be passed to readRecorderInfo.
        RWFile.readRecorderIndex(callback)
    }

    fun readRecorderInfo(indexName: String, num: Int, callback: Callback) {
        RWFile.readRecorderInfo(indexName, num, callback)
    }

    fun getModbusProtocolVersion(callback: Callback) {
        ModbusRequest.readByKeyList(
            arrayListOf("Modbus_Protocol_Version"),
            callback
        )
    }

    fun restorePollingInterface() {
        // Handed to pauseLoop, like the first-power-on check.
        pauseLoop(ModBusModule4RestorePollingInterface)
    }

    fun triggerRecorder(callback: Callback) {
        // Writes 0001 to register 42202 to start the recorder; getRecorderReadResult then collects
        // the result through pauseLoop.
        ModbusRequest.writeInfo(42202, 1, "0001", TriggerRecorderCallback(callback))
    }

    fun getRecorderReadResult(callback: Callback) {
        pauseLoop(RecorderReadResultAction(callback))
    }


    /**
     * 设置光伏分支最大电流
     * @param value 最大值
     */
    override fun setPVBranch(value: Double, callback: Callback) {
        // The limit is passed as a Double under a single key, the same key getPVBranch reads.
        ModbusRequest.writeByMap(mapOf("pv_branch_current_limit" to value), callback)
    }

    /**
     * 获取光伏分支最大电流
     */
    override fun getPVBranch(callback: Callback) {
        ModbusRequest.readByKeyList(arrayListOf("pv_branch_current_limit"), callback)
    }


    //region GFCI系数
    /**
     * 设置GFCI系数
     */
    fun setGFCICoefficient(array: ReadableArray, callback: Callback) {
        ModbusRequest.writeByReadableArray(array, callback)
    }

    fun getGFCICoefficient(callback: Callback) {
        // 30000-30001
        ModbusRequest.readByAddress(30000, 30001, "four_system", callback)
    }
    //endregion 
}
