/*
 * Runs a protocol-four firmware upgrade over Bluetooth and a few related upgrade queries,
 * reporting to React Native through "SFFirmwareUpdate" events. Each device frame is hex text:
 * device address, function code, sub-code and payload, followed by a CRC over all of that text. An
 * upgrade parses the signature block at the end of the firmware into firmwareName, firmwareLength
 * and CRC32, then splits the firmware into packets. It then sends start-download, every packet,
 * end-transfer and begin-update in order, each from the previous write's callback. The polling
 * loop is paused for the sequence; resumeLoop runs after a failed step, and after a completed
 * upgrade only through firmwareUpdateFinish.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import com.evsavo.monitor_app_bluetooth.protocol.four.pauseLoop
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.dataWithReverse
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import com.evsavo.monitor_app_bluetooth.utils.toListString
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.zeroPaddingEnd

class FirmwareUpdate4(val reactContext: ReactApplicationContext? = null) {
    private val TAG = "FirmwareUpdate4"

    /**
     * Counted in bytes; content is hex text, so each packet covers 440 characters.
     */
    private val packageSize: Int = 220
    var firmwareName = ""
    /**
     * Filled with the reply message when start-download answers with the Resumable code.
     */
    var resumableAddress = ""
    var CRC32 = ""
    var firmwareLength: Long = 0
    private var startOffset: Long = 0
    /**
     * Starts at -1 so that the first report of 0 is not dropped by the duplicate check in
     * sendProgress.
     */
    var currProgress = -1

    /**
     * 解析固件的标识信息
     */
    fun parseSignInfo(content: String) {
        // The signature block is the last 4096 hex characters (2048 bytes); shorter content leaves
        // the three fields as they were.
        if (content.length > 4096) {
            val signInfo = content.substring(content.length - 4096)
            val protocol = signInfo.substring(0, 2)
            // Protocol "01" takes the name from characters 66–130 (32 bytes); any other value
            // takes characters 40–144 (52 bytes).
            if (protocol == "01") {
                firmwareName = signInfo.substring(66, 130).let { ParseUtil.hexToASCII(it) }
            } else {
                val name = signInfo.substring(40, 144)
                firmwareName = ParseUtil.hexToASCII(name)
            }
            // The 4-byte length at characters 4080–4088 is reordered with dataWithReverse, parsed,
            // and then increased by 0x800 (2048).
            firmwareLength =
                signInfo.substring(4080, 4088).let { dataWithReverse(it) }.let { ParseUtil.hexStringToLong(it).toLong() } + 0x800
            // The last 8 hex characters are kept as text and copied unchanged into the start,
            // packet and end frames.
            CRC32 = signInfo.substring(4088, 4096)
            LogUtil.i(
                TAG,
                "parseSignInfo： protocolVersion$protocol firmwareName=$firmwareName firmwareLength=$firmwareLength  crc32=$CRC32"
            )
        }
    }

    /**
     * 开始固件更新
     */
    fun startFirmwareUpdateWithContent(content: String, type: Int, isImmediately: Boolean) {
        parseSignInfo(content)
        // The whole content is split, including the signature block that parseSignInfo just read.
        val packageList = splitContent(content, packageSize)
        LogUtil.i(TAG, "packageList=$packageList")
        pauseLoop {
            // The handshake and query steps are reported as successful without any exchange with
            // the device.
            sendMessage(
                FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code,
                "成功", type, "sharkHand", ""
            )
            sendMessage(
                FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code,
                "成功", type, "queryFirmware", ""
            )

            startDownload(firmwareName, firmwareLength, CRC32) { code, msg, data ->
                LogUtil.i(TAG, "开始固件下载 code = $code msg = $msg data = $data")
                sendMessage(
                    code,
                    msg,
                    type,
                    "startFirmwareDownload",
                    data?.reduce { acc, s -> acc + s })
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                    // Resets the duplicate guard so that progress 0 for this run reaches the UI.
                    currProgress = -1
                    firmwareContentSend(
                        packageList,
                        0,
                        CRC32,
                        progressCallback = { progress -> sendProgress(type, progress) }) { sendCode, sendMsg, sendData ->
                        LogUtil.i(TAG, "固件下发 code = $sendCode msg = $sendMsg data = $sendData")
                        sendMessage(
                            sendCode,
                            sendMsg,
                            type,
                            "distributeFirmware",
                            sendData?.reduce { acc, s -> acc + s })
                        if (sendCode == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                            // End-transfer starts only after every packet has been acknowledged; a
                            // failed send resumes the loop instead.
                            contentSendFinish(CRC32) { finishCode, finishMsg, finishData ->
                                LogUtil.i(TAG, "固件发送完成 code = $finishCode msg = $finishMsg data = $finishData")
                                sendMessage(
                                    finishCode,
                                    finishMsg,
                                    type,
                                    "endTransferFirmware",
                                    finishData?.reduce { acc, s -> acc + s })
                                if (finishCode == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                    // On success the loop is not resumed here; it stays paused
                                    // until firmwareUpdateFinish is called.
                                    beginUpdate { updateCode, updateMsg, updateData ->
                                        LogUtil.i(TAG, "启动固件升级 code = $updateCode msg = $updateMsg data = $updateData")
                                        sendMessage(
                                            updateCode,
                                            updateMsg,
                                            type,
                                            "checkFirmware",
                                            updateData?.reduce { acc, s -> acc + s })
                                    }
                                } else resumeLoop()
                            }
                        } else resumeLoop()
                    }
                    // Leaves the callback so the resumable and resumeLoop steps below apply only
                    // to a non-success start reply.
                    return@startDownload
                }
                // A Resumable reply stores msg and still resumes the loop, so the caller must
                // start a new run.
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeResumable.code) resumableAddress =
                    msg
                resumeLoop()
            }
        }
    }

    /**
     * 上报进度
     */
    fun sendProgress(type: Int, progress: Int) {
        // Different packet indexes can round to the same percentage, so repeated values are
        // skipped.
        if (currProgress == progress) return //相同进度不重复发送
        currProgress = progress
        val params = Arguments.createMap()
        params.putInt("type", type)
        params.putString("mark", "progress")
        params.putInt("progress", progress)
        sendEvent(reactContext, "SFFirmwareUpdate", params)
    }

    /**
     * Pairs each input character with the key characters in turn, wrapping to index 0 after the
     * fifth, and appends the XOR of their codes as decimal digits.
     */
    fun encodeDecode(strIn: String) {
        val str = "sofar"
        val key = str.toCharArray()
        val keyLength = key.size
        val encodeEnd = StringBuilder()
        var index = 0
        strIn.forEach {
            if (index == keyLength) index = 0
            encodeEnd.append(it.code xor key[index].code)
            index++
        }
    }

    /**
     * 将文件切割成多个小包
     * 每个小包220B，offset 为小包在文件中的字节偏移
     */
    private fun splitContent(content: String, packageSize: Int): ArrayList<PackageContent> {
        // Offsets are byte offsets, the hex position divided by 2. For example, 1000 characters
        // give packets at characters 0, 440 and 880, with offsets 0, 220 and 440, and a last
        // packet of 120 characters.
        val packageList = arrayListOf<PackageContent>()
        content.toCharArray().apply {
            val length = packageSize * 2
            var start = 0
            var end = 0
            while (start < size) {
                end = start + length
                // The last packet is cut at the end of the content, so it can be shorter than
                // packageSize.
                val subString = concatToString(start, if (end < size) end else size)
                packageList.add(PackageContent(start / 2, subString))
                start += length
            }
        }
        return packageList
    }

    /**
     * 开始固件下载
     */
    private fun startDownload(
        firmwareName: String,
        firmwareLength: Long,
        crc32: String,
        callback: (code: Int, msg: String, data: Array<String>?) -> Unit
    ) {
        // Sub-code 01 carries the name as ASCII hex padded at the end to 60 characters, the length
        // as 8 hex characters with their halves swapped, and the CRC32 text.
        StringBuilder()
            .append(ModBusProtocol.deviceAddress)
            .append(ModBusProtocol.funDownloadFile)
            .append("01")
            .append(zeroPaddingEnd(ParseUtil.ASCIIToHex(firmwareName), 60))
            .append(changeU32ForFour(zeroPadding(ParseUtil.longToHexString(firmwareLength), 8)))
            .append(crc32)
            .apply {
                // The CRC is computed over everything appended so far, so it must be the last
                // field.
                append(CRCUtils.calculateCRC(toString()))
                BluetoothSource.getInstance()
                    .write(toString(), type = Protocol.FOUR) {
                        callback(it.code, it.message, it.data)
                    }
            }
    }

    /**
     * 接收到设备的开始升级指令后，固件信息发送给设备
     * [progressCallback] 传递下载小包的进度
     * 使用递归的方式 等上一条小包数据发送成功才去发送下一条
     * @param packageList  小包数据  切割好的
     * @param index  当前待发送的小包索引
     * @param crc32  固件的校验码
     */
    private fun firmwareContentSend(
        packageList: List<PackageContent>,
        index: Int,
        crc32: String,
        progressCallback: (index: Int) -> Unit,
        callback: (code: Int, msg: String, data: Array<String>?) -> Unit
    ) {
        // With no packets there is nothing to send, so the step reports LackOfMethodError without
        // touching the device.
        if (packageList.isEmpty()) {
            callback(
                FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.code,
                FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.msg,
                null
            )
            return
        }
        // Runs before the index check, so the final call with index == size reports 100. With 3
        // packets the reports are 0, 33, 66 and 100.
        progressCallback(index * 100 / packageList.size)
        // Once index reaches the list size, every packet has been acknowledged and success is
        // reported.
        if (index < packageList.size) {
            val content = packageList[index].content
            val offset = packageList[index].offset
            // Sub-code 02 frame: CRC32, the byte offset as a half-swapped 32-bit value, the packet
            // length in bytes as 4 hex characters, then the packet data.
            StringBuilder()
                .append(ModBusProtocol.deviceAddress)
                .append(ModBusProtocol.funDownloadFile)
                .append("02")
                .append(crc32)
                .append(changeU32ForFour(zeroPadding(ParseUtil.decimalToHexString(offset), 8)))
                .append(zeroPadding(ParseUtil.decimalToHexString(content.length / 2), 4))
                .append(content)
                .apply {
                    append(CRCUtils.calculateCRC(toString()))
                    // The next packet is sent only from this callback, so only one packet is in
                    // flight. The first non-success reply stops the chain and passes that code and
                    // message on, without data.
                    BluetoothSource.getInstance().write(toString(), type = Protocol.FOUR, isUpgrade = true) {
                        if (it.code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) firmwareContentSend(
                            packageList,
                            index + 1,
                            crc32,
                            progressCallback,
                            callback
                        )
                        else callback(it.code, it.message, null)
                    }
                }
        } else callback(
            FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code,
            FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg,
            null
        )
    }

    /**
     * Swaps the two 16-bit halves of an 8-character hex value, for example "00012345" becomes
     * "23450001"; other lengths are returned unchanged.
     */
    private fun changeU32ForFour(content: String): String {
        return if (content.length == 8) content.substring(4, 8) + content.substring(
            0,
            4
        ) else content
    }

    /**
     * 固件发完之后发送一包数据校验
     */
    private fun contentSendFinish(crc32: String, callback: (code: Int, msg: String, data: Array<String>?) -> Unit) {
        // Sub-code 03 closes the transfer with the CRC32 and the fixed marker "55AA" before the
        // frame CRC.
        StringBuilder()
            .append(ModBusProtocol.deviceAddress)
            .append(ModBusProtocol.funDownloadFile)
            .append("03")
            .append(crc32)
            //完整帧数据校验
            .append("55AA")
            .apply {
                append(CRCUtils.calculateCRC(toString()))
                BluetoothSource.getInstance()
                    .write(toString(), type = Protocol.FOUR) {
                        callback(it.code, it.message, it.data)
                    }
            }
    }

    /**
     * 开始升级
     */
    private fun beginUpdate(callback: (code: Int, msg: String, data: Array<String>?) -> Unit) {
        // Uses the framework-update function with sub-code 01 and no payload.
        StringBuilder()
            .append(ModBusProtocol.deviceAddress)
            .append(ModBusProtocol.funFrameworkUpdate)
            .append("01")
            .apply {
                append(CRCUtils.calculateCRC(toString()))
                BluetoothSource.getInstance()
                    .write(toString(), type = Protocol.FOUR) {
                        callback(it.code, it.message, it.data)
                    }

            }
    }

    /**
     * 查询当前可升级的目标
     */
    fun getContainBinTargetId(callback: Callback) = pauseLoop {
        // Query type 0 with target 1 asks for the flags of the targets that can be upgraded.
        queryUpdateInfo(type = 0, targetId = 1) {
            // Parsing continues only when isSuccess(callback) returns true.
            if (it.isSuccess(callback)) {
                val idList = Arguments.createArray()
                // Characters 2–6 hold two bytes of flags. Reversing the bit string puts the lowest
                // bit first, and the ids are 1-based, so flags 0005 give ids "1" and "3".
                val targetFlags = it.message.substring(2, 6).let { ParseUtil.hexStringToBinaryString(it) }
                var index = 0
                targetFlags.reversed().forEach {
                    index++
                    if (it == '1') idList.pushString(index.toString())
                }
                LogUtil.i(TAG, "getContainBinTargetId...array=${idList.toListString()}")
                callback.invoke(it.code, it.message, idList)
            }
        }
    }

    /**
     * 获取当前目标的更新进度
     */
    fun getTargetBinUpdateProgress(type: Int, callback: Callback) = pauseLoop {
        queryUpdateInfo(type = 1, targetId = type) {
            if (it.isSuccess(callback)) {
                // Everything after the first two characters is read as the decimal progress and
                // reported as "type-progress".
                val progress = it.message.drop(2).let { ParseUtil.hexStringToDecimal(it) }
                LogUtil.i(TAG, "getTargetBinUpdateProgress...type=$type  progress=$progress")
                val statusMap = Arguments.createMap()
                statusMap.putString("key", "Local_Upgrade_Status")
                statusMap.putString("value", "$type-$progress")
                callback.invoke(it.code, "成功", statusMap)
            }
        }
    }

    /**
     * 查询设备所能升级的目标或升级进度
     * @param type     0 - 查询设备可升级目标标志
     * 1 - 查询相应设备升级进度
     * @param targetId 目标编号
     */
    private fun queryUpdateInfo(type: Int, targetId: Int, result: (bean: ResultBean) -> Unit) {
        // Sub-code 02 frame with the query type and the target id, each padded to one byte.
        StringBuilder()
            .append(ModBusProtocol.deviceAddress)
            .append(ModBusProtocol.funFrameworkUpdate)
            .append("02")
            .append(zeroPadding(ParseUtil.decimalToHexString(type), 2))
            .append(zeroPadding(ParseUtil.decimalToHexString(targetId), 2))
            .apply {
                append(CRCUtils.calculateCRC(toString()))
                BluetoothSource.getInstance()
                    .write(toString(), type = Protocol.FOUR) {
                        result(it)
                    }
            }
    }

    /**
     * Unlike the query functions above, this one is not wrapped in pauseLoop. It sends sub-code 06
     * with sub-function 01, the file and chip types as one byte each, and a zero unit id.
     */
    fun queryFirmwareUpdateWithFiletype(fileType: Int, chipType: Int, callback: Callback) {
        StringBuilder()
            .append(ModBusProtocol.deviceAddress)
            .append(ModBusProtocol.funFrameworkUpdate)
            .append("06")//06H
            .append("01")//子功能码
            .append(zeroPadding(ParseUtil.decimalToHexString(fileType), 2))//文件类型
            .append(zeroPadding(ParseUtil.decimalToHexString(chipType), 2))//芯片类型
            .append("0000")//请求单元标识
            .apply {
                append(CRCUtils.calculateCRC(toString()))
                BluetoothSource.getInstance().write(toString(), type = Protocol.FOUR) { result ->
                    if (result.isSuccess(callback)) {
                        // Progress is read from the reply after its first 8 characters and
                        // reported as "fileType-chipType-progress".
                        val progress = result.message.substring(8).let { ParseUtil.hexStringToDecimal(it) }
                        LogUtil.i(TAG, "queryFirmwareUpdateWithFiletype...fileType=$fileType  chipType=$chipType  progress=$progress")
                        val statusMap = Arguments.createMap()
                        statusMap.putString("key", "Local_Upgrade_Status")
                        statusMap.putString("value", "$fileType-$chipType-$progress")
                        callback.invoke(result.code, "成功", statusMap)
                    }
                }
            }
    }

    /**
     * Step results go on the same event name as progress; the mark value tells the listener which
     * step a message belongs to.
     */
    fun sendMessage(code: Int, msg: String, type: Int, mark: String, data: String?) {
        val params = Arguments.createMap()
        params.putInt("code", code)
        params.putString("msg", msg)
        params.putInt("type", type)
        params.putString("mark", mark)
        params.putString("data", data)
        sendEvent(reactContext, "SFFirmwareUpdate", params)
    }

    //固件更新结束
    fun firmwareUpdateFinish() {
        LogUtil.i(TAG, "firmwareUpdateFinish...")
        // Releases the pause that a successful upgrade sequence leaves in place.
        resumeLoop()
    }

    /**
     * Type 1 sends sub-code 01 and any other type sends 07. The reply is passed on with dataArray
     * rather than data.
     */
    fun lashDriveUpgradeWithType(type: Int, callback: Callback) = pauseLoop{
        StringBuilder()
            .append(ModBusProtocol.deviceAddress)
            .append(ModBusProtocol.funFrameworkUpdate)
            .append(if (type == 1) "01" else "07")
            .apply {
                append(CRCUtils.calculateCRC(toString()))
                BluetoothSource.getInstance().write(toString(), type = Protocol.FOUR) {
                    callback(it.code, it.message, it.dataArray)
                }
            }
    }
}
