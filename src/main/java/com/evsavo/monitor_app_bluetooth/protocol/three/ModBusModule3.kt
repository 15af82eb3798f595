/*
 * Turns each page's get or set call into one Modbus register read or write sent through
 * BluetoothSource, and hands the device's ResultBean to a per-page handler class that formats it
 * for the React Native Callback. Getters pass a hex start address from RegisterAddress and a
 * register count to read. Setters build a payload of four hex digits per register, using the hex
 * helpers or BaseSetting. They pass it to write with a dedicated result class, or to send, which
 * answers only code and message. Many handlers also receive this module. The only state is
 * reactContext, which the constructors also hand to LocalJsonUtils. The hard-reflux and CT getters
 * first go through getMaskWithIndex and then their own handler.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three

import android.content.Context
import com.evsavo.monitor_app_bluetooth.ModBusFunInterface
import com.evsavo.monitor_app_bluetooth.enums.SFGetAddressMaskType
import com.evsavo.monitor_app_bluetooth.protocol.three.RegisterAddress as RA
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.action.SaftyRule
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * @Description :协议 3.0 方法调用控制
 * Every page reads or writes registers and hands the answer to its callback class.
 */
class ModBusModule3 : ModBusFunInterface {

    /**
     * Kept for the calls that need a context: the safety-rule file calls, getSafetyAllData and
     * setSafetyAllData.
     */
    val reactContext: ReactApplicationContext

    /**
     * The context is stored first and then set on the LocalJsonUtils singleton, so that singleton
     * holds this context from construction on.
     */
    constructor(reactContext: ReactApplicationContext) {
        this.reactContext = reactContext
        // the remote-debug readers take no Context
        LocalJsonUtils.instance.setContext(reactContext)
    }

    /**
     * Wraps a plain Context in a ReactApplicationContext and delegates to the constructor above,
     * so LocalJsonUtils is set on this path too.
     */
    constructor(context: Context) : this(ReactApplicationContext(context))

    //region 读写

    /** Reads count registers from address (Modbus 03). */
    private fun read(address: String, count: Int, result: (ResultBean) -> Unit) {
        // The read frame is built from the hex start address and count. result receives the
        // ResultBean when BluetoothSource answers. No protocol argument is passed, so
        // BluetoothSource's default applies.
        BluetoothSource.getInstance().write(ModBusProtocol().getCode(address, count), callback = result)
    }

    /** Writes data (four hex digits a register) from address (Modbus 0x10). */
    private fun write(address: String, data: String, result: (ResultBean) -> Unit) {
        // The register count is data.length / 4, so the payload is expected to be whole four-digit
        // words: "00010064" counts as 2 registers.
        BluetoothSource.getInstance()
            .write(ModBusProtocol().getCode(address, data.length / 4, data), callback = result)
    }

    /** Writes and answers the code and message only. */
    private fun send(address: String, data: String, callback: Callback) {
        // Only it.code and it.message reach the JavaScript callback, and any data in the answer is
        // dropped. Setters that report more use their own result classes with write instead.
        write(address, data) { callback.invoke(it.code, it.message) }
    }

    /**
     * Parses address as hex, adds a decimal offset and returns uppercase hex padded to four
     * digits. at("1000", 4) gives "1004", and at("0400", 0x50) gives "0450". padStart only pads,
     * so a sum above FFFF comes out longer than four digits.
     */
    private fun at(address: String, offset: Int) =
        Integer.toHexString(address.toInt(16) + offset).uppercase().padStart(4, '0')

    /**
     * Keeps only the low byte, as two digits: 300 gives "2C" and -1 gives "FF".
     */
    private fun hex2(value: Int) = "%02X".format(value and 0xFF)

    /**
     * Masks to 16 bits, so a negative value is written as two's complement: -1 gives "FFFF", and
     * 70000 wraps to "1170".
     */
    private fun hex4(value: Int) = "%04X".format(value and 0xFFFF)

    /**
     * Two registers, high word first. %X prints a negative Int as its unsigned 32-bit form, so
     * -500 gives "FFFFFE0C".
     */
    private fun hex8(value: Int) = "%08X".format(value)

    /**
     * One register: "0001" for true, "0000" for false.
     */
    private fun bit(value: Boolean) = if (value) "0001" else "0000"

    //endregion

    //region 基础公共参数

    override fun checkIsFirstPowerOn(callback: Callback) {
        read(RA.First_Power_On, 1, CheckIsFirstPowerOnHandler(callback))
    }

    override fun setupFistPowerOnWithChange(change: Boolean, callback: Callback) {
        // Writes to the same register that checkIsFirstPowerOn reads, and answers through its own
        // result class rather than send.
        write(RA.First_Power_On, bit(change), SetupFistPowerOnWithChangeResult(callback))
    }

    override fun getCurrentSystemTime(callback: Callback) {
        // Six registers from System_Time, the same six words setupSystemTimeWithYear writes from
        // that address.
        read(RA.System_Time, 6, CurrentSystemTimeCallback(callback))
    }

    /**
     * The year goes as two digits (2024 is 24), as CurrentSystemTimeCallback reads it back.
     */
    override fun setupSystemTimeWithYear(year: Int, month: Int, day: Int, hour: Int, minuter: Int, second: Int, callback: Callback) {
        // For 2024-03-05 14:07:09 the payload is "0018" "0003" "0005" "000E" "0007" "0009": 24 hex
        // digits, so six registers.
        val content = hex4(year % 100) + hex4(month) + hex4(day) + hex4(hour) + hex4(minuter) + hex4(second)
        write(RA.System_Time, content, SetupSystemTimeWithYearResult(callback))
    }

    override fun setParallelMasterSlave(choise: Int, callback: Callback) {
        // One register. Values above 65535 wrap in hex4.
        send(RA.Parallel_Master_Slave, hex4(choise), callback)
    }

    override fun setParallelAddress(address: Int, callback: Callback) {
        send(RA.Parallel_Address, hex4(address), callback)
    }
    //endregion

