/*
 * Turns bundled JSON asset files into typed page descriptions for the G3 register parsers. One
 * lazily built instance holds a shared Gson and an optional stored Context. Most getters take a
 * Context, but the two remote-debug readers use the stored one, so setContext must run before them
 * or `context!!` throws. Each getter pairs a file name, usually from JsonFile, with a bean type.
 * The private modBus or fault helper then reads the asset text and lets Gson fill that type.
 */
package com.evsavo.monitor_app_bluetooth.utils

import android.content.Context
import com.evsavo.monitor_app_bluetooth.enums.JsonFile
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.*
import java.lang.reflect.Type

/**
 * Reads the JSON files bundled as assets (enums/JsonFile names them). Every call reads the file
 * again and returns a new object, so callers may change what they get.
 */
class LocalJsonUtils {

    /**
     * The instance is created on first access, and Kotlin's default lazy is synchronized, so
     * concurrent first calls still share one object. getInstance returns that same object.
     */
    companion object {
        /**
         * Without this rename the property getter would compile to getInstance(), clashing on the
         * JVM with the explicit getInstance() below. Java callers see the getter as instance().
         */
        @get:JvmName("instance")
        val instance: LocalJsonUtils by lazy { LocalJsonUtils() }

        /**
         * Same object as instance, kept as a function for callers that use the getInstance() form.
         */
        fun getInstance(): LocalJsonUtils = instance
    }

    /**
     * Every reader here shares this single Gson.
     */
    private val gson = Gson()

    // for the readers that are given no Context
    var context: Context? = null
        /**
         * Only setContext changes the stored context, and nothing clears it once set.
         */
        private set

    /**
     * Needed only by getRemoteControlInfo and getRemoteDebugResult, the readers that receive no
     * Context argument.
     */
    fun setContext(context: Context) {
        // The application context is stored so the long-lived singleton does not keep an Activity
        // alive. The given context is used only when applicationContext is null.
        this.context = context.applicationContext ?: context
    }

    /**
     * Parses arbitrary text into the runtime [type] with the shared Gson. The caller must cast the
     * Any? result.
     */
    fun fromJson(json: String?, type: Type): Any? = gson.fromJson(json, type)

    /**
     * The keys of a page's entries, in file order: {"info":[{"key":...}, ...]}.
     */
    fun getKeyList(context: Context, jsonFile: JsonFile): List<String> {
        // The file must be a JSON object with an "info" array. Any other shape makes this throw
        // instead of returning an empty list.
        val info = JsonParser.parseString(readAsset(context, jsonFile.fileName))
            .asJsonObject.getAsJsonArray("info")
        // Every entry needs a string "key". Duplicate keys are kept, so the list length always
        // equals the entry count.
        return info.map { it.asJsonObject.get("key").asString }
    }

    /**
     * The model names, keyed by the model code that characters 3 to 5 of the serial number give.
     */
    fun getDeviceModel(context: Context): DeviceModelList? =
        gson.fromJson(readAsset(context, JsonFile.deviceModel.fileName), DeviceModelList::class.java)

    //region G3 pages: the parsers read entry i as register i of the block

    private inline fun <reified T> modBus(context: Context, file: String): ModBusData<T> =
        gson.fromJson(readAsset(context, file), TypeToken.getParameterized(ModBusData::class.java, T::class.java).type)

    /**
     * Fault files have their own shape (FaultData), not ModBusData, so they skip the generic
     * modBus helper.
     */
    private fun fault(context: Context, file: JsonFile): FaultData =
        gson.fromJson(readAsset(context, file.fileName), FaultData::class.java)

