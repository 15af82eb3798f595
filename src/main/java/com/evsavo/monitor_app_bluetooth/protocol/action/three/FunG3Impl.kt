/*
 * Sends commands to a device over Bluetooth and maps the replies back to callers. Each method
 * builds a frame with ModBusProtocol().getCode(address, registerCount, optional hex payload),
 * sends it through the BluetoothSource singleton and turns the ResultBean reply into a
 * CallbackBean. Multi-step operations run in order inside reply callbacks: a setup register is
 * written first, and pages are then read one at a time by recursion. Each step appends to a list
 * that every call in the chain shares. The chain ends with that list once the page limit is
 * passed, or ends early with an error when a step fails. Rule-file writing and firmware update are
 * handed to separate helper classes.
 */
package com.evsavo.monitor_app_bluetooth.protocol.action.three

import com.evsavo.monitor_app_bluetooth.db.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.DataFormatUtil
import com.evsavo.monitor_app_bluetooth.protocol.middle.FunInterface
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.BluetoothOrderBuildManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.calculateAddress
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import java.util.Calendar
import java.util.Date

internal object FunG3Impl : FunInterface {


    override fun setFactoryReset(
        clearEnergyHistory: String,
        clearEventHistory: String,
        clearSetting: String,
        clearCalibrationFactor: String,
        clearAll: String,
        callback: (CallbackBean) -> Unit
    ) {

        // With clearAll "1" the fixed word "0007" is sent, which is what the else branch yields
        // for three "1" flags. Otherwise the bits are joined in the order setting, event, energy:
        // "1","0","1" gives binary "101", i.e. 5, sent as "0005". clearCalibrationFactor does not
        // enter the payload.
        val bindValue = if (clearAll == "1") {

            "0007"
        } else {
            ParseUtil.binaryStringToHexString(clearSetting + clearEventHistory + clearEnergyHistory)
        }
        // Payloads are written in four-hex-digit words, one per register, so the single register
        // declared at 0x2006 needs exactly four characters.
        val zeroPadding = zeroPadding(bindValue, 4)
        val code = ModBusProtocol().getCode(0x2006, 0x0001, zeroPadding)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                // On success the caller gets a Boolean read from data index 0, not the raw reply.
                val bindValue = bean.getBooleanValue(0)
                callback.invoke(CallbackBean(0, null, bindValue))
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message, null))
            }
        })

    }

    override fun readHistoryEnergy(
        year: Int,
        month: Int,
        day: Int,
        type: Int,
        dataType: Int,
        callback: (CallbackBean) -> Unit
    ) {
        //年份以距今年的差值下发
        val calendar = Calendar.getInstance()
        calendar.time = Date()

        // The year is sent as an offset from the current year, so requesting last year sends 1
        // ("0001"), and the current year sends 0. Month and day are sent as plain values.
        val dataYear = ParseUtil.decimalToHexString(calendar.get(Calendar.YEAR) - year)
        val zeroYearPadding = zeroPadding(dataYear, 4)
        val dataMonth = ParseUtil.decimalToHexString(month)
        val zeroMonthPadding = zeroPadding(dataMonth, 4)
        val dataDay = ParseUtil.decimalToHexString(day)
        val zeroDayPadding = zeroPadding(dataDay, 4)
        val dataTypeHex = ParseUtil.decimalToHexString(type)
        // Type and dataType each take two hex digits and share one register. The payload is
        // 4+4+4+2+2 = 16 characters, which matches the four registers declared at 0x1030.
        val zeroTypePadding = zeroPadding(dataTypeHex, 2)
        val dataDataType = ParseUtil.decimalToHexString(dataType)
        val zeroDataTypePadding = zeroPadding(dataDataType, 2)

        val code = ModBusProtocol().getCode(
            0x1030, 4,
            zeroYearPadding + zeroMonthPadding + zeroDayPadding + zeroTypePadding + zeroDataTypePadding
        )
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                val bindValue = bean.getStringValue()
                callback.invoke(CallbackBean(0, null, bindValue))
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message, null))
            }
        })
    }

    override fun writeSaftyRuleFile(text: String, callback: (index: Int) -> Unit) {
        // A new SaftyRule instance is created for each call, and progress is reported through
        // callback.
        SaftyRule().writeRule(text, callback)
    }

    override fun firmwareUpdate(
        content: String,
        type: Int,
        fileType: Int,
        requestId: String,
        nodeId: String,
        timeout: Int,
        timeOutPeriod: Int,
        notSubcontract: Boolean
    ) {
        // Firmware update is delegated to a new FirmwareUpdate instance with all arguments passed
        // through unchanged. No result callback is offered here.
        FirmwareUpdate().startFirmwareUpdateWithContent(
            content,
            type,
            fileType,
            requestId,
            nodeId,
            timeout,
            timeOutPeriod,
            notSubcontract
        )
    }

    override fun getPCSRealtimeList(callback: (CallbackBean) -> Unit) {

        // Addresses are passed as decimal strings because toString() on an Int is decimal, so
        // 0x405 becomes "1029".
        val addressList = ArrayList<String>()
        // There are 18 consecutive registers, 0x405 through 0x416, then 12 more, 0x432 through
        // 0x43D, for 30 addresses in total.
        for (i in 0 until 18) {
            addressList.add((0x405 + i).toString())
        }
        for (i in 0 until 12) {
            addressList.add((0x432 + i).toString())
        }
        BluetoothOrderBuildManager.readByAddressList(
            addressList,
            callback
        )

    }

    private fun setPcuControl(pcuId: Int, callback: (ResultBean) -> Unit) {
        // Writes pcuId as one four-digit hex word to 0x6044, e.g. id 2 gives "0002". The raw
        // ResultBean goes to the callback.
        val code = ModBusProtocol().getCode(0x6044, 0x0001, zeroPadding(ParseUtil.decimalToHexString(pcuId), 4))
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            callback.invoke(bean)
        })
    }


    override fun getPCURealtimeList(pcuId: Int, callback: (CallbackBean) -> Unit) {
        // Only the selector write is performed, so the caller receives the write's code and
        // message without any realtime data.
        setPcuControl(pcuId) { bean ->
            callback.invoke(CallbackBean(bean.code, bean.message))
        }
    }


    private fun setBduControl(bduId: Int, callback: (ResultBean) -> Unit) {
        // Same pattern as setPcuControl, but the selector register is 0x60c4.
        val code = ModBusProtocol().getCode(0x60c4, 0x0001, zeroPadding(ParseUtil.decimalToHexString(bduId), 4))
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            callback.invoke(bean)
        })
    }

    fun getBDURealtimeList(bduId: Int, callback: (CallbackBean) -> Unit) {
        setBduControl(bduId) { bean ->
            callback.invoke(CallbackBean(bean.code, bean.message))
        }
    }


    override fun getPCSHistoryEvents(
        page: Int,
        pageSize: Int,
        callback: (CallbackBean) -> Unit
    ) {
        // page is 1-based, and each event takes 4 registers. For page 3 with pageSize 10 the
        // offset is 4*10*2 = 80 registers past 0x1480. Page 1 gives offset 0. The read length is
        // fixed at 0x28 (40 registers) whatever pageSize is.
        val offset = pageSize * 4 * (page - 1)
        val code = ModBusProtocol().getCode(calculateAddress(0x1480, offset), 0x0028)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                // The reply is decoded into event entries by parseEventBean, and the resulting
                // bean is passed on as-is.
                callback.invoke(bean.parseEventBean())
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message))
            }
        })

    }


    fun getDCDCHistoryEvents(
        page: Int,
        pageSize: Int,
        callback: (CallbackBean) -> Unit
    ) {
        val offset = pageSize * 4 * (page - 1)
        // Same paging arithmetic as getPCSHistoryEvents, but based at 0x5180, and the reply is
        // parsed with dcdc = true.
        val code = ModBusProtocol().getCode(calculateAddress(0x5180, offset), 0x0028)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                callback.invoke(bean.parseEventBean(dcdc = true))
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message))
            }
        })
    }


    /**
     * 接线检测：设置使能与周期
     */
    override fun ivScan(period: Int, ivScanEnable: String, callback: (CallbackBean) -> Unit) {

        // ivScanEnable is padded as given, without numeric conversion, so it must already be hex
        // text. period is converted from decimal, e.g. 30 becomes "1E" and then "001E".
        val enableCode = zeroPadding(ivScanEnable, 4)

        val time = ParseUtil.decimalToHexString(period)
        val zeroTimePadding = zeroPadding(time, 4)


        // Enable and period fill two consecutive registers starting at 0x1025, eight hex
        // characters in all.
        val code = ModBusProtocol().getCode(0x1025, 2, enableCode + zeroTimePadding)

        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                callback.invoke(bean.parseResultBean())
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message))
            }
        })
    }

    override fun setIVScanActive(callback: (CallbackBean) -> Unit) {
        // This uses the getCode overload that takes a Boolean instead of a hex payload, writing
        // one register at 0x1027.
        val code = ModBusProtocol().getCode(0x1027, 1, true)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                callback.invoke(bean.parseResultBean())
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message))
            }
        })
    }

    override fun readIvScanData(channel: Int, callback: (CallbackBean) -> Unit) {
        // The channel number goes to 0x1028 as one word. The scan pages are read only after this
        // write succeeds.
        val zeroPadding = zeroPadding(ParseUtil.decimalToHexString(channel), 4)
        val code = ModBusProtocol().getCode(0x1028, 1, zeroPadding)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                readIvScanWithPage(1, arrayListOf(), callback)
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message))
            }
        })
    }

    private fun readIvScanWithPage(page: Int, dataList: ArrayList<String?>, callback: (CallbackBean) -> Unit) {
        // Five pages of 64 registers are read at 0x1340, 0x1380, 0x13C0, 0x1400 and 0x1440. Each
        // page is requested only after the previous reply arrives. The finished list is delivered
        // once page reaches 6.
        if (page <= 5) {
            val code = ModBusProtocol().getCode(calculateAddress(0x1340, (page - 1) * 64), 64)
            BluetoothSource.getInstance().write(code, onCallback = { bean ->
                if (bean.isSuccess()) {
                    // A successful reply with null data adds nothing, but the chain still moves on
                    // to the next page.
                    val arrayList = bean.data?.toList() ?: arrayListOf()
                    dataList.addAll(arrayList)
                    readIvScanWithPage(page + 1, dataList, callback)
                } else {
                    // A failed page ends the chain with that error, and any pages already
                    // collected are dropped.
                    callback.invoke(CallbackBean(bean.code, bean.message))
                }
            })
        } else {
            callback.invoke(CallbackBean(0, data = dataList))
        }
    }


    fun italayAutoTest(testMode: String, callback: (CallbackBean) -> Unit) {
        // Prefixing "000" makes a four-character word only when testMode is a single character,
        // e.g. "1" gives "0001".
        val code = ModBusProtocol().getCode(0x102e, 1, "000" + testMode)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                // The result block is read only after the mode write succeeds.
                italayAutoTestResult(callback)
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message))
            }
        })
    }

    fun italayAutoTestResult(callback: (CallbackBean) -> Unit) {
        // Reads 0x30 (48) registers starting at 0x1304, and parseItalayAutoTestResult decodes
        // them.
        val code = ModBusProtocol().getCode(0x1304, 0x30)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                callback.invoke(bean.parseItalayAutoTestResult())
            } else {
                callback.invoke(CallbackBean(bean.code, bean.message))
            }
        })
    }


    override fun remoteDebugTriggerNew(
        manualTrigger: String?,
        suspend: String?,
        callback: (CallbackBean) -> Unit
    ) {
        // Only non-null arguments produce a register write. When both are null the list passed on
        // is empty.
        val orderDatas = ArrayList<BaseInfoBean>()
        if (manualTrigger != null) {
            val baseInfoBean = BaseInfoBean()
            baseInfoBean.startAddress = 0xA062
            // Only "1" or "true" set the register to "0001". Any other non-null text, such as "0"
            // or "yes", writes "0000".
            baseInfoBean.value = if (manualTrigger == "1" || manualTrigger == "true") "0001" else "0000"
            orderDatas.add(baseInfoBean)
        }
        if (suspend != null) {
            val baseInfoBean = BaseInfoBean()
            baseInfoBean.startAddress = 0xA063
            baseInfoBean.value = if (suspend == "1" || suspend == "true") "0001" else "0000"
            orderDatas.add(baseInfoBean)
        }
        LogUtil.e("remoteDebugTriggerNew", "list=${orderDatas}")
        BluetoothOrderBuildManager.writeForBeanListNoFormat(orderDatas, callback)
    }

    override fun remoteDebugTrigger(
        manualTrigger: String?,
        suspend: String?,
        callback: (CallbackBean) -> Unit
    ) {
        // Builds the same register list as remoteDebugTriggerNew (0xA062 and 0xA063, with the same
        // value rules) but without logging it.
        val orderDatas = ArrayList<BaseInfoBean>()
        if (manualTrigger != null) {
            val baseInfoBean = BaseInfoBean()
            baseInfoBean.startAddress = 0xA062
            baseInfoBean.value = if (manualTrigger == "1" || manualTrigger == "true") "0001" else "0000"
            orderDatas.add(baseInfoBean)
        }
        if (suspend != null) {
            val baseInfoBean = BaseInfoBean()
            baseInfoBean.startAddress = 0xA063
            baseInfoBean.value = if (suspend == "1" || suspend == "true") "0001" else "0000"
            orderDatas.add(baseInfoBean)
        }
        BluetoothOrderBuildManager.writeForBeanListNoFormat(orderDatas, callback)
    }

    override fun remoteDebugTarget(callback: (CallbackBean) -> Unit) {
        // Answers immediately with a fixed target list and sends nothing to the device.
        callback.invoke(CallbackBean(0, data = hashMapOf("targets" to "0,1,2,3")))
    }

    private fun fetchDebugData(readTarget: String?, readGroupNum: String?, readOffset: String?, callback: (CallbackBean) -> Unit) {
        // All three arguments must be non-null; the !! operators throw a NullPointerException
        // otherwise. readOffset must also parse as an Int.
        readAllRemoteDebugData(readTarget!!, readGroupNum!!, 1, arrayListOf()) { bean ->
            if (bean.code == 0) {
                val dataArrayList = bean.data as ArrayList<String?>
                val readOffsetInt = readOffset!!.toInt()
                val groupNum = readGroupNum.toInt()
                // The collected list is cut to its first readOffset entries. For example, 600
                // entries with readOffset 100 keep entries 0 to 99, while a list shorter than
                // readOffset is kept whole.
                val newList = if (dataArrayList.size < readOffsetInt) {
                    dataArrayList
                } else {
                    ArrayList<String?>(dataArrayList.subList(0, readOffsetInt))
                }
                // On a non-zero code this step is skipped, so the caller receives whatever partial
                // list readAllRemoteDebugData returned.
                bean.data = DataFormatUtil.formatRecorderDataToArrayList(groupNum.toString(), newList)
            }
            callback.invoke(bean)
        }
    }

    override fun getRemoteDebugDataNew(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        val readTarget = params["readTarget"]
        val readGroupNum = params["readGroupNum"]
        val readOffset = params["readOffset"]

        val readNumGroup = params["readNumGroup"]
        // When readNumGroup is given without readSource, readSource defaults to "0". This changes
        // the caller's own map.
        if (readNumGroup.isNullOrEmpty().not() && params["readSource"].isNullOrEmpty()) {
            params["readSource"] = "0"
        }
        val readSource = params["readSource"]
        val paramsCode = StringBuilder()
        // The source and group count each take two hex digits and together form the single
        // register written at 0xa064.
        paramsCode.append(zeroPadding(ParseUtil.decimalToHexString(readSource), 2))
        paramsCode.append(zeroPadding(ParseUtil.decimalToHexString(readNumGroup), 2))
        LogUtil.i("getRemoteDebugData", "params:" + paramsCode)
        val code = ModBusProtocol().getCode(0xa064, 1, paramsCode.toString())
        // The 0xa064 setup write is sent only when readSource is present. Otherwise the pages are
        // read directly.
        if (readSource.isNullOrEmpty().not()) {
            BluetoothSource.getInstance().write(code, onCallback = { bean ->
                LogUtil.i("getRemoteDebugData==>SSS==>1", bean.isSuccess().toString())
                if (bean.isSuccess()) {
                    fetchDebugData(readTarget!!, readGroupNum!!, readOffset!!, callback)
                } else {
                    callback.invoke(CallbackBean(bean.code, bean.message))
                }
            })
        } else {
            fetchDebugData(readTarget!!, readGroupNum!!, readOffset!!, callback)
        }
    }

    override fun getRemoteDebugData(
        readTarget: String,
        readGroupNum: String,
        callback: (CallbackBean) -> Unit
    ) {
        readAllRemoteDebugData(readTarget, readGroupNum, 1, arrayListOf<String?>()) { bean ->
            if (bean.code == 0) {
                // Unlike fetchDebugData, no offset trimming is done. The whole list is formatted
                // by formatRecorderData.
                bean.data = DataFormatUtil.formatRecorderData(bean.data!! as ArrayList<String?>)
                LogUtil.i("getRemoteDebugData", bean.data.toString())
            }
            callback.invoke(bean)
        }
    }


    private fun readAllRemoteDebugData(
        readTarget: String,
        readGroupNum: String,
        page: Int,
        dataList: ArrayList<String?>,
        callback: (CallbackBean) -> Unit
    ) {
        // Up to 10 pages are requested from 0xa060. Each request writes target (2 digits), group
        // (2 digits) and a start offset in steps of 60. Page 2, for example, sends offset 60 as
        // "003C". These 8 characters fill the 2 declared registers.
        if (page <= 10) {
            val params = StringBuilder()
            params.append(zeroPadding(ParseUtil.decimalToHexString(readTarget), 2))
            params.append(zeroPadding(ParseUtil.decimalToHexString(readGroupNum), 2))
            params.append(zeroPadding(ParseUtil.decimalToHexString((page - 1) * 60), 4))
            LogUtil.i("getRemoteDebugData", "page:$page,params:$params")
            val paramsCode = params.toString()
            val code = ModBusProtocol().getCode(0xa060, 2, paramsCode)
            BluetoothSource.getInstance().write(code, onCallback = { bean ->
                LogUtil.i("getRemoteDebugData==>SSS==>1", bean.isSuccess().toString())
                if (bean.isSuccess()) {
                    //继续读下一页
                    bean.data?.let { dataList.addAll(it) }
                    // The next page is requested only from inside this reply, so requests never
                    // overlap, and dataList accumulates across the whole chain.
                    readAllRemoteDebugData(
                        readTarget,
                        readGroupNum,
                        page + 1,
                        dataList,
                        callback
                    )
                } else {
                    // Unlike the IV-scan paging, a failure here still returns the pages collected
                    // so far, together with the error code.
                    callback.invoke(CallbackBean(bean.code, bean.message, dataList))
                }
            })
        } else {
            // After page 10 the full list is returned with code 0.
            callback.invoke(CallbackBean(0, data = dataList))
        }
    }

    /**
     * 读取远程调试配置
     */
    fun readRemoteDebugConfig(callback: (CallbackBean) -> Unit) {
        // Reads 0x19 (25) registers from 0xa044, and parseRemoteDebugConfigBean decodes them.
        val code = ModBusProtocol().getCode(0xa044, 0x19)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            LogUtil.i("readRemoteDebugConfig==>SSS==>1", bean.isSuccess().toString())
            if (bean.isSuccess()) {

                callback.invoke(bean.parseRemoteDebugConfigBean())

            } else {
                callback.invoke(CallbackBean(bean.code, bean.message, null))
            }
        })
    }


    fun startUsbUpgradeG3(
        type: String,
        callback: (CallbackBean) -> Unit
    ) {


        // Types "2" and "3" write register 0x2037. Type "4" and any other value write 0x203E, each
        // with its own fixed word.
        val code = when(type){
            "2" -> ModBusProtocol().getCode(0x2037, 1, "80FF")
            "3" -> ModBusProtocol().getCode(0x2037, 1, "A504")
            "4" -> ModBusProtocol().getCode(0x203E, 1, "A507")
            else -> ModBusProtocol().getCode(0x203E, 1, "A587")
        }

        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            LogUtil.i("startUsbUpgradeG3==>SSS==>1", bean.isSuccess().toString())
            if (bean.isSuccess()) {
                callback.invoke(CallbackBean(0, null))
            } else {
                // A null reply code is reported as -1.
                callback.invoke(CallbackBean(bean.code ?: -1, bean.message))
            }
        })
    }

    fun queryUsbUpgradeProgressG3(
        type: String,
        callback: (CallbackBean) -> Unit
    ) {

        // The progress register follows the same split as startUsbUpgradeG3: types "2" and "3"
        // read 0x2038, all others read 0x203F.
        val  code = if (type == "2"||type=="3"){
             ModBusProtocol().getCode(0x2038, 1)
        }else{
            ModBusProtocol().getCode(0x203F, 1)
        }
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            LogUtil.i("queryUsbUpgradeProgressG3==>SSS==>1", bean.isSuccess().toString())
            if (bean.isSuccess()) {
                callback.invoke(bean.parseUsbUpgradeProgressBean(type))

            } else {
                // type is returned as the data on failure, so the caller can tell which upgrade
                // the error belongs to.
                callback.invoke(CallbackBean(bean.code ?: -1, bean.message, type))
            }
        })
    }


    fun exportFileToUsb(
        step: String,
        type: String,
        callback: (CallbackBean) -> Unit
    ) {
        val code: String

        // Step "1" writes the file type, converted from decimal to one hex word, to 0x1074. Any
        // other step sends the payload-free form to the same register, e.g. to poll it.
        if (step == "1") {
            code = ModBusProtocol().getCode(0x1074, 1, zeroPadding(ParseUtil.decimalToHexString(type), 4))
        } else {
            code = ModBusProtocol().getCode(0x1074, 1)

        }
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            LogUtil.i("queryUsbUpgradeProgressG3==>SSS==>1", bean.isSuccess().toString())
            if (bean.isSuccess()) {
                // Success is decoded with confirmBoolean = false.
                callback.invoke(bean.parseResultBean(confirmBoolean = false))

            } else {
                callback.invoke(CallbackBean(bean.code ?: -1, bean.message, null))
            }
        })
    }


    fun updateSnNum(
        sn: String,
        callback: (CallbackBean) -> Unit
    ) {
        val paramsCodeBuilder = StringBuilder()
        val length = sn.length
        for (i in 0 until length) {
            val data = sn[i]
            // Each character becomes its code in two hex digits, so "A1" gives "4131".
            val zeroPadding = zeroPadding(Integer.toHexString(data.code), 2)
            paramsCodeBuilder.append(zeroPadding)
        }
        // Zero characters are appended up to 40 hex digits (20 bytes), which fills the 10 (0xa)
        // registers written at 0x8020. Longer serials get no padding.
        if (paramsCodeBuilder.length < 40) {
            for (i in 0 until 40 - paramsCodeBuilder.length) {
                paramsCodeBuilder.append("0")
            }
        }

        val code = ModBusProtocol().getCode(0x8020, 0xa, paramsCodeBuilder.toString())
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            callback.invoke(CallbackBean(bean.code, bean.message))

        })
    }

    /**
     * 设置 接线检测使能、周期
     */
    fun ivScanSetEnableAndPeriod(params: HashMap<String,String>,callback: (CallbackBean) -> Unit) {

        val inv_ivScanControl = "${params["inv\$ivScanControl"]}"
        val inv_ivScanPeriod = params["inv\$ivScanPeriod"]
        val paramsCode = StringBuilder()
        //接线检测使能
        paramsCode.append(zeroPadding(inv_ivScanControl, 4))
        // The control value is padded as given, while the period is converted from decimal to hex.
        // The register layout at 0x1025 is the same as in ivScan.
        paramsCode.append(zeroPadding(ParseUtil.decimalToHexString(inv_ivScanPeriod), 4))
        LogUtil.i("ivScanSetEnableAndPeriod", "paramsCode:" + paramsCode)
        val usedCode = paramsCode.toString()
        val code = ModBusProtocol().getCode(0x1025, 2, usedCode)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            callback.invoke(CallbackBean(bean.code, bean.message))
        })

    }


    /**
     * 读取 接线检测使能、周期
     */
    fun ivScanReadEnableAndPeriod(params: HashMap<String, String>, callback: (CallbackBean) -> Unit) {
        var pageMap: HashMap<String, String?> = HashMap()
        // Reads the two registers at 0x1025. Index 0 is the scan control and index 1 is the
        // period, both converted back to decimal strings.
        val code = ModBusProtocol().getCode(0x1025, 2)

        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                pageMap["inv\$ivScanControl"] = "${ParseUtil.hexStringToDecimal(bean.data?.get(0))}"
                pageMap["inv\$ivScanPeriod"] = "${ParseUtil.hexStringToDecimal(bean.data?.get(1))}"
            }
            callback.invoke(CallbackBean(bean.code, bean.message, pageMap))
        })

    }

    /**
     * 接线检测开始 接线检测使能、单次
     */
    fun ivScanStart(params: HashMap<String,String>,callback: (CallbackBean) -> Unit) {

        val inv_ivScanOneshot = "${params["inv\$ivScanOneshot"]}"
        val paramsCode = StringBuilder()
        // The one-shot value is converted from decimal to one hex word and written to 0x1027.
        paramsCode.append(zeroPadding(ParseUtil.decimalToHexString(inv_ivScanOneshot), 4))
        LogUtil.i("ivScanStart", "paramsCode:" + paramsCode)
        val usedCode = paramsCode.toString()
        val code = ModBusProtocol().getCode(0x1027, 1, usedCode)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            LogUtil.i("ivScanStart", "bean:" + bean)
            callback.invoke(CallbackBean(bean.code, bean.message))
        })

    }

    fun ivScanSetChannelAndRead(params: HashMap<String,String>,callback: (CallbackBean) -> Unit) {
        val inv_ivScanReadChannel = "${params.get("inv\$ivScanReadChannel")}"
        // These decimal addresses equal 0x1340, 0x1380, 0x13C0, 0x1400 and 0x1440, the same five
        // blocks that readIvScanWithPage reads.
        val addressList = listOf(4928, 4992, 5056, 5120, 5184)
        //设置 读取通道值
        val paramsCode = zeroPadding(inv_ivScanReadChannel, 4)

        val pageMap: HashMap<String, Any> = HashMap()
        pageMap["ivScanVol"] = ArrayList<String>()
        pageMap["ivScanCur"] = ArrayList<String>()

        val code = ModBusProtocol().getCode(0x1028, 1, "" + paramsCode)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            if (bean.isSuccess()) {
                // The blocks are read only after the channel selection at 0x1028 succeeds.
                readAddressesSequentially(addressList, 0, arrayListOf(), callback = { bean ->
                    if (bean.code == 0) {
                        val arrayList = bean.data as ArrayList<String>
                        LogUtil.i("ivScanSetChannelAndRead", "bean==>arrayList:" + arrayList)
                        val ivScanVol = pageMap.get("ivScanVol") as ArrayList<String>
                        val ivScanCur = pageMap.get("ivScanCur") as ArrayList<String>
                        arrayList.forEachIndexed { index, datum ->
                            if (datum != null) {
                                // Values are taken to alternate between voltage and current. Even
                                // positions are divided by 10 and odd positions by 100, so "04D2"
                                // (1234) becomes "123.4" as a voltage or "12.34" as a current.
                                if (index % 2 == 0) {
                                    ivScanVol.add("${(ParseUtil.hexStringToDecimal(datum).toFloat() / 10.0f)}")
                                } else {
                                    ivScanCur.add("${(ParseUtil.hexStringToDecimal(datum).toFloat() / 100.0f)}")
                                }
                            }
                        }
                        LogUtil.i("ivScanSetChannelAndRead", "bean==>result:" + pageMap)
                        callback.invoke(CallbackBean(bean.code, bean.msg, pageMap))
                    } else {
                        callback.invoke(bean)
                    }
                })

            } else {
                callback.invoke(CallbackBean(bean.code, bean.message))
            }
        })


    }

    private fun readAddressesSequentially(
        addressList: List<Int>,
        index: Int = 0,
        result: ArrayList<String> = ArrayList(),
        callback: (CallbackBean) -> Unit
    ) {
        var message: String? = ""
        // Recursion ends once every address has been read. The result carries code 0 and an empty
        // message, since each call level has its own message variable.
        if (index >= addressList.size) {
            callback.invoke(CallbackBean(0, message.toString(), result))
            return
        }
        val address = addressList[index]
        // Each address is read as a 0x40 (64)-register block.
        val code = ModBusProtocol().getCode(address, 0x40)
        BluetoothSource.getInstance().write(code, onCallback = { bean ->
            LogUtil.i("readAddressesSequentially", "bean.isSuccess():"+bean.isSuccess())
            if (bean.isSuccess()) {
                message  = bean.message
                LogUtil.i("readAddressesSequentially", "bean:"+ bean.data)
                var arrayList = bean.data?.toList()?.let { ArrayList(it) }
                LogUtil.i("readAddressesSequentially", "arrayList:"+ arrayList)

                arrayList?.let { arrList ->
                    //前4个数据不计入结果
                    if (arrList.size > 4){
                        val blockValues = arrList.subList(4, arrList.size).filterNotNull()
                        result.addAll(blockValues)
                    }

                }
                readAddressesSequentially(addressList, index + 1, result,callback)
            }else{
                // Any failed block ends the chain with an empty list, discarding the blocks
                // already read.
                callback.invoke(CallbackBean(bean.code, bean.message, arrayListOf<String>()))
            }
        })
    }
}
