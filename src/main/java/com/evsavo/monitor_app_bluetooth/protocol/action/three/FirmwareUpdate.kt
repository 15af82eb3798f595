/*
 * Runs a firmware upgrade over Bluetooth as a chain of callbacks: handshake, parse the firmware
 * hex, query the version, announce the download, send the packages, verify, then poll the device
 * for upgrade progress. Each step builds a hex frame of mark, CRC and instruction, writes it
 * through BluetoothSource, and starts the next step only inside the previous callback when the
 * code equals the success code. The steps share the parsed metadata fields, the packges list,
 * startOffsetAddress, subcontractSize and the two timers, and the companion's cancel flag is
 * checked between steps. Polling reposts itself every 2 s on a main-looper Handler until it
 * finishes, is cancelled or times out, and updateEnd removes pending polls. Progress and outcomes
 * go out through sendStatusMsg with result 0 for progress, 1 for success, 2 for failure and 3 or 4
 * for cancel.
 */
package com.evsavo.monitor_app_bluetooth.protocol.action.three

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.TransmissionDeviceType
import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.db.bean.ChipVersionBean
import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.action.four.FirmwareInfo
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.FunctionConversionFactory
import com.evsavo.monitor_app_bluetooth.protocol.middle.sendFileTransferStatusMsg
import com.evsavo.monitor_app_bluetooth.protocol.resumeLoop
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.OrderType
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.dataWithReverse
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.zeroPaddingEnd
import java.math.BigInteger
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * desc   : 固件升级流程
 */
class FirmwareUpdate {

    val TAG: String = "FirmwareUpdate"
    /**
     * Put in front of the CRC in every frame built here. It is not part of the text the CRC is
     * calculated over.
     */
    val KFirmwareUpdateMark: String = "4745"
    val KFirmwareUpdateSharkHand: String = "0000"   //握手指令类型
    val KFirmwareUpdateGetFirmwareVersion: String = "1000"  //版本号获取
    val KFirmwareUpdateFirmwareDownload: String = "1100"    //固件下载
    val KFirmwareUpdateDistribute: String = "1200"  //固件下发
    val KFirmwareUpdateCheck: String = "1300"   //固件校验


    /**
     * getBinInfoWithData overwrites this. For fileType 1 it is read from the file's trailer, and
     * for fileType 2 it is set to 0. The default is kept only for other file types.
     */
    var KFirmwareStartOffsetAddress = 0x10000L  //固件起始地址
    /**
     * startFirmwareDistributionWithcomplete sets this to the base minus one package, and
     * getFirmwareDistribution adds subcontractSize before each package. So package i goes to base
     * + i * subcontractSize. Example: base 0x10000 and size 256 put package 0 at 0x10000 and
     * package 1 at 0x10100.
     */
    var startOffsetAddress = 0L //子固件包的起始地址

    /**
     * Counted in bytes, while the content is hex text with two characters per byte. The handshake
     * sets it, and getBinInfoWithData reads it to cut packges, so it must be set before parsing.
     */
    var subcontractSize = 256    //固件分包大小

    /**
     * Set through setUpgradeFinished by the success callback. getUpdateProgress stops reposting
     * its query once this is true.
     */
    private var isUpgradeFinished = false
    /**
     * Filled from the handshake reply. It is compared with sofarSupportVer to choose the frame
     * layout in getFirmwareVersion and getStartFirmwareDownloadInstrucetion.
     */
    var deviceSGPVer: Double = 0.1  //设备的协议版本
    var sofarSupportVer: Double = 2.1   //sofar支持的协议版本

    /**
     * Parsed from the file trailer. It goes into the download frame as an 8-character hex field.
     */
    var size = BigInteger.ZERO    //固件大小
    var projName = ""   //固件名称
    var projNameHex = ""
    var firewareVersion = ""    //固件版本号
    var firewareVersionHex = ""
    /**
     * The handshake clears it and getBinInfoWithData fills it. The download, distribution and
     * check frames all embed it as 8 hex characters.
     */
    var firewareCRC32Hex = ""   //固件CRC32-HEX
    var belongType = ""
    var cmdVersion = ""
    var mcuType = ""    //芯片类型
    var mcuCodeName = ""    //芯片编码
    /**
     * Holds the whole content cut into subcontractSize * 2 character chunks, and the last chunk
     * may be shorter. It is rebuilt on every non-empty parse.
     */
    val packges = mutableListOf<String>()   //所有子固件包内容
    var requestId = ""
    var nodeId = ""
    /**
     * Reset when progress reading starts and on each successful progress query. isTimeOutPeriod
     * measures from it, so failed replies alone let the communication limit run out.
     */
    private var lastQueryTime: Long = 0L

    private var notSubcontract = false  //是否不用分包

    /**
     * Set when startFirmwareUpdateWithContent begins. isTimeOut measures the whole upgrade from
     * it.
     */
    private var startUpgradeTime: Long = 0
    var upgradeDeviceMac = ""
    /**
     * Message.what values for mHandle. Each one selects which polling method the handler calls
     * again.
     */
    internal val READ_BIN_UPGRADE_PROGRESS = 666
    internal val READ_SOFAR_UPGRADE_PROGRESS = 777

    /**
     * Both limits are in seconds and are multiplied by 1000 when checked.
     * startFirmwareUpdateWithContent replaces both defaults.
     */
    private var timeout = 1800 //默认30分钟的超时时间
    private var timeOutPeriod = 180 //默认3分钟的连续通信超时时间