    //region 安规

    override fun writeSaftyRuleFile(text: String) {
        // Takes no callback. The work and any reply are left to SaftyRule with the React context.
        SaftyRule().writeRule(reactContext, text)
    }

    override fun readDeviceSafteRules() {
        SaftyRule().readDeviceSafteRules(reactContext)
    }

    override fun getPowerOnConfig(callback: Callback) {
        // Twelve registers from connectWaitTime. setPowerOnConfig writes from the same start, with
        // a length set by BaseSetting's payload, not by this count.
        read(RA.connectWaitTime, 12, PowerOnConfigResultHandler(callback, this))
    }

    override fun setPowerOnConfig(array: ReadableArray, callback: Callback) {
        // The register count comes from the length of BaseSetting's hex string, through write.
        send(RA.connectWaitTime, BaseSetting().setPowerOnConfigList(array), callback)
    }

    override fun getVoltageProtectConfig(callback: Callback) {
        // 18 registers. The setter below writes from the same address but answers through
        // SetVoltageProtectConfigResult instead of send.
        read(RA.voltage_Config, 18, VoltageProtectConfigCallback(callback, this))
    }

    override fun setVoltageProtectConfig(array: ReadableArray, callback: Callback) {
        write(RA.voltage_Config, BaseSetting().setVoltageProtectConfigList(array), SetVoltageProtectConfigResult(callback))
    }

    override fun getFrequencyProtectConfig(callback: Callback) {
        // 14 registers. The frequency setter writes from the same start address.
        read(RA.frequencyConfig, 14, FrequencyProtectConfigCallback(callback, this))
    }

    override fun setFrequencyProtectConfig(array: ReadableArray, callback: Callback) {
        send(RA.frequencyConfig, BaseSetting().setFrequencyProtectConfigList(array), callback)
    }

    override fun getOvervoltageAndUnderload(callback: Callback) {
        // 23 registers from remoteConfig. The handler receives this module as well.
        read(RA.remoteConfig, 23, ModBusModule3OvervoltageAndUnderloadCallback(callback, this))
    }

    override fun setOvervoltageAndUnderload(array: ReadableArray, callback: Callback) {
        send(RA.remoteConfig, BaseSetting().setOvervoltageAndUnderloadList(array), callback)
    }

    override fun getOverFrequencyReduction(callback: Callback) {
        // 35 registers, the longest of the safety-block reads.
        read(RA.frequencyDerateConfig, 35, ModBusModule3OverFrequencyReductionCallback(callback, this))
    }

    override fun setOverFrequencyReduction(array: ReadableArray, callback: Callback) {
        send(RA.frequencyDerateConfig, BaseSetting().setOverFrequencyReductionList(array), callback)
    }

    override fun getLVRTConfig(callback: Callback) {
        // 32 registers from vRTConfig. setLVRTConfig writes from the same start.
        read(RA.vRTConfig, 32, ModBusModule3LVRTConfigCallback(callback, this))
    }

    override fun setLVRTConfig(array: ReadableArray, callback: Callback) {
        send(RA.vRTConfig, BaseSetting().setLVRTConfigList(array), callback)
    }

    override fun getReactivePowerConfig(callback: Callback) {
        // 34 registers from reactiveConfig.
        read(RA.reactiveConfig, 34, ReactivePowerConfigResultHandler(callback, this))
    }

    override fun setReactivePowerConfig(array: ReadableArray, callback: Callback) {
        send(RA.reactiveConfig, BaseSetting().setReactivePowerConfigList(array), callback)
    }

    override fun getDCIProtectConfig(callback: Callback) {
        // 13 registers from dCI_Config.
        read(RA.dCI_Config, 13, DciProtectConfigCallback(callback, this))
    }

    override fun setDCIProtectConfig(array: ReadableArray, callback: Callback) {
        send(RA.dCI_Config, BaseSetting().setDCIProtectConfigList(array), callback)
    }

