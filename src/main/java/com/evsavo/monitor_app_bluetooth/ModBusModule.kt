/*
 * Serves the inverter calls that JS makes on SFRNModBus. Shared methods go through getModule,
 * which reads DeviceInfo's current protocol at call time and returns one of two lazily built
 * delegates typed as ModBusFunInterface. Protocol-specific methods build a request object and hand
 * it to runG3Method or runG4Method, which run it against the matching delegate or refuse it.
 * Replies reach JS only through the Callback a call passes on. base64ToZipWithFileStr alone
 * ignores the protocol and runs its task in a coroutine.
 */
package com.evsavo.monitor_app_bluetooth

import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4
import com.evsavo.monitor_app_bluetooth.protocol.three.ModBusModule3
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The inverter pages for JS. It keeps one ModBusModule3 and one ModBusModule4 for the whole session,
 * since they hold state between calls, and picks one on every call from the connected device's
 * protocol. Methods only one protocol has answer code 22 on the other.
 */
class ModBusModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule() {
    /**
     * Built by the first call routed to it, so a session that only sees G3 devices never builds
     * the G4 delegate. Kotlin's default lazy is synchronized, so concurrent first calls still get
     * one instance.
     */
    private val modBusModule3 by lazy { ModBusModule3(reactContext) }
    /**
     * Built with the same ReactApplicationContext as the G3 delegate and this module.
     */
    private val modBusModule4 by lazy { ModBusModule4(reactContext) }

    /**
     * React Native exposes the module to JS under this name, so JS code refers to it as
     * SFRNModBus; changing the string breaks those references.
     */
    override fun getName(): String {
        return "SFRNModBus"
    }

    /**
     * Reads the protocol on every call rather than once, so the very next call after DeviceInfo's
     * protocol changes goes to the other delegate. The when has no else branch, so it compiles
     * only while it covers every Protocol value; adding a value forces a branch here.
     */
    private fun getModule(): ModBusFunInterface =
        when (DeviceInfo.getInstance().currProtocol) {
            // Protocol THREE: calls go to modBusModule3, which is built on first use.
            Protocol.THREE -> modBusModule3
            // Protocol FOUR: calls go to modBusModule4.
            Protocol.FOUR -> modBusModule4
        }

    /**
     * Runs function with the G3 delegate only while protocol THREE is current. Kotlin evaluates
     * arguments before the call, so the request object has already been built by the time this
     * runs. A refused request therefore still runs its constructor but never its function.
     * callback is optional: with null, a refusal reaches JS as nothing at all.
     */
    private fun runG3Method(callback: Callback? = null, function: (ModBusModule3) -> Unit) {
        if (DeviceInfo.getInstance().currProtocol == Protocol.THREE) {
            // Runs synchronously on the thread that called the React method, so the request starts
            // before runG3Method returns.
            function(modBusModule3)
        } else {
            // Code 22 with a message naming G4, the connected protocol, as lacking the method.
            // React Native lets a Callback be invoked once, and function is not run on this path,
            // so it cannot answer the call as well.
            callback?.invoke(22, "G4协议不支持")
        }
    }

    /**
     * Mirror of runG3Method for protocol FOUR. Trace: with a G3 device connected, getBatteryConfig
     * builds BatteryConfigRequest(callback), the check here fails and the callback receives 22
     * with the G3 message, while the request is never given modBusModule4.
     */
    private fun runG4Method(callback: Callback? = null, function: (ModBusModule4) -> Unit) {
        if (DeviceInfo.getInstance().currProtocol == Protocol.FOUR) {
            function(modBusModule4)
        } else {
            callback?.invoke(22, "G3协议不支持")
        }
    }

