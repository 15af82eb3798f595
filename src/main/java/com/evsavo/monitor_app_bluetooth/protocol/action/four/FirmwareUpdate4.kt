/*
 * Runs a firmware upgrade over the Bluetooth link using Protocol.FOUR. It reads a signature block
 * from the tail of a hex-encoded image and splits the whole image into fixed-size packets. It then
 * sends the start-download, packet, finish and begin-update commands as a chain of nested
 * callbacks, and each step runs only when the previous reply carries the success code. The chain
 * runs inside pauseLoop, and its cancel, failure and finish exits call resumeLoop. After the
 * update starts, a main-looper Handler polls the progress of each sub-firmware every 2 seconds
 * until the average reaches 100, a timeout fires or cancellation is seen.
 */
package com.evsavo.monitor_app_bluetooth.protocol.action.four

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.four.action.PackageContent
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.FunctionConversionFactory
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.sendFileTransferStatusMsg
import com.evsavo.monitor_app_bluetooth.protocol.pauseLoop
import com.evsavo.monitor_app_bluetooth.protocol.resumeLoop
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.dataWithReverse
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.zeroPaddingEnd

/**
 * One instance holds the state of one upgrade run, while the cancel flags live in the companion
 * and are shared by every instance.
 */
class FirmwareUpdate4 {
    val TAG = "FirmwareUpdate4"
    //数据包大小
    private val packageSize = 220

    /**
     * Payload length read from the signature plus 2048, sent in the start-download frame.
     */
    var firmwareLength = 0L
    var firmwareName = ""
    private var startOffset: Long = 0
    /**
     * Last 8 hex characters of the signature, copied unchanged into the start, packet and finish
     * frames.
     */
    var CRC32 = ""
    /**
     * Sub-firmware entries parsed from the signature; cleared on every parse, and each entry's
     * progress is updated while polling.
     */
    val firmwareInfoList = ArrayList<FirmwareInfo>()

    var requestId = ""
    var nodeId = ""
    /**
     * Total seconds allowed, measured from startUpgradeTime.
     */
    private var timeout = 1800//总秒数
    /**
     * Seconds allowed since the last successful reply, measured from lastQueryTime.
     */
    private var timeOutPeriod = 180//通信超时时间

    var lastQueryTime = 0L
    private var startUpgradeTime = 0L


    /**
     * The signature is the last 4096 hex characters (2048 bytes), so content must be strictly
     * longer than that or false is returned with an empty list. The first two characters choose
     * the layout. "01" reads only the name, so the list stays empty and
     * startFirmwareUpdateWithContent then reports firmwareVerifyFailed. Any other value reads a
     * 52-byte name and a one-byte entry count taken from characters 156 to 158, capped at 18.
     */
    fun parseSignInfo(content: String): Boolean {
        firmwareInfoList.clear()
        if (content.length <= 4096) {
            return false
        }
        val sign = content.substring(content.length - 4096, content.length)
        val signProtocol = sign.substring(0, 2)
        if (signProtocol == "01") {
            val signName = sign.substring(66, 66 + 64)
            firmwareName = ParseUtil.hexToASCII(signName)
        } else {
            val signName = sign.substring(40, 40 + 104)
            firmwareName = ParseUtil.hexToASCII(signName)
            // 子固件地址上限为 18 条
            val listCount =
                ParseUtil.hexStringToDecimal(sign.substring(76 + 80, 78 + 80)).coerceAtMost(
                    18
                )
            for (i in 0 until listCount) {
                // Entries are 104 bytes (208 hex characters) apart from character 274; entry 2
                // starts at 274 + 416 = 690. Its first two bytes are passed positionally to
                // FirmwareInfo.
                val startIndex = 274 + i * 104 * 2
                val firmwareTypeVersion =
                    ParseUtil.hexStringToDecimal(sign.substring(startIndex, startIndex + 2))
                val targetIndex =
                    ParseUtil.hexStringToDecimal(sign.substring(startIndex + 2, startIndex + 4))
                firmwareInfoList.add(FirmwareInfo(firmwareTypeVersion, targetIndex))
            }
        }
        // Four bytes at characters 4080 to 4088 have their byte order reversed by dataWithReverse
        // before parsing. The 2048 added below equals the byte size of the 4096-character
        // signature.
        val length = ParseUtil.hexStringToLong(
            dataWithReverse(
                sign.substring(4080, 4088)
            )
        )
        // 长度
        firmwareLength = length.toLong() + 2048L
        CRC32 = sign.substring(4088, 4096)
        return true
    }