    /**
     * The type argument chooses the entry bean, and several files share one. For example, the
     * seven protection pages here all use BaseConfig, giving ModBusData<BaseConfig>.
     */
    fun getPowerOn(context: Context) = modBus<BaseConfig>(context, JsonFile.powerOn.fileName)
    fun getVoltageProtect(context: Context) = modBus<BaseConfig>(context, JsonFile.voltageProtect.fileName)
    fun getFrequencyProtect(context: Context) = modBus<BaseConfig>(context, JsonFile.frequencyProtect.fileName)
    fun getPowerUndervoltage(context: Context) = modBus<BaseConfig>(context, JsonFile.powerUndervoltage.fileName)
    fun getOverUnderFre(context: Context) = modBus<BaseConfig>(context, JsonFile.overUnderFre.fileName)
    fun getLvrtConfig(context: Context) = modBus<BaseConfig>(context, JsonFile.lvrtConfig.fileName)
    fun getDciProtect(context: Context) = modBus<BaseConfig>(context, JsonFile.dciProtect.fileName)
    /**
     * Reactive power is the only page read as ReactivePower entries.
     */
    fun getReactivePower(context: Context) = modBus<ReactivePower>(context, JsonFile.reactivePower.fileName)
    /**
     * The Two, Three and off-grid files reuse BasicConfigOne as their entry type, so all four
     * pages parse alike.
     */
    fun getBasicConfigOne(context: Context) = modBus<BasicConfigOne>(context, JsonFile.basicConfigOne.fileName)
    fun getBasicConfigTwo(context: Context) = modBus<BasicConfigOne>(context, JsonFile.basicConfigTwo.fileName)
    fun getBasicConfigThree(context: Context) = modBus<BasicConfigOne>(context, JsonFile.basicConfigThree.fileName)
    fun getOffGridModeInfo(context: Context) = modBus<BasicConfigOne>(context, JsonFile.offGridMode.fileName)
    /**
     * Peak shaving is read with the RemoteControlPartTwo entry shape, not its own type.
     */
    fun getPeakShavingModule(context: Context) = modBus<RemoteControlPartTwo>(context, JsonFile.peakShavingMode.fileName)
    fun getRemoteControlPartOne(context: Context) = modBus<RemoteControlPartOne>(context, JsonFile.remoteControlPartOne.fileName)
    fun getTimingInflation(context: Context) = modBus<RemoteControlPartOne>(context, JsonFile.TimingInflation.fileName)
    fun getTimeSharingElectricity(context: Context) = modBus<RemoteControlPartOne>(context, JsonFile.TimeSharingElectricity.fileName)
    fun getPowerControl(context: Context) = modBus<RemoteControlPartOne>(context, JsonFile.powerControl.fileName)
    fun getPidInfo(context: Context) = modBus<RemoteControlPartOne>(context, JsonFile.pid.fileName)
    /** G3's own file (JsonFile does not name it): the G3 writer takes an even count, the G4 page has five keys. */
    fun getRemoteControlPartTwo(context: Context) = modBus<RemoteControlPartTwo>(context, "remoteControlPartTwoG3.json")
    /**
     * From here the remaining typed pages (system, core, PLC, BMS) each name their entry bean. The
     * three BMS files share BmsInfoBean.
     */
    fun getSystemInfoTwo(context: Context) = modBus<SystemInfoTwo>(context, JsonFile.systemInfoTwo.fileName)
    fun getCoreConfig(context: Context) = modBus<CoreConfig>(context, JsonFile.coreFunction.fileName)
    fun getPLCInfo(context: Context) = modBus<PLCInfoBean>(context, JsonFile.PLCInfo.fileName)
    fun getBMSInfo(context: Context) = modBus<BmsInfoBean>(context, JsonFile.bmsInfo.fileName)
    fun getBmsCellInfo(context: Context) = modBus<BmsInfoBean>(context, JsonFile.bmsCellInfo.fileName)
    fun getBmsPackInfo(context: Context) = modBus<BmsInfoBean>(context, JsonFile.BMSPackInfo.fileName)
    /**
     * The read-only data pages from here to electricity info all use the plain InfoBean entry.
     */
    fun getPvInput(context: Context) = modBus<InfoBean>(context, JsonFile.pvInput.fileName)
    fun getBatteryOne(context: Context) = modBus<InfoBean>(context, JsonFile.batteryOne.fileName)
    fun getBatteryTwo(context: Context) = modBus<InfoBean>(context, JsonFile.batteryTwo.fileName)
    fun getGridConnectedOutput(context: Context) = modBus<InfoBean>(context, JsonFile.gridConnectedOutput.fileName)
    fun getOffGridOutput(context: Context) = modBus<InfoBean>(context, JsonFile.offGridOutput.fileName)
    fun getSystemInfoOne(context: Context) = modBus<InfoBean>(context, JsonFile.systemInfoOne.fileName)
    fun getElectricQuantity(context: Context) = modBus<InfoBean>(context, JsonFile.electricQuantity.fileName)
    fun getPvTotalPower(context: Context) = modBus<InfoBean>(context, JsonFile.pvTotalPower.fileName)
    fun getPullArcInfo(context: Context) = modBus<InfoBean>(context, JsonFile.pullArcInfo.fileName)
    fun getArcinfo(context: Context) = modBus<InfoBean>(context, JsonFile.arcinfo.fileName)
    fun getPCUPartOneInfo(context: Context) = modBus<InfoBean>(context, JsonFile.pcuPartOne.fileName)
    fun getBDUInfo(context: Context) = modBus<InfoBean>(context, JsonFile.bduInfo.fileName)
    fun getItalianTest(context: Context) = modBus<InfoBean>(context, JsonFile.ItalianTest.fileName)
    fun getInternalInfo(context: Context) = modBus<InfoBean>(context, JsonFile.internalInfo.fileName)
    fun getConfluenceInfoOne(context: Context) = modBus<InfoBean>(context, JsonFile.confluenceInfo.fileName)
    fun getConfluenceInfoTwo(context: Context) = modBus<InfoBean>(context, JsonFile.confluenceInfoTwo.fileName)
    fun getPCUWaring(context: Context) = modBus<InfoBean>(context, JsonFile.pcuWarning.fileName)
    fun getPCUFault(context: Context) = modBus<InfoBean>(context, JsonFile.pcuFault.fileName)
    fun getBDUFault(context: Context) = modBus<InfoBean>(context, JsonFile.bduFault.fileName)
    fun getBmsCellFault(context: Context) = modBus<InfoBean>(context, JsonFile.bmsCellFault.fileName)
    fun getElectricityInfo(context: Context) = modBus<InfoBean>(context, JsonFile.electricityInfo.fileName)
    /**
     * All seven DC-DC and EMS pages share DcdcInfoBean as their entry type.
     */
    fun getEmsConfigInfo(context: Context) = modBus<DcdcInfoBean>(context, JsonFile.EmsConfigInfo.fileName)
    fun getDcdcSystemInfo(context: Context) = modBus<DcdcInfoBean>(context, JsonFile.DCDCSystemInfo.fileName)
    fun getDcdcRealTimeData(context: Context) = modBus<DcdcInfoBean>(context, JsonFile.DCDCRealTimeData.fileName)
    fun getDcdcBasicSetupData(context: Context) = modBus<DcdcInfoBean>(context, JsonFile.DCDCBasicSetup.fileName)
    fun getDcdcControlParams(context: Context) = modBus<DcdcInfoBean>(context, JsonFile.DCDCControlParams.fileName)
    fun getDcdcDeviceInfo(context: Context) = modBus<DcdcInfoBean>(context, JsonFile.DCDCDeviceInfo.fileName)
    fun getDcdcAdminControl(context: Context) = modBus<DcdcInfoBean>(context, JsonFile.DCDCAdminControl.fileName)
    /**
     * Both fault tables go through fault(), so each returns a FaultData rather than a ModBusData.
     */
    fun getFault(context: Context) = fault(context, JsonFile.fault)
    fun getDcdcFault(context: Context) = fault(context, JsonFile.dcdcFault)

    /** The remote-debug words at A044, no mask (a file JsonFile does not name). */
    fun getRemoteControlInfo() = modBus<RemoteControlPartTwo>(context!!, "remoteDebugControl.json").apply { dataType = DataType.NO_MASK }

    /** The fault recorder's answer, no mask (a file JsonFile does not name). */
    fun getRemoteDebugResult() = modBus<InfoBean>(context!!, "remoteDebugResult.json").apply { dataType = DataType.NO_MASK }
    //endregion

    private fun readAsset(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}

/**
 * Shape of the device-model file. Both the list and its entries may be null, so readers must check
 * each level.
 */
class DeviceModelList(val info: ArrayList<DeviceModel?>? = null)

/**
 * A field absent from the file stays null through the default value. deviceId is carried beside
 * the key and value pair.
 */
data class DeviceModel(val key: String? = null, val value: String? = null, val deviceId: String? = null)