    /**
     * Example: with timeout 1800 this returns true once more than 1,800,000 ms have passed since
     * startUpgradeTime.
     */
    private fun isTimeOut(): Boolean {
        return (System.currentTimeMillis() - startUpgradeTime) > timeout * 1000
    }

    /**
     * True once no successful query has happened for timeOutPeriod seconds. Example: 180 s means
     * more than 180,000 ms since lastQueryTime.
     */
    private fun isTimeOutPeriod(): Boolean {
        return (System.currentTimeMillis() - lastQueryTime) > timeOutPeriod * 1000
    }

    /**
     * Filled only for fileType 2, with one entry per sub-package taken from the package table.
     * startFirmwareUpdateWithContent rejects a package file whose list comes out empty.
     */
    val firmwareInfoList: ArrayList<FirmwareInfo> = ArrayList()

    // 延时轮询sofar升级进度
    private val mHandle = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper. msg.obj carries the callback posted by readSofarUpgradeProgress
        // or getUpdateProgress, and updateEnd removes pending messages to stop the polling.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each branch calls its polling method again with the same callback taken from
            // msg.obj. That is how the 2 s loop goes on without new state.
            if (msg.what == READ_SOFAR_UPGRADE_PROGRESS) {
                // The cast is unchecked because Message.obj is typed as Any. It matches only
                // because the posting code stores a lambda of that exact type.
                @Suppress("UNCHECKED_CAST")
                readSofarUpgradeProgress(msg.obj as () -> Unit)
            } else if (msg.what == READ_BIN_UPGRADE_PROGRESS) {
                @Suppress("UNCHECKED_CAST")
                getUpdateProgress(msg.obj as (Int, Int) -> Unit)
            }
        }
    }

    /**
     * Returns at once, because the upgrade then continues in nested write callbacks. A non-success
     * code at any step reports result 2 with "code,msg" and stops the chain. From the download
     * step onward, the failure and cancel paths also call resumeLoop. The cancel flag is checked
     * before each step, and a cancel reports result 3 under the cancel ids.
     */
    fun startFirmwareUpdateWithContent(
        content: String,
        type: Int,
        fileType: Int, requestId: String, nodeId: String,
        timeout: Int, timeOutPeriod: Int, notSubcontract: Boolean
    ) {
        // Stored so that sendStatusMsg reports results 0, 1 and 2 under this request.
        this.requestId = requestId
        this.nodeId = nodeId
        this.timeout = timeout
        this.timeOutPeriod = timeOutPeriod
        // Starts the overall clock that both polling loops check through isTimeOut.
        startUpgradeTime = System.currentTimeMillis()

        LogUtil.i(TAG, "startFirmwareUpdateWithContent..." + content)

        // getBinInfoWithData reads 16 characters in front of the last 2048 for fileType 1, and
        // reads the last 4096 for fileType 2. These minimums keep those indexes from going
        // negative. Any other fileType only has to be non-empty.
        if (content == "" || (fileType == 1 && content.length < 2064) || (fileType == 2 && content.length < 4096)) {

            sendStatusMsg(
                2, "firmwareVerifyFailed", msg = FirmwareUpdateStatus.SFFirmwareCodeTypeContentNull.toString()
            )

            return

        }

        // The companion flag stays set until restCancelUpgrade clears it. While it is set, every
        // new start stops here.
        if (cancelUpgrade) {
            LogUtil.i(TAG, "cancel upgrade ...握手前主动取消固件升级")
            sendStatusMsg(3, "cancelUpgrade")
            return
        }

        sharkHandWithComplete { code, msg, data ->

            LogUtil.i(TAG, "握手 code = $code, message = $msg")

            if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {

                // With notSubcontract, packages are 220 bytes (256 - 36). Otherwise the handshake
                // msg is read as "version-size". For example, "2.1-512" gives deviceSGPVer 2.1 and
                // 512-byte packages. An empty msg keeps 256 and leaves deviceSGPVer as it was.
                if (notSubcontract) {
                    subcontractSize = 256 - 36
                }else{
                    subcontractSize = if(msg.isNotEmpty()){
                        deviceSGPVer = msg.split("-")[0].toDouble()
                        msg.split("-")[1].toInt()
                    }else 256
                }

                // Must run after subcontractSize is set, because it cuts packges by that size. Its
                // callback only logs, and later steps read the results from the fields.
                getBinInfoWithData(content, fileType) { size, version, projName, crc32Hex ->
                    LogUtil.i(TAG, "固件信息 size = $size, version = $version, projName = $projName, crc32 = $crc32Hex")
                }

                //升级包的子固件包列表为空时，校验不通过
                if (fileType == 2 && firmwareInfoList.isEmpty()) {
                    sendStatusMsg(
                        2,
                        "firmwareVerifyFailed",
                        msg = "子固件包列表为空"
                    )
                    return@sharkHandWithComplete
                }

                if (cancelUpgrade) {
                    LogUtil.i(TAG, "cancel upgrade ...获取固件版本前主动取消固件升级")
                    sendStatusMsg(3, "cancelUpgrade")
                    return@sharkHandWithComplete
                }

                // Only the code of this reply is used. The returned version data goes no further.
                getFirmwareVersionWithComplete(type, fileType) { code, msg, data ->

                    LogUtil.i(TAG, "固件版本 code = $code, message = $msg")

                    if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {



                        if (cancelUpgrade) {
                            LogUtil.i(TAG, "cancel upgrade ...开始下载固件前主动取消固件升级")
                            sendStatusMsg(3, "cancelUpgrade")
                            return@getFirmwareVersionWithComplete
                        }

                        // From here on, the step that failed is named in the code and message sent
                        // with "transmissionFailed".
                        startFirmwareDownloadWithComplete(type, fileType) { code, msg, data ->

                            LogUtil.i(TAG, "开始固件下载 code = $code msg = $msg data = $data")

                            if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {

                                currProgress = -1

                                if (cancelUpgrade) {
                                    LogUtil.i(TAG, "cancel upgrade ...正式下发固件前主动取消固件升级")
                                    sendStatusMsg(3, "cancelUpgrade")
                                    resumeLoop()
                                    return@startFirmwareDownloadWithComplete
                                }

                                // The first lambda turns each package step into an "upgrading"
                                // report carrying the percentage that getFirmwareDistribution
                                // works out.
                                startFirmwareDistributionWithcomplete({ subProgress ->

                                    sendStatusMsg(
                                        0, "upgrading", subProgress, ""
                                    )

                                }) { code, msg, data ->

                                    LogUtil.i(TAG, "固件下发 code = $code msg = $msg data = $data")

                                    if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {

                                        if (cancelUpgrade) {
                                            LogUtil.i(TAG, "cancel upgrade ...固件下发完校验前主动取消固件升级")
                                            sendStatusMsg(3, "cancelUpgrade")
                                            resumeLoop()
                                            return@startFirmwareDistributionWithcomplete
                                        }

                                        // true makes getCheckFirmware use the "00" flag.
                                        checkFirmwareWithComplete(true) { code, msg, data ->

                                            LogUtil.i(TAG, "固件校验 code = $code msg = $msg data = $data")

                                            if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                                // Reports that the transfer succeeded before the
                                                // device-side progress is known. Result 1 comes only
                                                // after polling finishes.
                                                sendStatusMsg(
                                                    0,
                                                    "transmissionSuccessed"
                                                )

                                                // The finish lambda runs once progress reaches 100
                                                // or, for types 1 and 33, straight away. It stops
                                                // the bin polling loop, reports success and clears
                                                // the pending polls.
                                                startReadUpgradeProgress(type, fileType){
                                                    setUpgradeFinished(true)
                                                    sendStatusMsg(
                                                        1,
                                                        "upgradeSuccessed",
                                                        100, ""
                                                    )
                                                    updateEnd()
                                                }
                                            } else {

                                                sendStatusMsg(
                                                    2,
                                                    "transmissionFailed", msg = "$code,$msg"
                                                )
                                                resumeLoop()
                                            }
                                        }
                                    } else {
                                        sendStatusMsg(
                                            2,
                                            "transmissionFailed", msg = "$code,$msg"
                                        )
                                        resumeLoop()
                                    }
                                }
                            } else {
                                sendStatusMsg(
                                    2, "transmissionFailed", msg = "$code,$msg"
                                )
                                resumeLoop()
                            }
                        }

                    } else {

                        sendStatusMsg(
                            2, "firmwareVerifyFailed", msg = "$code,$msg"
                        )
                    }
                }
            } else {

                sendStatusMsg(
                    2, "firmwareVerifyFailed", msg = "握手失败" + "$code,$msg"
                )
            }
        }
    }

    /**
     * Filled asynchronously on the IO dispatcher, so readers on other threads may still find it
     * null. queryCurrChipVersion then returns without calling back.
     */
    private var chipVersionBeanList: List<ChipVersionBean>? = null
    /**
     * Set only by getBinInfoWithData for fileType 1. It holds the version field's hex with "00"
     * removed, and queryCurrChipVersion matches device replies against it with endsWith.
     */
    private var currChipVersion: String? = null
    private fun getCurrChipVersion(chipCode: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            chipVersionBeanList = DbManager.queryChipVersion(chipCode)
        }
    }

    /**
     * Each call checks both time limits, then reads register 0x203F with count 1. The first
     * returned value is passed through hexLow and converted to decimal as the progress. A failed
     * read reports progress 0 with the failure code.
     */
    internal fun getUpdateProgress(callback: (Int, Int) -> Unit) {
        if (isTimeOut()) {
            sendStatusMsg(2, "Timeout", msg = "升级总时间超过设置时间")
            updateEnd()
            return
        }

        if (isTimeOutPeriod()) {
            sendStatusMsg(2, "timeoutUpgradeComm", msg = "升级连续通信失败超过设置时间")
            updateEnd()
            return
        }

        val code = ModBusProtocol().getCode(0x203F, 1)

        BluetoothSource.getInstance().write(code, callBack = {
            if (it.isSuccess()) {
                // Only a successful read moves lastQueryTime. Replies that keep failing end the
                // upgrade through isTimeOutPeriod.
                lastQueryTime = System.currentTimeMillis()
                // A successful reply is expected to carry its value in data[0].
                val hex = it.data!![0]!!
                val data = hexLow(hex)
                val progress = ParseUtil.hexStringToDecimal(data)

                callback(it.code, progress)

            } else {
                callback(it.code, 0)
            }

            if (cancelUpgrade) {
                LogUtil.w(TAG, "查询bin升级进度中，上层主动停止升级")
                sendStatusMsg(4, "cancelUpgradeForce")
                updateEnd()
                return@write
            }

            if (!isUpgradeFinished) {
                // A version match is reported as code 6789 with progress 100. The caller in
                // startReadUpgradeProgress finishes on any progress of 100 or more, so a matching
                // version ends the upgrade even if the register never reaches 100.
                queryCurrChipVersion { isComplete ->
                    callback(6789, if (isComplete) 100 else 0)
                }

                // Queried again every 2 s until the upgrade finishes, is cancelled, or one of the
                // two time limits passes.
                val msg = Message()
                msg.what = READ_BIN_UPGRADE_PROGRESS
                msg.obj = callback
                mHandle.sendMessageDelayed(msg, 2000L)
            }
        })
    }

    internal fun setUpgradeFinished(value: Boolean) {
        isUpgradeFinished = value
        LogUtil.w(TAG, "isUpgradeFinished=$value")
    }

    /**
     * Called on success, on cancel and on either timeout. It removes both kinds of pending poll,
     * so handleMessage cannot restart a loop, and it drops the disconnect listener before calling
     * resumeLoop.
     */
    internal fun updateEnd() {
        FunctionConversionFactory.isUpgrading = false
        onBluetoothDisConnected = null
        mHandle.removeMessages(READ_BIN_UPGRADE_PROGRESS)
        mHandle.removeMessages(READ_SOFAR_UPGRADE_PROGRESS)
        resumeLoop()
    }

    /**
     * The frame is the check code, "0a00", the CRC32, eight zeros, "00" and the speed flag. The
     * CRC covers only this instruction and sits between the mark and the instruction.
     */
    fun getCheckFirmware(immediately: Boolean): String {
        val fastStr = if (immediately) "00" else "01"
        val instruction =
            "$KFirmwareUpdateCheck" + "0a00" + firewareCRC32Hex + "00000000" + "00" + fastStr
        val crc = CRCUtils.calculateCRC(instruction)

        return KFirmwareUpdateMark + crc + instruction
    }

    /**
     * A reply result of "1" is turned into the success code and message. Any other reply keeps the
     * device's code. The comma-separated result becomes the data array.
     */
    fun checkFirmwareWithComplete(
        immediately: Boolean, callback: (Int, String, Array<String>?) -> Unit
    ) {
        BluetoothSource.getInstance().write(
            getCheckFirmware(immediately), delayMillis = 6000, failedResend = true,

            callBack = { it ->
                var code = it.code
                var msg = it.msg
                val result = it.result
                if (result == "1") {
                    code = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code
                    msg = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg
                }
                callback.invoke(code, msg, result.split(",").toTypedArray())
            }
        )
    }

    /**
     * True only after the disconnect listener has stored a MAC address and that address equals the
     * device now connected.
     */
    private fun isReconnect(): Boolean {
        return upgradeDeviceMac.isNotEmpty() && upgradeDeviceMac == DeviceInfo.getInstance().bleDevice?.mac
    }

    /**
     * Without a reconnect this answers false and sends no query.
     */
    private fun checkVersion(callback: (Boolean) -> Unit) {
        if (isReconnect()) {
            queryCurrChipVersion { isTrue ->

                callback(isTrue)
            }
        } else {
            callback(false)
        }
    }

    /**
     * Returns without ever calling finish when no chip version rows have loaded yet. Callers must
     * not wait on it.
     */
    private fun queryCurrChipVersion(finish: (Boolean) -> Unit) {
        if (chipVersionBeanList == null || chipVersionBeanList!!.isEmpty()) return

        val versionBean = chipVersionBeanList!![0]
        val code =
            ModBusProtocol().getCode(versionBean.startAddress, versionBean.addressCount)

        BluetoothSource.getInstance().write(
            code, protocolVersion = DeviceInfo.getInstance().currProtocol, callBack = {
                if (it.isSuccess()) {
                    // reduce keeps the first value as it is and appends each later value with its
                    // trailing "00" pairs cut off. Example: ["3132","3300"] becomes "313233",
                    // which matches a currChipVersion of "3233".
                    val currVersion =
                        it.data?.reduce { acc, str -> acc + str?.replace("(00)+$".toRegex(), "") }
                    LogUtil.i(
                        TAG, "queryCurrChipVersion...currChipVersion=" + currChipVersion + "  currVersion=" + currVersion
                    )
                    finish(currChipVersion != null && currVersion != null && currVersion.endsWith(
                        currChipVersion!!
                    ))
                }else{
                    finish(false)
                }
            })
    }

    /**
     * A reply whose code is 255, the length-failure code or the CRC-failure code resends the same
     * frame with one less retry. At 0 it does a plain write and passes callBack straight through.
     * Example: maxRetryCount 3 allows up to four writes, and only the last result reaches
     * callBack.
     */
    private fun writeWithRetry(
        maxRetryCount: Int,
        data: String,            //待发送的数据
        isTransmission: Boolean = false,     //是否是传输数据
        protocolVersion: Protocol = Protocol.THREE,           //协议版本
        orderType: OrderType = OrderType.NORMAL,              //指令类型
        deviceType: TransmissionDeviceType = TransmissionDeviceType.DEFAULT,      //设备类型
        isCustomCommand: Boolean = false,    //是否是功能性指令数据
        delayMillis: Long = 5000,            //连续包延迟时间
        failedResend: Boolean = false,       //失败后是否允许重发
        attempNum: Int = 0,                  //发送次数
        function: (() -> Unit)? = null,         //无返回内容，续执行后续代码
        callBack: ((ResultBean) -> Unit)? = null //有返回内容，等待解析结果后续执行后续代码
    ) {

        if (maxRetryCount > 0) {
            BluetoothSource.getInstance().write(data, isTransmission, protocolVersion, orderType, deviceType, isCustomCommand, delayMillis, failedResend, attempNum, function) {
                if(listOf(255, FirmwareUpdateStatus.SFFirmwareCodeTypeLengthFailure.code ,FirmwareUpdateStatus.SFFirmwareCodeTypeCRCCheckFailure.code).contains(it.code)){
                    LogUtil.i(TAG, "resend chunk $maxRetryCount")
                    writeWithRetry(
                        maxRetryCount - 1,
                        data,
                        isTransmission,
                        protocolVersion,
                        orderType,
                        deviceType,
                        isCustomCommand,
                        delayMillis,
                        failedResend,
                        attempNum,
                        function,
                        callBack
                    )
                }else{
                    callBack?.invoke(it)
                }
            }
        } else {
            BluetoothSource.getInstance().write(data, isTransmission, protocolVersion, orderType, deviceType, isCustomCommand, delayMillis, failedResend, attempNum, function, callBack)
        }
    }

    /**
     * Sends one package in pieces of at most 440 hex characters (220 bytes). Only the first piece
     * has a header and a reply callback, and each later piece goes out without a callback. Each
     * write's function schedules the next piece. The recursion stops doing anything once index
     * passes the end of content, and the package result reaches callback only through the first
     * frame's callBack.
     */
    fun firmwareDistributionSend(
        content: String, index: Int, callback: (Int, String, Array<String>?) -> Unit
    ) {
        //固件下发
        val maxValue = 220 * 2
        if (index < content.length) {
            val data = content.substring(index, min(index + maxValue, content.length))

            if (index == 0) {

                //载荷长度
                val lengthHex = ParseUtil.decimalToHexString(content.length / 2 + 12)
                val length =
                    dataWithReverse(zeroPadding(lengthHex, 4))

                LogUtil.i(TAG, "firmwareDistributionSend...startOffsetAddress=$startOffsetAddress")

                //起始地址为当前偏移地址
                val addressHex = ParseUtil.longToHexString(startOffsetAddress)
                val address =
                    dataWithReverse(zeroPadding(addressHex, 8))
                LogUtil.i(TAG, "firmwareDistributionSend...addressHex=$address")

                //固件大小
                val sizeHex = ParseUtil.decimalToHexString(content.length / 2)
                val size =
                    dataWithReverse(zeroPadding(sizeHex, 8))

                // The CRC is calculated over the header plus the whole package, while the frame
                // carries the header plus only the first piece.
                val calCrc = "$KFirmwareUpdateDistribute$length$firewareCRC32Hex$address$size$content"

                val instructionAll =
                    "$KFirmwareUpdateDistribute$length$firewareCRC32Hex$address$size$data"

                val crc = CRCUtils.calculateCRC(calCrc)

                val msg = KFirmwareUpdateMark + crc + instructionAll

                // Up to three retries on length, CRC or 255 replies, with delayMillis 10000 and
                // resend on failure.
                writeWithRetry(
                    3, msg, delayMillis = 10000, failedResend = true, function = {
                        firmwareDistributionSend(content, index + maxValue, callback)
                    }, callBack = { it ->

                        val code = it.code
                        var msg = it.msg
                        val result = it.result
                        if (result == "1") {
                            // Only the message is changed here. The device's code is passed on as
                            // it came, and getFirmwareDistribution treats only code 0 as success.
                            msg = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg
                        }
                        callback.invoke(code, msg, result.split(",").toTypedArray())
                    }
                )
            } else {

                // Later pieces expect no reply and only continue the chain.
                BluetoothSource.getInstance().writeNoCallBack(
                    data,
                    function = {
                        firmwareDistributionSend(
                            content, index + maxValue, callback
                        )
                    })
            }
        }
    }

    /**
     * Recurses once per package. The address advances before the end check, and the progress is
     * reported before sending. Example: 4 packages report 0, 25, 50 and 75, then 100 when index
     * equals the size and success is returned. A non-zero code stops with that code. A cancel
     * after a package reports result 3 and never calls callback.
     */
    fun getFirmwareDistribution(
        list: List<String>,
        index: Int,
        progressCallback: (Int) -> Unit,
        callback: (Int, String, Array<String>?) -> Unit
    ) {

        startOffsetAddress += subcontractSize
        progressCallback(index * 100 / list.size)
        if (index == list.size) {
            callback(
                FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code,
                FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg,
                null
            )
        } else {
            firmwareDistributionSend(list[index], 0) { code, msg, data ->

                if (code == 0) {
                    if (cancelUpgrade) {
                        LogUtil.i(TAG, "cancel upgrade ...固件下发中主动取消固件升级 index$index")
                        sendStatusMsg(3, "cancelUpgrade")
                        resumeLoop()
                        return@firmwareDistributionSend
                    }

                    getFirmwareDistribution(list, index + 1, progressCallback, callback)
                } else {
                    callback(code, msg, null)
                }
            }
        }
    }

    fun startFirmwareDistributionWithcomplete(
        progressCallback: (Int) -> Unit, callback: (Int, String, Array<String>?) -> Unit
    ) {
        // Starting one package below the base makes the first increment in getFirmwareDistribution
        // land exactly on KFirmwareStartOffsetAddress.
        startOffsetAddress = KFirmwareStartOffsetAddress - subcontractSize

        LogUtil.i(TAG, "startFirmwareDistributionWithcomplete...packages=$packges")

        // An empty package list is reported with the lack-of-method error code and nothing is
        // sent.
        if (packges.isEmpty()) {
            callback(
                FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.code,
                FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.msg,
                null
            )
            return
        }

        getFirmwareDistribution(packges, 0, progressCallback, callback)
    }

    /**
     * Builds the download frame: the size as 8 hex characters passed through dataWithReverse, the
     * project name and version as ASCII hex padded at the end to 40 characters each, then the
     * CRC32 and a type field.
     */
    fun getStartFirmwareDownloadInstrucetion(type: Int, fileType: Int): String {

        val sizeHex = ParseUtil.longToHexString(size.toString())
        val processedSizeHex = dataWithReverse(
            zeroPadding(sizeHex, 8)
        )

        val projNameHexStr = ParseUtil.ASCIIToHex(projName)
        val projNameStr = zeroPaddingEnd(projNameHexStr, 40)

        val firewareVersionHexStr = ParseUtil.ASCIIToHex(firewareVersion)
        val firewareVersionStr = zeroPaddingEnd(firewareVersionHexStr, 40)

        var operation = "3100"  //低版本设备使用，低字节为类型
        val typeHex: String

        // Devices with a version below 2.1 take "3100" and the type as two hex characters. Newer
        // devices take "3200" and then either the type followed by "00" for bin files or "FF80"
        // for package files. Example: type 33 becomes "21" on old devices and "2100" on new ones.
        if (deviceSGPVer < sofarSupportVer) {
            typeHex = ParseUtil.decimalToHexString(type).let { zeroPadding(it, 2) }
        } else {
            if (fileType == 1) {
                operation = "3200" //高版本设备使用，高字节为类型
                val typeStr = ParseUtil.decimalToHexString(type)
                typeHex = "${zeroPadding(typeStr, 2)}00"
            } else {
                operation = "3200" //高版本设备的升级包 使用，低字节为FF80，表示升级包的特性指令;
                typeHex = "FF80"
            }
        }
        val instruction =
            "$KFirmwareUpdateFirmwareDownload$operation$projNameStr$firewareVersionStr$processedSizeHex$firewareCRC32Hex$typeHex"
        val crcStr = CRCUtils.calculateCRC(instruction)

        return KFirmwareUpdateMark + crcStr + instruction
    }

    /**
     * Allows a 25000 ms delayMillis for this step, and maps a result of "1" to success as the
     * check step does.
     */
    fun startFirmwareDownloadWithComplete(
        type: Int, fileType: Int, callback: (Int, String, Array<String>?) -> Unit
    ) {
        BluetoothSource.getInstance().write(
            getStartFirmwareDownloadInstrucetion(type, fileType),
            delayMillis = 25000,
            failedResend = true,
            callBack = { it ->
                var code = it.code
                var msg = it.msg
                val result = it.result
                if (result == "1") {
                    code = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code
                    msg = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg
                }
                callback.invoke(code, msg, result.split(",").toTypedArray())
            }
        )
    }

    fun getFirmwareVersion(type: Int, fileType: Int): String {

        // Example: type 16 becomes operation "10". A package file on a device at version 2.1 or
        // above asks with "FF".
        val operation: String = if (deviceSGPVer < sofarSupportVer || fileType != 2) {  //当设备协议版本低于2.1，或者固件文件类型不是升级包时，获取指定类型的版本号信息
            ParseUtil.decimalToHexString(type).let { zeroPadding(it, 2) }
        } else {
            "FF"    //高版本设备获取所有版本号信息
        }

        val instruction = "$KFirmwareUpdateGetFirmwareVersion" + "0100" + operation
        val crc = CRCUtils.calculateCRC(instruction)

        return KFirmwareUpdateMark + crc + instruction
    }

    fun getFirmwareVersionWithComplete(
        type: Int, fileType: Int, callback: (Int, String, Array<String>?) -> Unit
    ) {

        // The device's code is passed through unchanged, with no mapping of result "1", and
        // startFirmwareUpdateWithContent compares it with the success code.
        BluetoothSource.getInstance().write(
            getFirmwareVersion(type, fileType),
            failedResend = true,
            callBack = { it ->
                callback.invoke(it.code, it.msg, it.result.split(",").toTypedArray())
            }
        )
    }

    /**
     * Reads metadata from the hex text and writes it to the fields. The local variables shadow the
     * fields and are copied back at the end, so any fileType other than 1 or 2 leaves the size 0
     * and the strings blank. Empty content calls complete with blanks and changes no field and no
     * package.
     */
    fun getBinInfoWithData(
        content: String,
        fileType: Int,
        complete: (String, String, String, String) -> Unit
    ) {

        if (content == "") {
            complete("", "", "", "")
            return
        }

        var projName = ""
        var firewareVersion = ""
        var size: BigInteger = BigInteger.ZERO
        var mcuCodeName = ""
        var firewareCRC32Hex = ""



        val charArray = content.toCharArray()

        if(fileType == 1){

            // For bin files, the last 2048 characters are a trailer. The size is the 8 characters
            // that start 16 characters before it, passed through dataWithReverse.
            size = ParseUtil.hexStringToLong(dataWithReverse(charArray.concatToString(charArray.size - 2048 - 16, charArray.size - 2048 - 8)))

            // The first 512 characters of the trailer hold the fields. In this block, the CRC32 is
            // at 10-18, the version at 78-118, the project name at 158-218, the start offset at
            // 242-250 and the chip code name at 252-256.
            val subContent = charArray.concatToString(charArray.size - 2048, charArray.size - 2048 + 512)

            firewareVersion = ParseUtil.hexToASCII(subContent.substring(78, 118))
            currChipVersion = subContent.substring(78, 118).replace("00", "")

            val startOffsetHex = subContent.substring(242, 250)
            // The offset's 8 characters are split into two 4-character halves. They are put back
            // together through hexLow and hexHigh with the second half first, and only then
            // converted.
            val high = startOffsetHex.substring(0, 4)
            val low = startOffsetHex.substring(4, 8)
            val startOffsetDecimal = ParseUtil.hexStringToLong(hexLow(low) + hexHigh(low) + hexLow(high) + hexHigh(high))
            KFirmwareStartOffsetAddress = startOffsetDecimal.toLong()
            LogUtil.i(TAG, "startOffest=${startOffsetHex} ${KFirmwareStartOffsetAddress}")

            mcuCodeName = ParseUtil.hexToASCII(subContent.substring(252, 256)).trim()
            projName = ParseUtil.hexToASCII(subContent.substring(158, 218)).trim()
            firewareCRC32Hex = subContent.substring(10, 18)


        }else if(fileType == 2){

            // Package files keep their table in the last 4096 characters. The size field at
            // 4080-4088 is passed through dataWithReverse and then 2048 is added to it.
            val endSubContent = charArray.concatToString(charArray.size - 4096, charArray.size)

            KFirmwareStartOffsetAddress = 0L

            val highTotalSize = endSubContent.substring(4080, 4088).let { ParseUtil.hexStringToLong(dataWithReverse(it)).add(BigInteger.valueOf(2048L)) }
            size = highTotalSize

            //升级包以总数据计算CRC
            firewareCRC32Hex = dataWithReverse(CRCUtils.calculateHexStrCRC32(content).toString())
            LogUtil.e(TAG, "CRC32信息：crc32=$firewareCRC32Hex")

            // Cleared so that a repeated parse does not add to the entries of an earlier upgrade.
            firmwareInfoList.clear()
            // The count is capped at 18. Entries start at 274 and are 208 characters apart, and
            // each one gives a file type and a chip type. Example: a count of 3 reads at 274, 482
            // and 690.
            val packageCount = ParseUtil.hexStringToDecimal(endSubContent.substring(156, 158)).let { if(it > 18) 18 else it }

            var index = 274
            repeat(packageCount){
                val fileType = ParseUtil.hexStringToDecimal(endSubContent.substring(index, index + 2))
                val chipType = ParseUtil.hexStringToDecimal(endSubContent.substring(index + 2, index + 4))
                firmwareInfoList.add(FirmwareInfo(fileType, chipType, 0))
                index += 208
            }
        }


        this.size = size
        this.firewareCRC32Hex = firewareCRC32Hex
        this.projName = projName
        this.firewareVersion = firewareVersion
        this.mcuCodeName = mcuCodeName

        // Example: 5000 characters with 256-byte packages make nine 512-character chunks and a
        // last one of 392 characters. The chunks cover the whole content, trailer included.
        val charsPerGroup = subcontractSize * 2

        packges.clear()
        for(startIndex in charArray.indices step charsPerGroup){
            val endIndex = startIndex + charsPerGroup
            val chunk = charArray.concatToString(startIndex, min(endIndex, charArray.size))
            packges.add(chunk)
        }

        complete(size.toString(), firewareVersion, projName, firewareCRC32Hex)
    }

    /**
     * The metadata is cleared first so that values from an earlier upgrade cannot survive. A
     * result of "1" becomes success, and the length-mismatch message becomes the length-failure
     * code.
     */
    fun sharkHandWithComplete(callback: (Int, String, Array<String>?) -> Unit) {
        firewareCRC32Hex = ""
        projName = ""
        firewareVersion = ""
        mcuCodeName = ""
        BluetoothSource.getInstance().write(
            getSharkHandInstruction(),
            failedResend = true, callBack = {

                var code = it.code
                var msg = it.msg
                val result = it.result
                if (result == "1") {
                    code = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code
                    msg = FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg
                } else if (msg == "返回长度不符合") {
                    code = FirmwareUpdateStatus.SFFirmwareCodeTypeLengthFailure.code
                    msg = FirmwareUpdateStatus.SFFirmwareCodeTypeLengthFailure.msg
                }
                callback(code, msg, null)
            }
        )
    }

    fun getSharkHandInstruction(): String {
        val instruction = "00000400011e0401"
        val crc = CRCUtils.calculateCRC(instruction)

        return KFirmwareUpdateMark + crc + instruction
    }

    /**
     * Reports progress 0 and resets lastQueryTime, so the communication limit counts from here.
     * Bin files install a disconnect listener that records the MAC address for isReconnect, and
     * types 1 and 33 finish at once without polling. Other file types poll through
     * readSofarUpgradeProgress.
     */
    internal fun startReadUpgradeProgress(type: Int, fileType: Int, finish: () -> Unit){

        sendStatusMsg(0, "upgrading", 0, "")

        lastQueryTime = System.currentTimeMillis()

        if (fileType == 1){
            onBluetoothDisConnected = {
                upgradeDeviceMac =  it ?: ""
            }

            if (type == 1 || type == 33) {
                finish()
                return
            }

            // The query runs asynchronously, so early progress calls may find chipVersionBeanList
            // still null; later ones check the version again.
            getCurrChipVersion(type)

            // Only code 0 produces a progress report. Any code with progress 100 or more finishes,
            // and this includes the 6789 version match.
            getUpdateProgress { code, progress ->
                if (code == 0) {
                    sendStatusMsg(0, "upgrading", progress, "")
                }

                if (progress >= 100) {
                    finish()
                }
            }
        } else {
            //读取sofar升级进度
            readSofarUpgradeProgress {
                finish()
            }
        }
    }

    //读取sofar升级进度，当前版本使用的是modbus，回调执行完整完成升级的操作
    internal fun readSofarUpgradeProgress(finish: () -> Unit){
        // Checks both time limits first, then queries once. Progress below 100 posts this same
        // method again 2 s later through mHandle with the same finish, and a cancel reports result
        // 4 and stops.
        if (isTimeOut()) {
            sendStatusMsg(2, "Timeout", msg = "升级总时间超过设置时间")
            updateEnd()
            return
        }

        if (isTimeOutPeriod()) {
            sendStatusMsg(2, "timeoutUpgradeComm", msg = "升级连续通信失败超过设置时间")
            updateEnd()
            return
        }

        querySofarUpgradeProgress {
            sendStatusMsg(0, "upgrading", it, "")

            if (cancelUpgrade) {
                LogUtil.w(TAG, "查询sofar升级进度中，上层主动停止升级")
                sendStatusMsg(4, "cancelUpgradeForce")
                updateEnd()
                return@querySofarUpgradeProgress
            }

            if (it >= 100){
                finish()
            }else{
                val msg = Message()
                msg.what = READ_SOFAR_UPGRADE_PROGRESS
                msg.obj = finish
                mHandle.sendMessageDelayed(msg, 2000L)
            }
        }
    }

    //查询sofar升级进度，当前版本使用的是modbus
    private fun querySofarUpgradeProgress(finish: (Int) -> Unit){
        // A failed query (device restarting, link lost) reads as 0 and leaves lastQueryTime, so
        // the polling goes on until the device reports 100 or a time limit passes.
        val code = ModBusProtocol().getCode(0x2038, 0x01)
        BluetoothSource.getInstance().write(code, callBack = {
            if (it.isSuccess()) lastQueryTime = System.currentTimeMillis()
            val progressHex = (if (it.isSuccess()) it.data?.get(0) else null) ?: "0"
            val progress = ParseUtil.hexStringToDecimal(progressHex)
            finish(progress)
        })
    }

    /**
     * Goes through the list one entry at a time and skips entries already at 100. For each other
     * entry it writes the chip type to 0x2048 and then reads 0x2046 for that entry's progress. A
     * failed step moves on to the next entry without changing it. After the last entry it reports
     * the average. Example: 100, 50 and 0 give 150 / 3 = 50.
     */
    internal fun queryFirmwareUpdateWithFiletype(firmwareInfoList: ArrayList<FirmwareInfo>, index: Int, finish: (Int) -> Unit){
        if (firmwareInfoList.size <= index) {
            var progressTotal = 0
            firmwareInfoList.forEach {
                progressTotal += it.progress
            }

            LogUtil.e(TAG, "progressTotal=${progressTotal},  size=${firmwareInfoList.size}")

            finish(progressTotal / firmwareInfoList.size)

            return
        }

        val info = firmwareInfoList[index]
        if (info.progress >= 100){
            queryFirmwareUpdateWithFiletype(firmwareInfoList, index + 1, finish)
            return
        }

        //查询芯片升级进度
        val code = ModBusProtocol().getCode(0x2048, 0x01, zeroPadding(ParseUtil.decimalToHexString(info.chipType), 4))
        BluetoothSource.getInstance().write(code, protocolVersion = Protocol.THREE, callBack = { setResult ->
            if (setResult.isSuccess()){

                lastQueryTime = System.currentTimeMillis()
                //获取升级进度
                val code = ModBusProtocol().getCode(0x2046, 0x01)
                BluetoothSource.getInstance().write(code, callBack = {
                    if (it.isSuccess()){

                        val progressHex = it.data?.get(0) ?: "64"
                        val progress = ParseUtil.hexStringToDecimal(progressHex)
                        firmwareInfoList[index].progress = progress

                    }
                    queryFirmwareUpdateWithFiletype(firmwareInfoList, index + 1, finish)
                })
            }else{

                queryFirmwareUpdateWithFiletype(firmwareInfoList, index + 1, finish)
            }
        })
    }

    /**
     * result 结果类型，3、4为取消升级
     * code 状态 升级中-upgrading 升级成功-upgradeSuccessed 传输成功-transmissionSuccessed 传输失败-transmissionFailed 校验失败-firmwareVerifyFailed
     * process 进度
     * msg 提示内容
     */
    internal fun sendStatusMsg(
        result: Int,
        code: String,
        process: Int = 100,
        msg: String = ""
    ) {
        // Cancel results are reported under the ids given to cancelUpgrade. All other results use
        // the ids of the running request.
        if (result == 3 || result == 4){
            sendFileTransferStatusMsg(cancelRequestId, cancelNodeId, result, code, process, msg)
        }else{
            sendFileTransferStatusMsg(this.requestId, this.nodeId, result, code, process, msg)
        }
    }

    /**
     * Shared by every instance. The cancel state is set only by cancelUpgrade and cleared only by
     * restCancelUpgrade.
     */
    companion object{
        /**
         * Holds the listener that startReadUpgradeProgress installs for bin files. updateEnd sets
         * it back to null.
         */
        var onBluetoothDisConnected: ((String?) -> Unit)? = null

        var cancelRequestId = ""
        var cancelNodeId = ""

        internal var cancelUpgrade = false

        fun cancelUpgrade(requestId: String, nodeId: String){
            cancelUpgrade = true
            cancelRequestId = requestId
            cancelNodeId = nodeId
        }

        fun restCancelUpgrade(){
            cancelUpgrade = false
            cancelRequestId = ""
            cancelNodeId = ""
        }
    }

    var currProgress = -1


}