    fun startFirmwareUpdateWithContent(
        content: String,
        type: Int,
        requestId: String,
        nodeId: String,
        timeout: Int,
        timeOutPeriod: Int
    ) {
        this.requestId = requestId
        this.nodeId = nodeId
        this.timeout = timeout
        this.timeOutPeriod = timeOutPeriod
        // Set before parsing, so the total timeout covers verification, transfer and polling
        // alike.
        startUpgradeTime = System.currentTimeMillis()
        if (!parseSignInfo(content)) {
            sendStatusMsg(2, "firmwareVerifyFailed", msg = "解析签名长度不够")
            return
        }
        // The signature itself stays in the content, so it is sent along with the payload.
        val contentList = splitContent(content, packageSize)
        if (firmwareInfoList.isEmpty()) {
            sendStatusMsg(2, "firmwareVerifyFailed", msg = "子固件包列表为空")
            return
        }
        // cancelUpgrade is checked before each command, so a cancel takes effect at the next step
        // boundary rather than mid-frame.
        sendStatusMsg(0, "vertifcationSuccessed")
        if (cancelUpgrade) {
            LogUtil.i(TAG, "cancel upgrade ...发送开始下载指令前主动取消固件升级")
            sendStatusMsg(3, "cancelUpgrade")
            return
        }
        pauseLoop {
            //发送开始下载指令
            startDownload(firmwareName, firmwareLength, CRC32) { code, msg, data ->
                LogUtil.i(TAG, "开始固件下载 code = ${code} msg = ${msg} data = ${data}")
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                    currProgress = -1
                    if (cancelUpgrade) {
                        LogUtil.i(TAG, "cancel upgrade ...开始正式下发固件内容前主动取消固件升级")
                        sendStatusMsg(3, "cancelUpgrade")
                        resumeLoop()
                        return@startDownload
                    }
                    // Progress is reported only when the percentage changes; 1000 packets give the
                    // values 0 to 99 and then 100 at the end, not 1000 messages.
                    var lastProgress = -1
                    val progressCallback: (Int) -> Unit = {
                        if (it >= 0 && it != lastProgress) {
                            sendStatusMsg(0, "transmission", it, "")
                            lastProgress = it
                        }
                    }
                    //发固件内容
                    firmwareContentSend(
                        contentList,
                        0,
                        CRC32,
                        progressCallback
                    ) { code, msg, data ->
                        LogUtil.i(TAG, "固件下发 code = ${code} msg = ${msg} data = ${data}")
                        if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                            if (cancelUpgrade) {
                                LogUtil.i(TAG, "cancel upgrade ...发送下发完成指令前主动取消固件升级")
                                sendStatusMsg(3, "cancelUpgrade")
                                resumeLoop()
                                return@firmwareContentSend
                            }
                            //发送内容发送完成指令
                            contentSendFinish(CRC32) { code, msg, data ->
                                LogUtil.i(TAG, "固件发送完成 code = ${code} msg = ${msg} data = ${data}")
                                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                    if (cancelUpgrade) {
                                        LogUtil.i(TAG, "cancel upgrade ...发送启动固件更新指令前主动取消固件升级")
                                        sendStatusMsg(3, "cancelUpgrade")
                                        resumeLoop()
                                        return@contentSendFinish
                                    }
                                    sendStatusMsg(0, "transmissionSuccessed")
                                    // 启动固件升级
                                    beginUpdate { code, msg, data ->
                                        LogUtil.i(TAG, "启动固件升级 code = ${code} msg = ${msg} data = ${data}")
                                        if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                            // Starts the per-period timer here; otherwise
                                            // lastQueryTime would still hold the time of an older
                                            // query and readUpgradeProgress could time out at
                                            // once.
                                            lastQueryTime = System.currentTimeMillis()
                                            // The finish lambda runs only once the averaged
                                            // progress reaches 100; timeout and cancel paths end
                                            // through updateEnd instead.
                                            readUpgradeProgress {
                                                sendStatusMsg(1, "upgradeSuccessed", 100, "")
                                                resumeLoop()
                                            }
                                        } else {
                                            sendStatusMsg(
                                                2,
                                                "upgradeFailed",
                                                msg = "$code,$msg"
                                            )
                                            resumeLoop()
                                        }
                                    }
                                } else {
                                    sendStatusMsg(
                                        2,
                                        "transmissionFailed",
                                        msg = "$code,$msg"
                                    )
                                    resumeLoop()
                                }
                            }
                        } else {
                            sendStatusMsg(
                                2,
                                "transmissionFailed",
                                msg = "$code,$msg"
                            )
                            resumeLoop()
                        }
                    }
                } else {
                    sendStatusMsg(2, "transmissionFailed", msg = "$code,$msg")
                    resumeLoop()
                }
            }
        }

    }

    fun sendStatusMsg(
        result: Int,
        code: String,
        process: Int = 100,
        msg: String = ""
    ) {
        // Cancel results (3 and 4) are addressed with the ids stored by cancelUpgrade, so the
        // reply goes to the cancel request rather than the upgrade request.
        if (result == 3 || result == 4) {
            sendFileTransferStatusMsg(cancelRequestId, cancelNodeId, result, code, process, msg)
        } else {
            sendFileTransferStatusMsg(requestId, nodeId, result, code, process, msg)
        }
    }

    fun encodeDecode(strIn: String) {
        val str = "placeholder"
        val length = str.length
        val buffer = StringBuilder()
        var index = 0
        for (c in strIn.toCharArray()) {
            if (index == length) {
                index = 0
            }
            // 异或运算
            buffer.append(c.code xor str[index].code)
            index++
        }
    }

    /**
     * 按 packageSize 字节拆分固件内容，offset 为该包在文件中的字节偏移量
     */
    private fun splitContent(content: String, packageSize: Int): ArrayList<PackageContent> {
        val contentList = ArrayList<PackageContent>()
        val str: CharArray = content.toCharArray()
        // Each byte is two hex characters, so a step of 440 characters covers 220 bytes; the last
        // packet may be shorter. Offsets are the character index halved, e.g. i = 880 gives byte
        // offset 440.
        val contentLength = packageSize * 2
        for (i in str.indices step contentLength) {
            val start = i
            val end = i + contentLength
            val subContent =
                str.concatToString(start, if (end < str.size) end else str.size)
            val model = PackageContent(start / 2, subContent)
            contentList.add(model)
        }
        return contentList
    }

    /*开始下载*/

    private fun startDownload(
        firmwareName: String,
        size: Long,
        crc32: String,
        callback: (code: Int, msg: String, data: Array<String>?) -> Unit
    ) {
        // Frame: device address, download function code, control 01, name, size, CRC32, then a CRC
        // over everything before it.
        val builder = StringBuilder()
        builder.append(ModBusProtocol.deviceAddress)
        //function code
        builder.append(ModBusProtocol.funDownloadFile)
        //control code
        builder.append("01")
        val hexName = ParseUtil.ASCIIToHex(firmwareName)
        // The name is padded to 60 hex characters (30 bytes) after its ASCII-to-hex conversion.
        val paddingName = zeroPaddingEnd(hexName, 60)
        builder.append(paddingName)
        val sizeHex = ParseUtil.longToHexString(size)
        val paddingSize = zeroPadding(sizeHex, 8)
        // Swaps the 16-bit halves, e.g. size 123456 = 0x0001E240 is sent as E2400001.
        val sizeU32 = changeU32ForFour(paddingSize)
        builder.append(sizeU32)
        builder.append(crc32)
        builder.append(CRCUtils.calculateCRC(builder.toString()))

        BluetoothSource.instance.write(builder.toString(),
            protocol = Protocol.FOUR,
            callback = { result ->
                callback(result.code, result.message, null)
            })
    }

    /*固件内容下发*/

    fun firmwareContentSend(
        packageList: List<PackageContent>,
        index: Int,
        crc32: String,
        progressCallback: (Int) -> Unit,
        callback: (code: Int, msg: String, data: Array<String>?) -> Unit
    ) {
        if (packageList.isEmpty()) {
            callback(
                FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.code,
                FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.msg,
                null
            )
            return
        }
        // Computed before the bounds check, so the final call with index equal to the size reports
        // 100; with 3 packets the reports are 0, 33, 66 and 100.
        progressCallback(index * 100 / packageList.size)
        // Sends one packet and recurses from the success reply, so packets go strictly one at a
        // time in list order.
        if (index < packageList.size) {
            val packageContent = packageList[index].content
            val packageOffset = packageList[index].offset
            val builder = StringBuilder()
            builder.append(ModBusProtocol.deviceAddress)
            //function code
            builder.append(ModBusProtocol.funDownloadFile)
            //control code
            builder.append("02")
            builder.append(crc32)
            // 添加偏移量
            val offsetU24 = ParseUtil.decimalToHexString(packageOffset)
            val offsetPadding = zeroPadding(offsetU24, 8)
            val offset = changeU32ForFour(offsetPadding)
            builder.append(offset)
            // 添加长度
            val length = packageContent.length / 2
            val lengthU16 = ParseUtil.decimalToHexString(length)
            val lengthPadding = zeroPadding(lengthU16, 4)
            builder.append(lengthPadding)

            builder.append(packageContent)
            builder.append(CRCUtils.calculateCRC(builder.toString()))
            BluetoothSource.instance.write(
                builder.toString(),
                protocol = Protocol.FOUR,
                isUpgrade = true,
                callback = {
                    if (it.code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                        // A cancel here stops the recursion without calling callback, so this
                        // branch reports and resumes the loop itself and the outer chain does not
                        // run.
                        if (cancelUpgrade) {
                            LogUtil.i(TAG, "cancel upgrade ...下发固件内容过程中主动取消固件升级 index=${index}")
                            sendStatusMsg(3, "cancelUpgrade")
                            resumeLoop()
                            return@write
                        }
                        firmwareContentSend(
                            packageList,
                            index + 1,
                            crc32,
                            progressCallback,
                            callback
                        )
                    } else {
                        // Any non-success reply ends the transfer at this packet and passes the
                        // device's code and message upward.
                        callback(it.code, it.message, null)
                    }
                })
        } else {
            callback(
                FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code,
                FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg,
                null
            )
        }
    }


    /**
     * Swaps the two 4-character halves of an 8-character hex string, e.g. 000001B8 becomes
     * 01B80000; any other length is returned unchanged.
     */
    private fun changeU32ForFour(content: String): String {
        if (content.length != 8) {
            return content
        }

        val s = content.substring(4, 8)
        val e = content.substring(0, 4)
        return s + e
    }

    /*发送文件下载完成指令*/
    fun contentSendFinish(
        crc32: String,
        callback: (code: Int, msg: String, data: Array<String>?) -> Unit
    ) {
        // Frame: control 03, the image CRC32, a fixed trailer, then the frame CRC.
        val builder = StringBuilder()
        builder.append(ModBusProtocol.deviceAddress)
        //function code
        builder.append(ModBusProtocol.funDownloadFile)
        //control code
        builder.append("03")
        builder.append(crc32)
        builder.append("55AA")
        builder.append(CRCUtils.calculateCRC(builder.toString()))

        BluetoothSource.instance.write(
            builder.toString(),
            protocol = Protocol.FOUR,
            callback = { result ->
                callback(result.code, result.message, null)
            })
    }

    /*立即启动固件升级*/
    fun beginUpdate(
        callback: (code: Int, msg: String, data: Array<String>?) -> Unit
    ) {
        // Uses the update function code rather than the download one, with control 01 and no
        // payload.
        val builder = StringBuilder()
        builder.append(ModBusProtocol.deviceAddress)
        //function code
        builder.append(ModBusProtocol.funFrameworkUpdate)
        //control code
        builder.append("01")
        builder.append(CRCUtils.calculateCRC(builder.toString()))

        BluetoothSource.instance.write(
            builder.toString(),
            protocol = Protocol.FOUR,
            callback = { result ->
                callback(result.code, result.message, null)
            })
    }

    /*获取目标bin升级进度*/

    fun getTargetBinUpdateProgress(type: Int, callback: (data: CallbackBean) -> Unit) {
        // A single progress query wrapped in pauseLoop. On success the progress is the hex after
        // the first 8 characters of the reply message; on failure it is reported as -1. Both
        // branches resume the loop.
        pauseLoop {
            queryUpdateInfo(0x01, type) {
                //发送 升级进度 指令
                if (it.isSuccess()) {
                    lastQueryTime = System.currentTimeMillis()
                    val signStr = it.message.substring(8)
                    callback(
                        CallbackBean(
                            it.code,
                            progress = ParseUtil.hexStringToDecimal(signStr)
                        )
                    )
                    resumeLoop()
                } else {
                    callback(CallbackBean(it.code, progress = -1, msg = it.message))
                    resumeLoop()
                }
            }
        }
    }

    /*查询升级信息*/
    private fun queryUpdateInfo(
        infoType: Int,
        targetType: Int,
        result: (data: ResultBean) -> Unit
    ) {
        // Control 02 followed by infoType and targetType, each padded to one byte, e.g. infoType 1
        // gives 01.
        val builder = StringBuilder()
        builder.append(ModBusProtocol.deviceAddress)
        //function code
        builder.append(ModBusProtocol.funFrameworkUpdate)
        //control code
        builder.append("02")

        val infoTypeParm = ParseUtil.decimalToHexString(infoType)
        builder.append(zeroPadding(infoTypeParm, 2))

        val targetTypeParm = ParseUtil.decimalToHexString(targetType)
        builder.append(zeroPadding(targetTypeParm, 2))

        builder.append(CRCUtils.calculateCRC(builder.toString()))

        BluetoothSource.instance.write(
            builder.toString(),
            protocol = Protocol.FOUR,
            callback = {
                result(it)
            })
    }


    companion object {

        /**
         * Shared by every instance and set from outside the run. startFirmwareUpdateWithContent
         * never clears it, so a flag left set makes the next run report cancelUpgrade right after
         * verification, until restCancelUpgrade is called.
         */
        var cancelUpgrade = false
        var cancelRequestId = ""
        var cancelNodeId = ""

        fun cancelUpgrade(requestId: String, nodeId: String) {
            cancelUpgrade = true
            cancelRequestId = requestId
            cancelNodeId = nodeId
        }

        fun restCancelUpgrade() {
            cancelUpgrade = false
            cancelRequestId = ""
            cancelNodeId = ""
        }
    }


    private fun isTimeOut(): Boolean {
        // Integer milliseconds, e.g. timeout 1800 gives 1,800,000 ms since startUpgradeTime.
        return (System.currentTimeMillis() - startUpgradeTime) > timeout * 1000
    }

    private fun isTimeOutPeriod(): Boolean {
        // Elapsed time since the last successful reply, e.g. 180 gives 180,000 ms.
        return (System.currentTimeMillis() - lastQueryTime) > timeOutPeriod * 1000
    }

    var currProgress = -1

    /**
     * Checks both timeouts before each polling round, so a device that stops answering ends the
     * run after timeOutPeriod even though each round itself completes.
     */
    private fun readUpgradeProgress(finish: () -> Unit) {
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
        queryFirmwareUpdateWithFiletype(firmwareInfoList, 0) {
            sendStatusMsg(0, "upgrading", it, "")

            // The cancel check comes after the progress report, so the last progress value is
            // still sent before cancelUpgradeForce.
            if (cancelUpgrade) {
                sendStatusMsg(4, "cancelUpgradeForce")
                updateEnd()
                return@queryFirmwareUpdateWithFiletype
            }
            // The finish lambda travels in msg.obj, so the Handler can resume the same chain 2
            // seconds later.
            if (it < 100) {
                val msg = Message()
                msg.what = READ_SOFAR_UPGRADE_PROGRESS
                msg.obj = finish
                mHandle.sendMessageDelayed(msg, 2000)
            } else {
                finish()
            }
        }
    }

    /**
     * Clears the upgrading flag, drops any pending poll so no further round starts, and resumes
     * the paused loop.
     */
    private fun updateEnd() {
        FunctionConversionFactory.setUpgrading(false)
        mHandle.removeMessages(READ_SOFAR_UPGRADE_PROGRESS)
        resumeLoop()
    }


    /**
     * Bound to the main looper, so each scheduled polling round starts on the main thread.
     */
    private val mHandle = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == READ_SOFAR_UPGRADE_PROGRESS) {
                readUpgradeProgress(msg.obj as () -> Unit)
            }
        }
    }

    private val READ_SOFAR_UPGRADE_PROGRESS = 888


    /**
     * Walks the list one reply at a time by recursion. Entries already at 100 or more are skipped
     * without a query. A failed reply leaves that entry's last known progress unchanged. Past the
     * end it returns the integer average, e.g. progresses 100 and 50 give 75.
     */
    fun queryFirmwareUpdateWithFiletype(
        firmwareInfoList: ArrayList<FirmwareInfo>,
        index: Int,
        finish: (data: Int) -> Unit
    ) {
        if (firmwareInfoList.size <= index) {
            var progressTotal = 0
            firmwareInfoList.forEach {
                progressTotal += it.progress
            }
            val builder = StringBuilder()
            builder.append(ModBusProtocol.deviceAddress)
            builder.append(ModBusProtocol.funFrameworkUpdate)
            builder.append("090100010000000000")
            builder.append(CRCUtils.calculateCRC(builder.toString()))
            // Only for this device type key, one extra query is sent, and a status field that
            // matches the checked value reports 100 regardless of the averaged progress.
            if (DeviceInfo.getInstance().deviceTypeKey == "030") {
                BluetoothSource.instance.write(
                    builder.toString(),
                    protocol = Protocol.FOUR,
                    callback = { result ->
                        if (result.isSuccess()) {
                            // Spaces are removed first so the fixed character positions below line
                            // up.
                            val signStr = result.responseStr?.replace(" ", "") ?: ""
                            val status = signStr.substring(14, 16)
                            if (status == "64") {
                                finish(100)
                                return@write
                            }
                            finish(progressTotal / firmwareInfoList.size)
                        } else {
                            finish(progressTotal / firmwareInfoList.size)
                        }
                    })
            } else {
                finish(progressTotal / firmwareInfoList.size)
            }

            return
        }
        val info = firmwareInfoList[index]
        // Finished entries are not queried again, so later rounds only poll sub-firmwares still in
        // progress.
        if (info.progress >= 100) {
            queryFirmwareUpdateWithFiletype(firmwareInfoList, index + 1, finish)
            return
        }
        val builder = StringBuilder()
        builder.append(ModBusProtocol.deviceAddress)
        builder.append(ModBusProtocol.funFrameworkUpdate)
        builder.append("0601")
        val typeParm = ParseUtil.decimalToHexString(info.fileType)
        builder.append(zeroPadding(typeParm, 2))
        val chipParm = ParseUtil.decimalToHexString(info.chipType)
        builder.append(zeroPadding(chipParm, 2))
        builder.append("0000")
        builder.append(CRCUtils.calculateCRC(builder.toString()))
        BluetoothSource.instance.write(builder.toString(),
            protocol = Protocol.FOUR,
            callback = { result ->
                if (result.isSuccess()) {
                    // Only a successful reply refreshes lastQueryTime; failures let the per-period
                    // timeout approach.
                    lastQueryTime = System.currentTimeMillis()
                    // Progress is the hex after the first 8 characters of the reply message.
                    val signStr = result.message.substring(8)
                    val progress = ParseUtil.hexStringToDecimal(signStr)
                    info.progress = progress
                }
                queryFirmwareUpdateWithFiletype(firmwareInfoList, index + 1, finish)
            })
    }

    /**
     * Only logs and resumes the paused loop; it does not clear the upgrading flag or pending
     * polls.
     */
    fun firmwareUpdateFinish() {
        LogUtil.i(TAG, "firmwareUpdateFinish...")
        resumeLoop()
    }

}