    override fun getIsLandAndGFCIWithISOConfig(callback: Callback) {
        // Six registers from islandConfig, the start that setIsLandIsOK writes from.
        read(RA.islandConfig, 6, ModBusModule3IsLandAndGFCIWithISOConfigCallback(callback, this))
    }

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
        // BaseSetting packs the five flags and three limits into one hex string, written from
        // islandConfig.
        val content = BaseSetting().setIsLandIsOK(
            isLand, singIsLand, gfciIsOK, insulationIsOK, groundingIsOK,
            insulationProtectionValue, isoLeakageCurrentLimit, gfciLimit
        )
        send(RA.islandConfig, content, callback)
    }

    override fun getSafetyAllData(content: String, callback: Callback) {
        // No device access: it answers at once with code 0, "成功" and what BaseSetting builds from
        // content. If BaseSetting throws, the callback is not invoked.
        callback.invoke(0, "成功", BaseSetting().getSafetyAllData(reactContext, content))
    }

    override fun setSafetyAllData(config: ReadableMap, callback: Callback) {
        // BaseSetting receives the callback and answers it itself.
        BaseSetting().setSafetyAllData(reactContext, config, callback)
    }

    override fun getSafetyCountryAndVersion(callback: Callback) {
        // Two registers: country and region share the first as two bytes, and version fills the
        // second, as setSafetyVersionCountry writes them.
        read(RA.Country_Code, 2, SafetyCountryAndVersionCallback(callback))
    }

    override fun setSafetyVersionCountry(country: Int, region: Int, version: Int, callback: Callback) {
        // Country 3, region 1 and version 258 give "03" "01" "0102", two registers. Country or
        // region above 255 loses its high bits in hex2.
        send(RA.Country_Code, hex2(country) + hex2(region) + hex4(version), callback)
    }
    //endregion

    //region 基础参数

    override fun getBasicOneConfig(callback: Callback) {
        // 0x40 is 64 registers, the block size most pages here read.
        read(RA.Basic_One, 0x40, GetBasicOneConfigHandler(callback, this))
    }

    override fun getBasicTwoConfig(callback: Callback) {
        read(RA.Basic_Two, 0x40, GetBasicTwoConfigHandler(callback, this))
    }

    override fun setBasicTwoConfig(array: ReadableArray, callback: Callback) {
        // Writing starts four registers past the block start that getBasicTwoConfig reads, so the
        // first four registers of that block are not written.
        write(at(RA.Basic_Two, 4), BaseSetting().setBasicTwoConfigList(array), SetBasicTwoConfigCallback(callback))
    }

    override fun getBasicThreeConfig(callback: Callback) {
        read(RA.Basic_Three, 0x40, GetBasicThreeConfigHandler(callback, this))
    }

    override fun setBasicThreeConfig(array: ReadableArray, callback: Callback) {
        // Same four-register offset as the basic-two write.
        write(at(RA.Basic_Three, 4), BaseSetting().setBasicThreeConfig(array), SetBasicThreeConfigCallback(callback))
    }

    override fun setBatteryCommuicationProtocal(choise: Int, callback: Callback) {
        send(RA.Battery_Protocol, hex4(choise), callback)
    }

    override fun getAllChannel(callback: Callback) {
        // 24 registers, one per channel entry, the same span setupChanelWithChanelData writes.
        read(RA.All_Channel, 24, GetAllChannelHandler(callback))
    }

    override fun setupChanelWithChanelData(array: ReadableArray, callback: Callback) {
        // Each array entry becomes one register, in order: [1, 0, 2] gives "000100000002". An
        // empty array gives an empty payload and a count of zero.
        val content = (0 until array.size()).joinToString("") { hex4(array.getInt(it)) }
        write(RA.All_Channel, content, SetupChanelWithChanelDataResult(callback))
    }

    override fun getParallelControl(callback: Callback) {
        // Three registers, in the order setParallelControl writes them: parallel, slave, address.
        read(RA.Parallel_Control, 3, ParallelControlResultHandler(callback))
    }

    override fun setParallelControl(parallel: Int, slave: Int, address: Int, callback: Callback) {
        send(RA.Parallel_Control, hex4(parallel) + hex4(slave) + hex4(address), callback)
    }

    override fun getLogicalInterfaceStatus(callback: Callback) {
        // One register, which setLogicalInterfaceStatus writes as 0 or 1.
        read(RA.Logical_Interface, 1, ModBusModule3LogicalInterfaceStatusCallback(callback))
    }

    override fun setLogicalInterfaceStatus(status: Boolean, callback: Callback) {
        send(RA.Logical_Interface, bit(status), callback)
    }

    /**
     * The block's four mask registers; type 1 (currency) adds the version register after them.
     */
    override fun getAddressMaskWithType(type: Int, callback: Callback) {
        // The start address depends on type alone, through SFGetAddressMaskType.
        val start = SFGetAddressMaskType.getAddressMaskStartWithType(type)
        read(start, if (type == 1) 5 else 4, GetAddressMaskWithTypeHandler(callback, type))
    }

    override fun getMaskWithIndex(startAddress: String, index: Int, callback: Callback, result: (Int?, String?, Int?) -> Unit) {
        // Four registers from startAddress. index goes to ModBusModule3MaskWithIndexCallback, and
        // the lambda only forwards its three values to result.
        read(startAddress, 4, ModBusModule3MaskWithIndexCallback(callback, index) { code, msg, enable ->
            result(code, msg, enable)
        })
    }
    //endregion

    //region 远程控制

    override fun getRemoteContolPartOne(callback: Callback) {
        // Reads the whole 64-register block. The setter for part two writes from four registers
        // in.
        read(RA.Remote_Control_One, 0x40, RemoteContolPartOneResultHandler(callback, this))
    }

    override fun getRemoteContolPartTwo(callback: Callback) {
        read(RA.Remote_Control_Two, 0x40, RemoteContolPartTwoResultHandler(callback, this))
    }

    override fun setRemoteControlPartTwo(array: ReadableArray, callback: Callback) {
        // Same offset as the other block setters: writing starts at at(Remote_Control_Two, 4).
        send(at(RA.Remote_Control_Two, 4), BaseSetting().setRemoteControlPartTwo(array), callback)
    }

    override fun setRemoteOnOffControl(on: Boolean, callback: Callback) {
        send(RA.Remote_On_Off, bit(on), callback)
    }

    override fun setRemoteControlManualTrigger(callback: Callback) {
        // Takes no value, so each call is the same one-register write of 1.
        send(RA.Remote_Control_Trigger, "0001", callback)
    }

    override fun setRemoteControlTriggerOperation(handUp: Boolean, callback: Callback) {
        send(RA.Remote_Control_Operation, bit(handUp), callback)
    }
    //endregion

    //region 控制参数

    override fun setupInverterLanguage(language: Int, callback: Callback) {
        // One register, answered by SetupInverterLanguageResult rather than send.
        write(RA.Language, hex4(language), SetupInverterLanguageResult(callback))
    }

    override fun getPCCSampleModel(callback: Callback) {
        // One register, which setPCCSampleModelWithPcc writes with hex4.
        read(RA.PCC_Sample_Model, 1, ModBusModule3PCCSampleModelCallback(callback))
    }

    override fun setPCCSampleModelWithPcc(pcc: Int, callback: Callback) {
        send(RA.PCC_Sample_Model, hex4(pcc), callback)
    }

    override fun setBatteryActivationState(state: Boolean, callback: Callback) {
        send(RA.Battery_Active, bit(state), callback)
    }

    override fun setForcedBatteryActivation(callback: Callback) {
        // Writes 1 to its own register, separate from Battery_Active.
        send(RA.Battery_Active_Oneshot, "0001", callback)
    }

    override fun setBatteryActivationStateTwoRegister(state: Boolean, callback: Callback) {
        // Two registers from Battery_Active: the state, then a fixed 1 in the next register. true
        // gives "00010001".
        send(RA.Battery_Active, bit(state) + "0001", callback)
    }

    override fun setBackflowPreventionControl(control: Boolean, power: Int, callback: Callback) {
        // Control true and power 3000 give "0001" "0BB8", two registers from Anti_Reflux.
        write(RA.Anti_Reflux, bit(control) + hex4(power), SetBackflowPreventionControlCallback(callback))
    }

    override fun setBatterySerinNum(num: Int, callback: Callback) {
        send(RA.Battery_Serial_Num, hex4(num), callback)
    }

    override fun setEnergyStorageModeControl(mode: Int, callback: Callback) {
        send(RA.Energy_Storage_Mode, hex4(mode), callback)
    }

    /**
     * Passive mode registers: grid power, lower and upper battery power, each a signed 32-bit value.
     */
    override fun setPassiveStandbyMode(callback: Callback) {
        // Starting two registers in leaves the 32-bit grid value unwritten. Both battery limits
        // become zero, four registers in all.
        send(at(RA.Passive_Mode, 2), hex8(0) + hex8(0), callback)
    }

    override fun setPassiveChargingMode(charging: Int, callback: Callback) {
        // abs makes both limits positive whatever sign comes in: 2000 and -2000 both give
        // "000007D0" twice.
        send(at(RA.Passive_Mode, 2), hex8(abs(charging)) + hex8(abs(charging)), callback)
    }

    override fun setPassiveDischargeMode(charging: Int, callback: Callback) {
        // Both limits are forced negative: 2000 gives "FFFFF830" twice.
        send(at(RA.Passive_Mode, 2), hex8(-abs(charging)) + hex8(-abs(charging)), callback)
    }

    /**
     * Same sign rules as G4: a discharging battery gets negative limits, power towards the grid a
     * negative grid value.
     */
    override fun setPassiveAutoModeWithDirect(direct: Int, forwardPower: Int, isCharging: Int, minPower: Int, maxPower: Int, callback: Callback) {
        // Values start as passed. The branches below only negate positive ones, so a value that is
        // already negative stays as it is.
        var gdes = forwardPower
        var blo = minPower
        var bup = maxPower
        // With direct 1 and isCharging 0, min 500 and max 1000 become -500 and -1000, and the grid
        // value is kept. Any other pair not matched below, such as 1 and 1, leaves all three
        // values untouched.
        if (direct == 1 && isCharging == 0) {
            if (blo > 0) blo = -blo
            if (bup > 0) bup = -bup
        } else if (direct == 0 && isCharging == 1) {
            if (gdes > 0) gdes = -gdes
        } else if (direct == 0 && isCharging == 0) {
            if (blo > 0) blo = -blo
            if (bup > 0) bup = -bup
            if (gdes > 0) gdes = -gdes
        }
        // Six registers from Passive_Mode: grid, lower, upper. With direct 0, isCharging 0,
        // forward 1000, min 500 and max 1000 the payload is "FFFFFC18" "FFFFFE0C" "FFFFFC18".
        send(RA.Passive_Mode, hex8(gdes) + hex8(blo) + hex8(bup), callback)
    }

    override fun setEPSModel(model: Int, waitTime: Int, callback: Callback) {
        // Two registers: model, then wait time.
        send(RA.EPS_Model, hex4(model) + hex4(waitTime), callback)
    }

    override fun setupCurrentPVInputMode(model: Int, callback: Callback) {
        // One register, answered by SetupCurrentPVInputModeResult with the full ResultBean.
        write(RA.PV_Input_Mode, hex4(model), SetupCurrentPVInputModeResult(callback))
    }

    override fun setChannelSelfInspection(callback: Callback) {
        send(RA.Channel_Self_Inspection, "0001", callback)
    }

    override fun setRemoveAlarm(callback: Callback) {
        send(RA.Remove_Alarm, "0001", callback)
    }

    override fun setArcDetection(choise: Boolean, callback: Callback) {
        // 0 or 1, answered by its own result class rather than send.
        write(RA.Arc_Detection, bit(choise), SetArcDetectionCallback(callback))
    }

    override fun setArcAlarmNum(num: Int, callback: Callback) {
        write(RA.Arc_Alarm_Num, hex4(num), SetArcAlarmNumCallback(callback))
    }

    override fun getPullArcInfo(callback: Callback) {
        read(RA.Pull_Arc_Info, 0x40, PullArcInfoResultHandler(callback, this))
    }

    override fun getAddressArcInfo(callback: Callback) {
        read(RA.Arc_Info, 0x40, GetAddressArcInfoHandler(callback, this))
    }

    override fun getPowerControl(type: Int, callback: Callback) {
        // The same 64-register read for every type. type only reaches the handler.
        read(RA.Power_Control, 0x40, PowerControlResultHandler(callback, this, type))
    }

    /**
     * The block has a five-register header; the Power_Control word is its fifth register.
     */
    override fun setPowerControl(array: ReadableArray, callback: Callback) {
        send(at(RA.Power_Control, 5), BaseSetting().setPowerControl(array), callback)
    }

    override fun getPidInfo(callback: Callback) {
        read(RA.PID_Info, 0x40, PidInfoResultHandler(callback, this))
    }

    /**
     * The PID values are registers 48 to 52 of the block.
     */
    override fun setPidInfo(array: ReadableArray, callback: Callback) {
        send(at(RA.PID_Info, 48), BaseSetting().setPidInfo(array), callback)
    }

    override fun setPidSwitch(enable: Boolean, callback: Callback) {
        // A separate switch register. setPidInfo writes the values at PID_Info plus 48.
        send(RA.PID_Switch, bit(enable), callback)
    }

    override fun getPeakClippingMode(callback: Callback) {
        read(RA.Peak_Clipping, 0x40, PeakClippingModeResultHandler(callback, this))
    }

    override fun setPeakClippingMode(array: ReadableArray, callback: Callback) {
        // The payload comes from BaseSetting.setPeakShavingModule and is written four registers
        // into the block.
        send(at(RA.Peak_Clipping, 4), BaseSetting().setPeakShavingModule(array), callback)
    }

    override fun getOffGridModel(callback: Callback) {
        read(RA.Off_Grid_Model, 0x40, ModBusModule3OffGridModelCallback(callback, this))
    }

    override fun setOffGridModel(array: ReadableArray, callback: Callback) {
        // Four registers in, like the other block setters.
        send(at(RA.Off_Grid_Model, 4), BaseSetting().setOffGridModel(array), callback)
    }

    override fun setupRS485ConfigWithAddress(address: Int, baud: Int, stopBit: Int, parityBit: Int, callback: Callback) {
        // Address 1, baud 9600, stop bit 1 and parity 0 give "0001" "2580" "0001" "0000". The
        // values are written as given, and nothing maps a baud rate to a code here.
        val content = hex4(address) + hex4(baud) + hex4(stopBit) + hex4(parityBit)
        write(RA.RS485_Config, content, SetupRS485ConfigWithAddressResult(callback))
    }

    override fun setCTCorrect(callback: Callback) {
        send(RA.CT_Correct, "0001", callback)
    }

    override fun setOffBalanceSupport(enable: Boolean, callback: Callback) {
        send(RA.Off_Balance, bit(enable), callback)
    }

    /**
     * The enable bit comes from the control block's mask; the value is read only when it is set.
     */
    override fun getHardRefluxConfig(callback: Callback) {
        val result = HardRefluxConfigCallback(callback)
        // The index is the register distance from Control_Block to Hard_Reflux_Config, both parsed
        // as hex. A null code becomes 0, so an answer without a code is passed on as success, and
        // a null enable becomes 0.
        getMaskWithIndex(RA.Control_Block, RA.Hard_Reflux_Config.toInt(16) - RA.Control_Block.toInt(16), callback) { code, msg, enable ->
            result(code ?: 0, msg ?: "", enable ?: 0)
        }
    }

    override fun setHardRefluxConfig(enable: Boolean, callback: Callback) {
        // Writes the register directly. getHardRefluxConfig reads it only through the
        // control-block mask.
        send(RA.Hard_Reflux_Config, bit(enable), callback)
    }

    /**
     * Ratios are written in hundredths.
     */
    override fun setPowerRatio(generation: Double, purchase: Double, selling: Double, charge: Double, discharge: Double, callback: Callback) {
        // Five registers in the order generation, purchase, selling, charge, discharge. 12.345
        // becomes 1234.5, which rounds to 1235, giving "04D3". A negative ratio goes out as two's
        // complement, and NaN makes roundToInt throw.
        val content = listOf(generation, purchase, selling, charge, discharge).joinToString("") { hex4((it * 100).roundToInt()) }
        send(RA.Power_Ratio, content, callback)
    }

    override fun getCTVariable(callback: Callback) {
        val result = CTVariableCallback(callback)
        // Same mask lookup as getHardRefluxConfig, with the offset of CT_Rate inside
        // Control_Block.
        getMaskWithIndex(RA.Control_Block, RA.CT_Rate.toInt(16) - RA.Control_Block.toInt(16), callback) { code, msg, enable ->
            result(code ?: 0, msg ?: "", enable ?: 0)
        }
    }

    override fun setCTVariable(value: Int, callback: Callback) {
        // One register at CT_Rate, which getCTVariable reaches through the mask path.
        send(RA.CT_Rate, hex4(value), callback)
    }

    override fun getResonanceSensitivity(callback: Callback) {
        // One register. The sensitivity setter writes it with hex4.
        read(RA.Resonance_Sensitivity, 1, ResonanceSensitivityCallback(callback))
    }

    override fun setResonanceSensitivity(num: Int, callback: Callback) {
        send(RA.Resonance_Sensitivity, hex4(num), callback)
    }

    override fun getDPWMEnable(callback: Callback) {
        // One register. setDPWMEnable writes an Int rather than a bit, so values other than 0 and
        // 1 pass through.
        read(RA.DPWM_Enable, 1, DpwmEnableCallback(callback))
    }

    override fun setDPWMEnable(enable: Int, callback: Callback) {
        send(RA.DPWM_Enable, hex4(enable), callback)
    }

    override fun setBatteryTypeConfigWithType(type: Int, data: Int, callback: Callback) {
        // Two registers from Battery_Type: type, then data.
        send(RA.Battery_Type, hex4(type) + hex4(data), callback)
    }

    /**
     * The branch current limit goes in tenths.
     */
    override fun setPVBranch(value: Double, callback: Callback) {
        // Rounding rather than truncating keeps float error out: 12.3 / 0.1 rounds to 123, giving
        // "007B".
        send(RA.PV_Branch, hex4((value / 0.1).roundToInt()), callback)
    }

    override fun getPVBranch(callback: Callback) {
        // One register, which the handler turns back from tenths.
        read(RA.PV_Branch, 1, PVBranchResultHandler(callback))
    }

    override fun setPLCTxAnalogPower(value1: Int, value2: Int, callback: Callback) {
        // Two bytes in one register: 10 and 20 give "0A14". Values above 255 lose their high bits.
        send(RA.PLC_Tx_Power, hex2(value1) + hex2(value2), callback)
    }
    //endregion

    //region 定时充放电、分时电价

    override fun setTimeInflationWithNo(num: Int, callback: Callback) {
        // One register at Timing_ID, separate from the Timing_Data block read below.
        send(RA.Timing_ID, hex4(num), callback)
    }

    override fun getTimeingInflation(callback: Callback) {
        // 0x20 is 32 registers. setTimeingInflation writes from the same start.
        read(RA.Timing_Data, 0x20, TimeingInflationCallback(callback, this))
    }

    override fun setTimeingInflation(array: ReadableArray, callback: Callback) {
        send(RA.Timing_Data, BaseSetting().setTimeingInflation(array), callback)
    }

    override fun setTimingSharingElectricityNo(num: Int, callback: Callback) {
        // Uses its own result class, unlike setTimeInflationWithNo, which uses send.
        write(RA.TOU_ID, hex4(num), SetTimingSharingElectricityNoResult(callback))
    }

    override fun getTimingSharingElectricity(callback: Callback) {
        read(RA.TOU_Data, 0x20, TimingSharingElectricityCallback(callback, this))
    }

    override fun setTimingSharingElectricity(array: ReadableArray, callback: Callback) {
        // The tariff payload comes from BaseSetting and is written from TOU_Data, the start of the
        // 32 registers read above.
        write(RA.TOU_Data, BaseSetting().setTimingSharingElectricity(array), SetTimingSharingElectricityResult(callback))
    }
    //endregion

    //region 实时数据、系统信息

    override fun getPVInput(callback: Callback) {
        // Each real-time page reads 64 registers and leaves the parsing to its handler.
        read(RA.PV_Input, 0x40, PVInputResultHandler(callback, this))
    }

    override fun getBatteryOne(callback: Callback) {
        read(RA.Battery_One, 0x40, GetBatteryOneHandler(callback, this))
    }

    override fun getBatteryTwo(callback: Callback) {
        read(RA.Battery_Two, 0x40, BatteryTwoCallback(callback, this))
    }

    override fun getGridConnectedOutput(callback: Callback) {
        read(RA.Grid_Output, 0x40, GridConnectedOutputCallback(callback, this))
    }

    override fun getOffGridOutput(callback: Callback) {
        read(RA.Off_Grid_Output, 0x40, ModBusModule3OffGridOutputCallback(callback, this))
    }

    /**
     * Registers 0x0404 to 0x043D: the fault words are indexes 1-18 and 46-57 of this read.
     */
    override fun getRealtimeList(callback: Callback) {
        read(RA.Realtime, 0x3A, RealtimeListResultHandler(callback, this))
    }

    override fun getSystemInfoOneFilter(callback: Callback) {
        read(RA.System_Info_One, 0x40, SystemInfoOneFilterCallback(callback, this))
    }

    override fun getSystemInfoTwoFilter(callback: Callback) {
        read(RA.System_Info_Two, 0x40, SystemInfoTwoFilterCallback(callback, this))
    }

    override fun getEquipmentModel(callback: Callback) {
        // The same block as getSystemInfoTwoFilter, parsed by a different handler.
        read(RA.System_Info_Two, 0x40, EquipmentModelCallback(callback, this))
    }

    override fun getElectricQuantity(callback: Callback) {
        read(RA.Electric_Quantity, 0x40, ElectricQuantityCallback(callback, this))
    }

    override fun getPVTotalPower(callback: Callback) {
        read(RA.PV_Total_Power, 0x40, PVTotalPowerResultHandler(callback, this))
    }

    override fun getInternalInfo(callback: Callback) {
        read(RA.Internal_Info, 0x40, InternalInfoCallback(callback, this))
    }

    override fun getPLCInfo(callback: Callback) {
        read(RA.PLC_Info, 0x40, PLCInfoResultHandler(callback, this))
    }

    override fun getConfluenceInfo(callback: Callback) {
        read(RA.Confluence_Info, 0x40, ConfluenceInfoCallback(callback, this))
    }

    override fun getConfluenceInfoTwo(callback: Callback) {
        read(RA.Confluence_Info_Two, 0x40, ConfluenceInfoTwoCallback(callback, this))
    }
    //endregion

    //region 故障、事件、电量历史

    /**
     * Each page holds ten events of four registers.
     */
    override fun getHistroyTimeWithPage(page: Int, callback: Callback) {
        // Pages are 1-based: page 3 reads 0x28 registers from History_Event plus 0x50. Page 0
        // would give a negative offset.
        read(at(RA.History_Event, 0x28 * (page - 1)), 0x28, HistroyTimeWithPageCallback(callback, this))
    }

    override fun getAllGeneratingCapacity(callback: Callback) {
        // 0x14 is 20 registers, which covers registers 18 and 19 written by
        // setAllGeneratingCapacity.
        read(RA.Generating_Capacity, 0x14, GetAllGeneratingCapacityHandler(callback))
    }

    /**
     * The total is the 32-bit value at registers 18 and 19 of its block.
     */
    override fun setAllGeneratingCapacity(total: Int, callback: Callback) {
        // A total of 100000 gives "000186A0", high word first, across two registers.
        write(at(RA.Generating_Capacity, 18), hex8(total), SetAllGeneratingCapacityCallback(callback))
    }

    /**
     * Year (years back), month, day, then the time and type choices in one register.
     */
    override fun setElectricityBackYear(year: Int, month: Int, day: Int, timeChoise: Int, typeChoise: Int, callback: Callback) {
        // Year 1, month 6, day 15, time 2 and type 1 give "0001" "0006" "000F" "0201", four
        // registers.
        send(RA.History_Energy_Back, hex4(year) + hex4(month) + hex4(day) + hex2(timeChoise) + hex2(typeChoise), callback)
    }

    override fun getHistoryElectricity(callback: Callback) {
        read(RA.History_Electricity, 0x40, HistoryElectricityCallback(callback))
    }

    override fun setClearBattery(clearBattery: Boolean, clearEvent: Boolean, clearAll: Boolean, callback: Callback) {
        // The flags combine as bits: battery 1, event 2, all 4. Battery plus event writes "0003",
        // and none writes "0000".
        val bits = (if (clearAll) 4 else 0) + (if (clearEvent) 2 else 0) + (if (clearBattery) 1 else 0)
        send(RA.Factory_Reset, hex4(bits), callback)
    }

    override fun getCoreFunction(callback: Callback) {
        read(RA.Core_Function, 0x40, CoreFunctionCallback(callback, this))
    }

    override fun setItalyAutoTest(value: Int, callback: Callback) {
        send(RA.Italy_Auto_Test, hex4(value), callback)
    }

    override fun getItalyTestData(callback: Callback) {
        // 0x34 is 52 registers of test results.
        read(RA.Italy_Test_Data, 0x34, ModBusModule3ItalyTestDataCallback(callback, this))
    }
    //endregion

    //region IV 扫描、PCU/BDU/BMS

    override fun setIVScanSwitch(enable: Boolean, cycle: Int, callback: Callback) {
        // Two registers: enable, then cycle.
        send(RA.IV_Scan_Switch, bit(enable) + hex4(cycle), callback)
    }

    override fun setIVScanActive(callback: Callback) {
        send(RA.IV_Scan_Active, "0001", callback)
    }

    override fun setIVScanActiveAndChannel(channel: Int, callback: Callback) {
        // One register with the channel, at IV_Scan_Channel rather than IV_Scan_Active.
        send(RA.IV_Scan_Channel, hex4(channel), callback)
    }

    /**
     * Each page is a 0x40 block: four mask registers and 30 voltage/current pairs.
     */
    override fun getIVScanInfoWithPage(page: Int, callback: Callback) {
        // Page 2 starts 0x40 registers in. Four mask registers plus 30 pairs of two make 64, the
        // block read, and page and the pair count go to the handler.
        read(at(RA.IV_Scan_Data, 0x40 * (page - 1)), 0x40, IVScanInfoWithPageCallback(callback, page, 30))
    }

    override fun getPCUPartOne(callback: Callback) {
        read(RA.PCU_Part_One, 0x40, ModBusModule3PCUPartOneCallback(callback, this))
    }

    override fun getBDUPartOne(callback: Callback) {
        read(RA.BDU_Part_One, 0x40, GetBDUPartOneHandler(callback, this))
    }

    override fun getBMSPartOne(callback: Callback) {
        read(RA.BMS_Part_One, 0x40, GetBMSPartOneHandler(callback, this))
    }

    override fun getNewBMSPartOne(callback: Callback) {
        // The same BMS block as getBMSPartOne, parsed by a different handler.
        read(RA.BMS_Part_One, 0x40, ModBusModule3NewBMSPartOneCallback(callback, this))
    }

    override fun setPCUQueryControlWord(controlId: Int, callback: Callback) {
        send(RA.PCU_Query, hex4(controlId), callback)
    }

    override fun setBDUQueryControlWord(controlId: Int, callback: Callback) {
        // One register, answered through SetBDUQueryControlWordCallback, unlike the PCU word,
        // which goes through send.
        write(RA.BDU_Query, hex4(controlId), SetBDUQueryControlWordCallback(callback))
    }

    /**
     * One word of hex digits: fault, control, then the pack as two digits (as G4).
     */
    override fun setBMSQueryControlWord(packId: Int, controlId: Int, faultId: Int, callback: Callback) {
        // Allowed ranges: pack 1 to 15, control 1 to 15, fault 1 to 5. Anything else answers code
        // 14 and sends no frame.
        if (packId < 1 || packId >= 16 || controlId < 1 || controlId >= 16 || faultId < 1 || faultId >= 6) {
            callback.invoke(14, "写入参数数据不正确，请查看写入范围")
            return
        }
        // Fault 2, control 3 and pack 10 give "230A". The range check keeps the fault and control
        // fields to one digit each, so the word is always four digits.
        write(RA.BMS_Query, "%X%X%02X".format(faultId, controlId, packId), SetBMSQueryControlWordCallback(callback))
    }

    override fun getPCUWarningInfo(callback: Callback) {
        read(RA.PCU_Warning, 0x40, ModBusModule3PCUWarningInfoCallback(callback, this))
    }

    override fun getPCUFaultInfo(callback: Callback) {
        read(RA.PCU_Fault, 0x40, ModBusModule3PCUFaultInfoCallback(callback, this))
    }

    override fun getBDUFaultInfo(callback: Callback) {
        read(RA.BDU_Fault, 0x40, GetBDUFaultInfoHandler(callback, this))
    }

    override fun getBMSPackFault(callback: Callback) {
        read(RA.BMS_Pack_Fault, 0x40, GetBMSPackFaultHandler(callback, this))
    }

    override fun getBMSPackInfo(callback: Callback) {
        read(RA.BMS_Pack_Info, 0x40, GetBMSPackInfoHandler(callback, this))
    }

    /**
     * The body is empty, and the callback is not invoked.
     */
    override fun test(callback: Callback) {
    }
    //endregion

    //region G3 only: electricity, battery packs, DC-DC, EMS, remote debug, ODM, upgrade state

    fun getAllElectricQuantity(callback: Callback) {
        read(RA.Electricity_Info, 0x40, GetAllElectricQuantityHandler(callback, this))
    }

    fun getBmsPackInfo(callback: Callback) {
        read(RA.BMS_Pack_Info_All, 0x40, BmsPackInfoCallback(callback, this))
    }

    fun getDcdcSystemInfo(callback: Callback) {
        read(RA.DCDC_System_Info, 0x40, DcdcSystemInfoCallback(callback, this))
    }

    fun getDcdcRealTimeData(callback: Callback) {
        read(RA.DCDC_Real_Time, 0x40, DcdcRealTimeDataCallback(callback, this))
    }

    fun getDcdcBasicSetupData(callback: Callback) {
        read(RA.DCDC_Basic_Setup, 0x40, DcdcBasicSetupDataCallback(callback, this))
    }

    fun getDcdcControlParams(callback: Callback) {
        read(RA.DCDC_Control_Params, 0x40, DcdcControlParamsCallback(callback, this))
    }

    fun getDcdcDeviceInfo(callback: Callback) {
        read(RA.DCDC_Device_Info, 0x40, DcdcDeviceInfoCallback(callback, this))
    }

    fun getDcdcAdminControl(callback: Callback) {
        read(RA.DCDC_Admin_Control, 0x40, DcdcAdminControlCallback(callback, this))
    }

    fun getDcdcFaultData(callback: Callback) {
        // Only eight registers, unlike the 64-register DC-DC pages.
        read(RA.DCDC_Fault, 8, DcdcFaultDataCallback(callback, this))
    }

    fun getDcdcHistoryEvent(page: Int, callback: Callback) {
        // Pages like getHistroyTimeWithPage: 0x28 registers each, from page 1 at
        // DCDC_History_Event.
        read(at(RA.DCDC_History_Event, 0x28 * (page - 1)), 0x28, DcdcHistoryEventCallback(callback, this))
    }

    fun setDcdc485Config(address: Int, baud: Int, stopBit: Int, checkbit: Int, callback: Callback) {
        // The same four-register layout as setupRS485ConfigWithAddress, at the DC-DC address and
        // answered through send.
        send(RA.DCDC_485_Config, hex4(address) + hex4(baud) + hex4(stopBit) + hex4(checkbit), callback)
    }

    fun setDcdcAdminControl(array: ReadableArray, callback: Callback) {
        // The same BaseSetting converter builds the payload for the admin and both power-control
        // writes.
        send(RA.DCDC_Admin_Control, BaseSetting().parseReadableArray2DcdcData(array), callback)
    }

    fun setDcdcPowerControl1(array: ReadableArray, callback: Callback) {
        send(RA.DCDC_Power_Control1, BaseSetting().parseReadableArray2DcdcData(array), callback)
    }

    fun setDcdcPowerControl2(array: ReadableArray, callback: Callback) {
        send(RA.DCDC_Power_Control2, BaseSetting().parseReadableArray2DcdcData(array), callback)
    }

    fun setDcdcClearEnergy(callback: Callback) {
        send(RA.DCDC_Clear_Energy, "0001", callback)
    }

    fun setDcdcEncoded(num: Int, callback: Callback) {
        send(RA.DCDC_Encoded, hex4(num), callback)
    }

    fun setDcdcFactoryReset(clearEvent: Boolean, clearAll: Boolean, callback: Callback) {
        // Bits here differ from setClearBattery: event is 1 and all is 2, so both give "0003".
        send(RA.DCDC_Factory_Reset, hex4((if (clearAll) 2 else 0) + (if (clearEvent) 1 else 0)), callback)
    }

    /**
     * Selects the DC-DC module the DC-DC pages read.
     */
    fun setDcdcNum(num: Int, callback: Callback) {
        send(RA.DCDC_Num, hex4(num), callback)
    }

    fun setDcdcSystemTime(year: Int, month: Int, day: Int, hour: Int, minuter: Int, second: Int, callback: Callback) {
        // The same six-word time layout as setupSystemTimeWithYear, with a two-digit year,
        // answered through send.
        val content = hex4(year % 100) + hex4(month) + hex4(day) + hex4(hour) + hex4(minuter) + hex4(second)
        send(RA.DCDC_System_Time, content, callback)
    }

    /**
     * EMS module index selects a 0x40 block of its own.
     */
    fun getEmsConfigInfo(index: Int, callback: Callback) {
        // Index 0 reads the block at EMS_Config_Info, and index 2 the block 0x80 registers in. The
        // handler also gets the index.
        read(at(RA.EMS_Config_Info, 0x40 * index), 0x40, EmsConfigInfoCallback(callback, index, this))
    }

    fun setEmsConfigInfo(index: Int, array: ReadableArray, callback: Callback) {
        // Writes from the very start of the index's block, with no four-register offset.
        send(at(RA.EMS_Config_Info, 0x40 * index), BaseSetting().setEmsConfigInfo(array), callback)
    }

    fun getEmsPeriodControl(callback: Callback) {
        // One register. The setter writes whatever BaseSetting builds from the array.
        read(RA.EMS_Period_Control, 1, EmsPeriodControlCallback(callback))
    }

    fun setEmsPeriodControl(array: ReadableArray, callback: Callback) {
        send(RA.EMS_Period_Control, BaseSetting().setEmsPeriodControl(array), callback)
    }

    fun getFaultRecordData(callback: Callback) {
        read(RA.Fault_Record_Data, 0x40, FaultRecordDataCallback(callback))
    }

    /**
     * Target, group, then the offset of the page (60 records a page).
     */
    fun setFaultRecordWithType(type: Int, num: Int, page: Int, callback: Callback) {
        // Type 1, group 2 and page 3 give "01" "02" "0078", two registers. Page 1 gives offset 0.
        send(RA.Fault_Record_Type, hex2(type) + hex2(num) + hex4((page - 1) * 60), callback)
    }

    fun getRemoteDebuggerControlsWord(callback: Callback) {
        // 0x19 is 25 registers of remote-debug control words.
        read(RA.Remote_Debug_Control, 0x19, RemoteDebuggerControlsWordResultHandler(callback))
    }

    fun setRemoteDebuggerControlsWord(array: ReadableArray, callback: Callback) {
        send(RA.Remote_Debug_Control, BaseSetting().setRemoteControlInfo(array), callback)
    }

    /**
     * Two 0x40 blocks; ModBusModule3ODMDataCallback reads the second.
     */
    fun getODMData(callback: Callback) {
        read(RA.ODM_Data1, 0x40, ModBusModule3ODMDataCallback(callback))
    }

    fun getUpdateProgress(callback: Callback) {
        // One register of upgrade progress.
        read(RA.Upgrade_Progress, 1, UpdateProgressCallback(callback))
    }

    fun setUpgradeResultTarget(type: Int, callback: Callback) {
        // Selects the target with one register, answered by its own result class.
        write(RA.Upgrade_Result_Target, hex4(type), SetUpgradeResultTargetResult(callback))
    }

    fun getUpgradeResult(callback: Callback) {
        // Two registers, read after the target is set with setUpgradeResultTarget.
        read(RA.Upgrade_Result, 2, UpgradeResultCallback(callback))
    }
    //endregion
}