    /**
     * Shared methods from here to getPVBranch each forward their arguments unchanged to the
     * delegate that getModule returns, and return what it returns. getModule's result is typed as
     * ModBusFunInterface, so every such method must exist on that interface, and both delegates
     * must implement it.
     */
    @ReactMethod fun checkIsFirstPowerOn(callback: Callback) = getModule().checkIsFirstPowerOn(callback)
    @ReactMethod fun setupFistPowerOnWithChange(change: Boolean, callback: Callback) = getModule().setupFistPowerOnWithChange(change, callback)
    @ReactMethod fun getCurrentSystemTime(callback: Callback) = getModule().getCurrentSystemTime(callback)
    /**
     * The six date and time parts go to the delegate as given, with no range check here; the
     * G3-only setDcdcSystemTime further down takes the same six parts.
     */
    @ReactMethod fun setupSystemTimeWithYear(year: Int, month: Int, day: Int, hour: Int, minuter: Int, second: Int, callback: Callback) = getModule().setupSystemTimeWithYear(year, month, day, hour, minuter, second, callback)
    @ReactMethod fun setParallelMasterSlave(choise: Int, callback: Callback) = getModule().setParallelMasterSlave(choise, callback)
    @ReactMethod fun setParallelAddress(address: Int, callback: Callback) = getModule().setParallelAddress(address, callback)
    /**
     * Takes no Callback, so nothing is reported to JS through this call; the text is passed on as
     * is.
     */
    @ReactMethod fun writeSaftyRuleFile(text: String) = getModule().writeSaftyRuleFile(text)
    /**
     * Also takes no arguments and no Callback, so JS gets no reply through this call.
     */
    @ReactMethod fun readDeviceSafteRules() = getModule().readDeviceSafteRules()
    @ReactMethod fun getPowerOnConfig(callback: Callback) = getModule().getPowerOnConfig(callback)
    /**
     * A ReadableArray from JS is passed on unread. Its layout is checked, if at all, by the
     * delegate getModule picks, so the same JS array goes to whichever protocol is current.
     */
    @ReactMethod fun setPowerOnConfig(array: ReadableArray, callback: Callback) = getModule().setPowerOnConfig(array, callback)
    @ReactMethod fun getVoltageProtectConfig(callback: Callback) = getModule().getVoltageProtectConfig(callback)
    @ReactMethod fun setVoltageProtectConfig(array: ReadableArray, callback: Callback) = getModule().setVoltageProtectConfig(array, callback)
    @ReactMethod fun getFrequencyProtectConfig(callback: Callback) = getModule().getFrequencyProtectConfig(callback)
    @ReactMethod fun setFrequencyProtectConfig(array: ReadableArray, callback: Callback) = getModule().setFrequencyProtectConfig(array, callback)
    @ReactMethod fun getOvervoltageAndUnderload(callback: Callback) = getModule().getOvervoltageAndUnderload(callback)
    @ReactMethod fun setOvervoltageAndUnderload(array: ReadableArray, callback: Callback) = getModule().setOvervoltageAndUnderload(array, callback)
    /**
     * Same forwarding as the other shared reads: the callback is handed to the delegate, and
     * replying is left to it.
     */
    @ReactMethod fun getOverFrequencyReduction(callback: Callback) = getModule().getOverFrequencyReduction(callback)
    @ReactMethod fun setOverFrequencyReduction(array: ReadableArray, callback: Callback) = getModule().setOverFrequencyReduction(array, callback)
    @ReactMethod fun getLVRTConfig(callback: Callback) = getModule().getLVRTConfig(callback)
    @ReactMethod fun setLVRTConfig(array: ReadableArray, callback: Callback) = getModule().setLVRTConfig(array, callback)
    @ReactMethod fun getReactivePowerConfig(callback: Callback) = getModule().getReactivePowerConfig(callback)
    @ReactMethod fun setReactivePowerConfig(array: ReadableArray, callback: Callback) = getModule().setReactivePowerConfig(array, callback)
    @ReactMethod fun getDCIProtectConfig(callback: Callback) = getModule().getDCIProtectConfig(callback)
    @ReactMethod fun setDCIProtectConfig(array: ReadableArray, callback: Callback) = getModule().setDCIProtectConfig(array, callback)
    @ReactMethod fun getIsLandAndGFCIWithISOConfig(callback: Callback) = getModule().getIsLandAndGFCIWithISOConfig(callback)
    /**
     * Five switches, then three limits, matched by position. React Native binds JS arguments to
     * these parameters in order, so a JS call must pass them in exactly this order, with the
     * callback last.
     */
    @ReactMethod fun setIsLandIsOK(isLand: Boolean, singIsLand: Boolean, gfciIsOK: Boolean, insulationIsOK: Boolean, groundingIsOK: Boolean, insulationProtectionValue: Int, isoLeakageCurrentLimit: Int, gfciLimit: Int, callback: Callback) = getModule().setIsLandIsOK(isLand, singIsLand, gfciIsOK, insulationIsOK, groundingIsOK, insulationProtectionValue, isoLeakageCurrentLimit, gfciLimit, callback)
    @ReactMethod fun getBasicOneConfig(callback: Callback) = getModule().getBasicOneConfig(callback)
    @ReactMethod fun getBasicTwoConfig(callback: Callback) = getModule().getBasicTwoConfig(callback)
    @ReactMethod fun setBasicTwoConfig(array: ReadableArray, callback: Callback) = getModule().setBasicTwoConfig(array, callback)
    @ReactMethod fun setBatteryCommuicationProtocal(choise: Int, callback: Callback) = getModule().setBatteryCommuicationProtocal(choise, callback)
    @ReactMethod fun getAllChannel(callback: Callback) = getModule().getAllChannel(callback)
    @ReactMethod fun setupChanelWithChanelData(array: ReadableArray, callback: Callback) = getModule().setupChanelWithChanelData(array, callback)
    @ReactMethod fun getParallelControl(callback: Callback) = getModule().getParallelControl(callback)
    @ReactMethod fun setParallelControl(parallel: Int, slave: Int, address: Int, callback: Callback) = getModule().setParallelControl(parallel, slave, address, callback)
    @ReactMethod fun getLogicalInterfaceStatus(callback: Callback) = getModule().getLogicalInterfaceStatus(callback)
    @ReactMethod fun setLogicalInterfaceStatus(status: Boolean, callback: Callback) = getModule().setLogicalInterfaceStatus(status, callback)
    /**
     * type goes to the delegate unchecked; which values are allowed is decided there.
     */
    @ReactMethod fun getAddressMaskWithType(type: Int, callback: Callback) = getModule().getAddressMaskWithType(type, callback)
    @ReactMethod fun getRemoteContolPartOne(callback: Callback) = getModule().getRemoteContolPartOne(callback)
    @ReactMethod fun getRemoteContolPartTwo(callback: Callback) = getModule().getRemoteContolPartTwo(callback)
    @ReactMethod fun setRemoteControlPartTwo(array: ReadableArray, callback: Callback) = getModule().setRemoteControlPartTwo(array, callback)
    @ReactMethod fun setupInverterLanguage(language: Int, callback: Callback) = getModule().setupInverterLanguage(language, callback)
    @ReactMethod fun getPCCSampleModel(callback: Callback) = getModule().getPCCSampleModel(callback)
    @ReactMethod fun setPCCSampleModelWithPcc(pcc: Int, callback: Callback) = getModule().setPCCSampleModelWithPcc(pcc, callback)
    @ReactMethod fun setBatteryActivationState(state: Boolean, callback: Callback) = getModule().setBatteryActivationState(state, callback)
    @ReactMethod fun setForcedBatteryActivation(callback: Callback) = getModule().setForcedBatteryActivation(callback)
    /**
     * Same state flag as setBatteryActivationState, passed to a differently named delegate method;
     * what differs between the two is decided in the delegate.
     */
    @ReactMethod fun setBatteryActivationStateTwoRegister(state: Boolean, callback: Callback) = getModule().setBatteryActivationStateTwoRegister(state, callback)
    @ReactMethod fun setBackflowPreventionControl(control: Boolean, power: Int, callback: Callback) = getModule().setBackflowPreventionControl(control, power, callback)
    @ReactMethod fun getPVInput(callback: Callback) = getModule().getPVInput(callback)
    @ReactMethod fun getBatteryOne(callback: Callback) = getModule().getBatteryOne(callback)
    @ReactMethod fun getBatteryTwo(callback: Callback) = getModule().getBatteryTwo(callback)
    @ReactMethod fun getGridConnectedOutput(callback: Callback) = getModule().getGridConnectedOutput(callback)
    @ReactMethod fun getOffGridOutput(callback: Callback) = getModule().getOffGridOutput(callback)
    @ReactMethod fun getRealtimeList(callback: Callback) = getModule().getRealtimeList(callback)
    @ReactMethod fun getSystemInfoOneFilter(callback: Callback) = getModule().getSystemInfoOneFilter(callback)
    @ReactMethod fun getSystemInfoTwoFilter(callback: Callback) = getModule().getSystemInfoTwoFilter(callback)
    /**
     * Paged read: page passes through unchanged with no bounds check, so any paging limit lives in
     * the delegate or in JS.
     */
    @ReactMethod fun getHistroyTimeWithPage(page: Int, callback: Callback) = getModule().getHistroyTimeWithPage(page, callback)
    @ReactMethod fun getElectricQuantity(callback: Callback) = getModule().getElectricQuantity(callback)
    /**
     * A set call that takes num alone, passed through unchanged; the delegate decides what it
     * selects.
     */
    @ReactMethod fun setTimeInflationWithNo(num: Int, callback: Callback) = getModule().setTimeInflationWithNo(num, callback)
    @ReactMethod fun getTimeingInflation(callback: Callback) = getModule().getTimeingInflation(callback)
    @ReactMethod fun setTimeingInflation(array: ReadableArray, callback: Callback) = getModule().setTimeingInflation(array, callback)
    @ReactMethod fun setTimingSharingElectricityNo(num: Int, callback: Callback) = getModule().setTimingSharingElectricityNo(num, callback)
    @ReactMethod fun getTimingSharingElectricity(callback: Callback) = getModule().getTimingSharingElectricity(callback)
    @ReactMethod fun setTimingSharingElectricity(array: ReadableArray, callback: Callback) = getModule().setTimingSharingElectricity(array, callback)
    @ReactMethod fun getPVTotalPower(callback: Callback) = getModule().getPVTotalPower(callback)
    @ReactMethod fun setBatterySerinNum(num: Int, callback: Callback) = getModule().setBatterySerinNum(num, callback)
    @ReactMethod fun setRemoteOnOffControl(on: Boolean, callback: Callback) = getModule().setRemoteOnOffControl(on, callback)
    @ReactMethod fun setEnergyStorageModeControl(mode: Int, callback: Callback) = getModule().setEnergyStorageModeControl(mode, callback)
    @ReactMethod fun setPassiveStandbyMode(callback: Callback) = getModule().setPassiveStandbyMode(callback)
    @ReactMethod fun setPassiveChargingMode(charging: Int, callback: Callback) = getModule().setPassiveChargingMode(charging, callback)
    @ReactMethod fun setPassiveDischargeMode(charging: Int, callback: Callback) = getModule().setPassiveDischargeMode(charging, callback)
    /**
     * Five integers in the order direct, forwardPower, isCharging, minPower, maxPower, passed
     * through in that order and unchecked here.
     */
    @ReactMethod fun setPassiveAutoModeWithDirect(direct: Int, forwardPower: Int, isCharging: Int, minPower: Int, maxPower: Int, callback: Callback) = getModule().setPassiveAutoModeWithDirect(direct, forwardPower, isCharging, minPower, maxPower, callback)
    @ReactMethod fun getPeakClippingMode(callback: Callback) = getModule().getPeakClippingMode(callback)
    @ReactMethod fun setPeakClippingMode(array: ReadableArray, callback: Callback) = getModule().setPeakClippingMode(array, callback)
    @ReactMethod fun setEPSModel(model: Int, waitTime: Int, callback: Callback) = getModule().setEPSModel(model, waitTime, callback)
    @ReactMethod fun setupCurrentPVInputMode(model: Int, callback: Callback) = getModule().setupCurrentPVInputMode(model, callback)
    @ReactMethod fun setChannelSelfInspection(callback: Callback) = getModule().setChannelSelfInspection(callback)
    @ReactMethod fun setRemoveAlarm(callback: Callback) = getModule().setRemoveAlarm(callback)
    @ReactMethod fun setArcDetection(choise: Boolean, callback: Callback) = getModule().setArcDetection(choise, callback)
    @ReactMethod fun getBasicThreeConfig(callback: Callback) = getModule().getBasicThreeConfig(callback)
    @ReactMethod fun setBasicThreeConfig(array: ReadableArray, callback: Callback) = getModule().setBasicThreeConfig(array, callback)
    /**
     * getPowerControl takes a type, while setPowerControl below takes only an array; both pass
     * their arguments straight through.
     */
    @ReactMethod fun getPowerControl(type: Int, callback: Callback) = getModule().getPowerControl(type, callback)
    @ReactMethod fun setPowerControl(array: ReadableArray, callback: Callback) = getModule().setPowerControl(array, callback)
    @ReactMethod fun getPidInfo(callback: Callback) = getModule().getPidInfo(callback)
    @ReactMethod fun setPidInfo(array: ReadableArray, callback: Callback) = getModule().setPidInfo(array, callback)
    @ReactMethod fun setPidSwitch(enable: Boolean, callback: Callback) = getModule().setPidSwitch(enable, callback)
    @ReactMethod fun getPullArcInfo(callback: Callback) = getModule().getPullArcInfo(callback)
    @ReactMethod fun setArcAlarmNum(num: Int, callback: Callback) = getModule().setArcAlarmNum(num, callback)
    @ReactMethod fun getAddressArcInfo(callback: Callback) = getModule().getAddressArcInfo(callback)
    @ReactMethod fun getEquipmentModel(callback: Callback) = getModule().getEquipmentModel(callback)
    /**
     * content is a String from JS, passed to the delegate as is.
     */
    @ReactMethod fun getSafetyAllData(content: String, callback: Callback) = getModule().getSafetyAllData(content, callback)
    /**
     * The only shared method that takes a ReadableMap; its keys are read, if at all, by the
     * delegate.
     */
    @ReactMethod fun setSafetyAllData(config: ReadableMap, callback: Callback) = getModule().setSafetyAllData(config, callback)
    @ReactMethod fun setIVScanSwitch(enable: Boolean, cycle: Int, callback: Callback) = getModule().setIVScanSwitch(enable, cycle, callback)
    @ReactMethod fun setIVScanActive(callback: Callback) = getModule().setIVScanActive(callback)
    @ReactMethod fun setIVScanActiveAndChannel(channel: Int, callback: Callback) = getModule().setIVScanActiveAndChannel(channel, callback)
    /**
     * page for the IV scan read, passed through with no bounds check here.
     */
    @ReactMethod fun getIVScanInfoWithPage(page: Int, callback: Callback) = getModule().getIVScanInfoWithPage(page, callback)
    @ReactMethod fun getPCUPartOne(callback: Callback) = getModule().getPCUPartOne(callback)
    @ReactMethod fun getBDUPartOne(callback: Callback) = getModule().getBDUPartOne(callback)
    @ReactMethod fun getBMSPartOne(callback: Callback) = getModule().getBMSPartOne(callback)
    @ReactMethod fun getNewBMSPartOne(callback: Callback) = getModule().getNewBMSPartOne(callback)
    @ReactMethod fun getCoreFunction(callback: Callback) = getModule().getCoreFunction(callback)
    /**
     * Three independent flags, passed through as given; this layer does not combine them when
     * clearAll is set.
     */
    @ReactMethod fun setClearBattery(clearBattery: Boolean, clearEvent: Boolean, clearAll: Boolean, callback: Callback) = getModule().setClearBattery(clearBattery, clearEvent, clearAll, callback)
    @ReactMethod fun getSafetyCountryAndVersion(callback: Callback) = getModule().getSafetyCountryAndVersion(callback)
    @ReactMethod fun setSafetyVersionCountry(country: Int, region: Int, version: Int, callback: Callback) = getModule().setSafetyVersionCountry(country, region, version, callback)
    /**
     * Four RS-485 settings in the order address, baud, stopBit, parityBit; the G3-only
     * setDcdc485Config takes four values in the same order.
     */
    @ReactMethod fun setupRS485ConfigWithAddress(address: Int, baud: Int, stopBit: Int, parityBit: Int, callback: Callback) = getModule().setupRS485ConfigWithAddress(address, baud, stopBit, parityBit, callback)
    @ReactMethod fun getOffGridModel(callback: Callback) = getModule().getOffGridModel(callback)
    @ReactMethod fun setOffGridModel(array: ReadableArray, callback: Callback) = getModule().setOffGridModel(array, callback)
    @ReactMethod fun getAllGeneratingCapacity(callback: Callback) = getModule().getAllGeneratingCapacity(callback)
    @ReactMethod fun setAllGeneratingCapacity(total: Int, callback: Callback) = getModule().setAllGeneratingCapacity(total, callback)
    @ReactMethod fun setCTCorrect(callback: Callback) = getModule().setCTCorrect(callback)
    @ReactMethod fun setOffBalanceSupport(enable: Boolean, callback: Callback) = getModule().setOffBalanceSupport(enable, callback)
    @ReactMethod fun getHardRefluxConfig(callback: Callback) = getModule().getHardRefluxConfig(callback)
    @ReactMethod fun setHardRefluxConfig(enable: Boolean, callback: Callback) = getModule().setHardRefluxConfig(enable, callback)
    /**
     * Five ratios arrive as Double, the type React Native uses for JS numbers, and go on without
     * rounding.
     */
    @ReactMethod fun setPowerRatio(generation: Double, purchase: Double, selling: Double, charge: Double, discharge: Double, callback: Callback) = getModule().setPowerRatio(generation, purchase, selling, charge, discharge, callback)
    @ReactMethod fun getCTVariable(callback: Callback) = getModule().getCTVariable(callback)
    @ReactMethod fun setCTVariable(value: Int, callback: Callback) = getModule().setCTVariable(value, callback)
    @ReactMethod fun setItalyAutoTest(value: Int, callback: Callback) = getModule().setItalyAutoTest(value, callback)
    @ReactMethod fun getItalyTestData(callback: Callback) = getModule().getItalyTestData(callback)
    @ReactMethod fun getInternalInfo(callback: Callback) = getModule().getInternalInfo(callback)
    /**
     * Five integers in the order year, month, day, timeChoise, typeChoise, passed through
     * unchecked.
     */
    @ReactMethod fun setElectricityBackYear(year: Int, month: Int, day: Int, timeChoise: Int, typeChoise: Int, callback: Callback) = getModule().setElectricityBackYear(year, month, day, timeChoise, typeChoise, callback)
    @ReactMethod fun getHistoryElectricity(callback: Callback) = getModule().getHistoryElectricity(callback)
    @ReactMethod fun getPLCInfo(callback: Callback) = getModule().getPLCInfo(callback)
    @ReactMethod fun setPLCTxAnalogPower(value1: Int, value2: Int, callback: Callback) = getModule().setPLCTxAnalogPower(value1, value2, callback)
    @ReactMethod fun setRemoteControlManualTrigger(callback: Callback) = getModule().setRemoteControlManualTrigger(callback)
    @ReactMethod fun setRemoteControlTriggerOperation(handUp: Boolean, callback: Callback) = getModule().setRemoteControlTriggerOperation(handUp, callback)
    @ReactMethod fun getConfluenceInfo(callback: Callback) = getModule().getConfluenceInfo(callback)
    @ReactMethod fun getConfluenceInfoTwo(callback: Callback) = getModule().getConfluenceInfoTwo(callback)
    @ReactMethod fun getResonanceSensitivity(callback: Callback) = getModule().getResonanceSensitivity(callback)
    @ReactMethod fun setResonanceSensitivity(num: Int, callback: Callback) = getModule().setResonanceSensitivity(num, callback)
    @ReactMethod fun getDPWMEnable(callback: Callback) = getModule().getDPWMEnable(callback)
    @ReactMethod fun setDPWMEnable(enable: Int, callback: Callback) = getModule().setDPWMEnable(enable, callback)
    @ReactMethod fun setBatteryTypeConfigWithType(type: Int, data: Int, callback: Callback) = getModule().setBatteryTypeConfigWithType(type, data, callback)
    @ReactMethod fun setPCUQueryControlWord(controlId: Int, callback: Callback) = getModule().setPCUQueryControlWord(controlId, callback)
    @ReactMethod fun setBDUQueryControlWord(controlId: Int, callback: Callback) = getModule().setBDUQueryControlWord(controlId, callback)
    /**
     * Three ids in the order packId, controlId, faultId, passed through unchanged.
     */
    @ReactMethod fun setBMSQueryControlWord(packId: Int, controlId: Int, faultId: Int, callback: Callback) = getModule().setBMSQueryControlWord(packId, controlId, faultId, callback)
    @ReactMethod fun getPCUWarningInfo(callback: Callback) = getModule().getPCUWarningInfo(callback)
    @ReactMethod fun getPCUFaultInfo(callback: Callback) = getModule().getPCUFaultInfo(callback)
    @ReactMethod fun getBDUFaultInfo(callback: Callback) = getModule().getBDUFaultInfo(callback)
    @ReactMethod fun getBMSPackFault(callback: Callback) = getModule().getBMSPackFault(callback)
    @ReactMethod fun getBMSPackInfo(callback: Callback) = getModule().getBMSPackInfo(callback)
    /**
     * Exposed to JS and routed like any other shared method.
     */
    @ReactMethod fun test(callback: Callback) = getModule().test(callback)
    @ReactMethod fun setPVBranch(value: Double, callback: Callback) = getModule().setPVBranch(value, callback)
    /**
     * Last shared method; the calls below are routed by a protocol check rather than by getModule.
     */
    @ReactMethod fun getPVBranch(callback: Callback) = getModule().getPVBranch(callback)
    //region G3 only
    @ReactMethod fun getAllElectricQuantity(callback: Callback) = runG3Method(callback, AllElectricQuantityRequest(callback))
    /**
     * Each G3-only call passes the callback twice: to runG3Method for the refusal, and to the
     * request object, which is built on this line before the protocol is checked. Trace: with a G4
     * device connected, getBmsPackInfo builds BmsPackInfoRequest(callback), runG3Method sees FOUR,
     * and the callback gets 22 with the G4 message. With a G3 device, the request is invoked with
     * modBusModule3, so replying is left to it and the delegate.
     */
    @ReactMethod fun getBmsPackInfo(callback: Callback) = runG3Method(callback, BmsPackInfoRequest(callback))
    /**
     * From here on, the G3 calls have the same shape; only the request class and the arguments it
     * takes change.
     */
    @ReactMethod fun getDcdcAdminControl(callback: Callback) = runG3Method(callback, DcdcAdminControlRequest(callback))
    @ReactMethod fun getDcdcBasicSetupData(callback: Callback) = runG3Method(callback, DcdcBasicSetupDataRequest(callback))
    @ReactMethod fun getDcdcControlParams(callback: Callback) = runG3Method(callback, DcdcControlParamsRequest(callback))
    @ReactMethod fun getDcdcDeviceInfo(callback: Callback) = runG3Method(callback, DcdcDeviceInfoRequest(callback))
    @ReactMethod fun getDcdcFaultData(callback: Callback) = runG3Method(callback, DcdcFaultDataRequest(callback))
    /**
     * page is handed to the request as given; no bounds check happens before the protocol check.
     */
    @ReactMethod fun getDcdcHistoryEvent(page: Int, callback: Callback) = runG3Method(callback, DcdcHistoryEventRequest(page, callback))
    @ReactMethod fun getDcdcRealTimeData(callback: Callback) = runG3Method(callback, DcdcRealTimeDataRequest(callback))
    @ReactMethod fun getDcdcSystemInfo(callback: Callback) = runG3Method(callback, DcdcSystemInfoRequest(callback))
    /**
     * index selects nothing here; it goes into the request, and setEmsConfigInfo below passes an
     * index the same way.
     */
    @ReactMethod fun getEmsConfigInfo(index: Int, callback: Callback) = runG3Method(callback, EmsConfigInfoRequest(index, callback))
    @ReactMethod fun getEmsPeriodControl(callback: Callback) = runG3Method(callback, EmsPeriodControlRequest(callback))
    @ReactMethod fun getFaultRecordData(callback: Callback) = runG3Method(callback, FaultRecordDataRequest(callback))
    /**
     * type, num and page reach the request in this order, unchecked.
     */
    @ReactMethod fun setFaultRecordWithType(type: Int, num: Int, page: Int, callback: Callback) = runG3Method(callback, FaultRecordWithTypeAction(type, num, page, callback))
    @ReactMethod fun getODMData(callback: Callback) = runG3Method(callback, ModBusModuleGetODMData(callback))
    @ReactMethod fun getRemoteDebuggerControlsWord(callback: Callback) = runG3Method(callback, ModBusModuleGetRemoteDebuggerControlsWord(callback))
    @ReactMethod fun getUpdateProgress(callback: Callback) = runG3Method(callback, ModBusModuleGetUpdateProgress(callback))
    @ReactMethod fun getUpgradeResult(callback: Callback) = runG3Method(callback, ModBusModuleGetUpgradeResult(callback))
    @ReactMethod fun setDcdc485Config(address: Int, baud: Int, stopBit: Int, checkbit: Int, callback: Callback) = runG3Method(callback, ModBusModuleSetDcdc485Config(address, baud, stopBit, checkbit, callback))
    @ReactMethod fun setDcdcAdminControl(array: ReadableArray, callback: Callback) = runG3Method(callback, ModBusModuleSetDcdcAdminControl(array, callback))
    @ReactMethod fun setDcdcClearEnergy(callback: Callback) = runG3Method(callback, ModBusModuleSetDcdcClearEnergy(callback))
    @ReactMethod fun setDcdcEncoded(num: Int, callback: Callback) = runG3Method(callback, ModBusModuleSetDcdcEncoded(num, callback))
    /**
     * Two flags passed to the request as given.
     */
    @ReactMethod fun setDcdcFactoryReset(clearEvent: Boolean, clearAll: Boolean, callback: Callback) = runG3Method(callback, ModBusModuleSetDcdcFactoryReset(clearEvent, clearAll, callback))
    @ReactMethod fun setDcdcNum(num: Int, callback: Callback) = runG3Method(callback, ModBusModuleSetDcdcNum(num, callback))
    @ReactMethod fun setDcdcPowerControl1(array: ReadableArray, callback: Callback) = runG3Method(callback, ModBusModuleSetDcdcPowerControl1(array, callback))
    @ReactMethod fun setDcdcPowerControl2(array: ReadableArray, callback: Callback) = runG3Method(callback, ModBusModuleSetDcdcPowerControl2(array, callback))
    /**
     * Takes the same six date and time parts as the shared setupSystemTimeWithYear, but is refused
     * with code 22 unless the device speaks protocol THREE.
     */
    @ReactMethod fun setDcdcSystemTime(year: Int, month: Int, day: Int, hour: Int, minuter: Int, second: Int, callback: Callback) = runG3Method(callback, ModBusModuleSetDcdcSystemTime(year, month, day, hour, minuter, second, callback))
    @ReactMethod fun setEmsConfigInfo(index: Int, array: ReadableArray, callback: Callback) = runG3Method(callback, ModBusModuleSetEmsConfigInfo(index, array, callback))
    @ReactMethod fun setEmsPeriodControl(array: ReadableArray, callback: Callback) = runG3Method(callback, ModBusModuleSetEmsPeriodControl(array, callback))
    @ReactMethod fun setRemoteDebuggerControlsWord(array: ReadableArray, callback: Callback) = runG3Method(callback, RemoteDebuggerControlsWordAction(array, callback))
    /**
     * Last G3-only call; every call in the next region needs protocol FOUR.
     */
    @ReactMethod fun setUpgradeResultTarget(type: Int, callback: Callback) = runG3Method(callback, UpgradeResultTargetAction(type, callback))
    //endregion

    //region G4 only
    @ReactMethod fun getBatteryConfig(callback: Callback) = runG4Method(callback, BatteryConfigRequest(callback))
    /**
     * G4-only calls pass the callback both to runG4Method and to a request built before the check,
     * the same shape as the G3 region; on a G3 device the callback gets 22 and the G3 message.
     */
    @ReactMethod fun getDeviceIdentifier(callback: Callback) = runG4Method(callback, DeviceIdentifierRequest(callback))
    @ReactMethod fun getFactoryCalibrationCoefficientData(callback: Callback) = runG4Method(callback, FactoryCalibrationCoefficientDataRequest(callback))
    @ReactMethod fun getFactoryData(callback: Callback) = runG4Method(callback, FactoryDataRequest(callback))
    /**
     * indexName, a String from JS, and num go to the request unchanged.
     */
    @ReactMethod fun readRecorderInfo(indexName: String, num: Int, callback: Callback) = runG4Method(callback, FaultRecordContentRequest(indexName, num, callback))
    @ReactMethod fun readRecorderIndex(callback: Callback) = runG4Method(callback, FaultRecordIndexNameRequest(callback))
    /**
     * The array is given to the request as is, like every ReadableArray in the G4 region.
     */
    @ReactMethod fun setGFCICoefficient(array: ReadableArray, callback: Callback) = runG4Method(callback, GfciCoefficientAction(array, callback))
    @ReactMethod fun getGFCICoefficient(callback: Callback) = runG4Method(callback, GfciCoefficientRequest(callback))
    @ReactMethod fun setIntelligentLoadBlockData(array: ReadableArray, callback: Callback) = runG4Method(callback, IntelligentLoadBlockDataAction(array, callback))
    @ReactMethod fun getIntelligentLoadBlockData(callback: Callback) = runG4Method(callback, IntelligentLoadBlockDataRequest(callback))
    @ReactMethod fun getNightStartFunctionEnable(callback: Callback) = runG4Method(callback, ModBusModuleGetNightStartFunctionEnable(callback))
    @ReactMethod fun getProtocolVersion(callback: Callback) = runG4Method(callback, ModBusModuleGetProtocolVersion(callback))
    @ReactMethod fun getUSBFaultRecordData(callback: Callback) = runG4Method(callback, ModBusModuleGetUSBFaultRecordData(callback))
    /**
     * The only refusable call without a Callback. ModBusModuleRestorePollingInterface is passed as
     * an existing object instead of a new request per call, and runG4Method gets null. On a G3
     * device the refusal is therefore silent, and JS cannot tell whether the call ran.
     */
    @ReactMethod fun restorePollingInterface() = runG4Method(null, ModBusModuleRestorePollingInterface)
    /**
     * Battery config write; its read counterpart, getBatteryConfig, is also G4-only.
     */
    @ReactMethod fun setBatteryConfig(array: ReadableArray, callback: Callback) = runG4Method(callback, ModBusModuleSetBatteryConfig(array, callback))
    @ReactMethod fun setEmergencyModeLeakageControl(value: Int, callback: Callback) = runG4Method(callback, ModBusModuleSetEmergencyModeLeakageControl(value, callback))
    @ReactMethod fun setFactoryCalibrationCoefficientData(array: ReadableArray, callback: Callback) = runG4Method(callback, ModBusModuleSetFactoryCalibrationCoefficientData(array, callback))
    @ReactMethod fun setFactoryData(array: ReadableArray, callback: Callback) = runG4Method(callback, ModBusModuleSetFactoryData(array, callback))
    @ReactMethod fun getNightMaximumBuyOrSellPowerOfSystem(callback: Callback) = runG4Method(callback, NightMaximumBuyOrSellPowerRequest(callback))
    /**
     * buyNum and sellNum go to the request in this order.
     */
    @ReactMethod fun setNightMaximumPowerOfSystemBuyData(buyNum: Int, sellNum: Int, callback: Callback) = runG4Method(callback, NightMaximumPowerAction(buyNum, sellNum, callback))
    @ReactMethod fun setNightStartFunctionEnable(enable: Int, callback: Callback) = runG4Method(callback, NightStartFunctionEnableAction(enable, callback))
    /**
     * Last G4-only call; the remaining method ignores the protocol.
     */
    @ReactMethod fun triggerRecorder(callback: Callback) = runG4Method(callback, UsbFaultRecordAction(callback))
    //endregion

    @ReactMethod
    fun base64ToZipWithFileStr(fileStr: String, filePath: String, callback: Callback) {
        // Launched in GlobalScope on the IO dispatcher, so the React method returns at once and
        // the task runs off the JS thread. The coroutine is tied neither to this module nor to the
        // React context, and nothing here cancels it. It also skips the protocol check, so it runs
        // whichever device, if any, is connected.
        GlobalScope.launch(Dispatchers.IO) {
            // Any reply to JS comes from the task through the callback it is given. An exception
            // from run is not caught here and goes to the coroutine's uncaught-exception handling.
            Base64ToZipWithFileStrTask(fileStr, filePath, callback).run()
        }
    }
}
