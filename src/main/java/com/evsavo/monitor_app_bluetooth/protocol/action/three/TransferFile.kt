/*
 * Sends a hex-encoded firmware image or file to a device over BluetoothSource and reports each
 * outcome through sendSGPFileTransferStatusMsg. transferFileForSGP reads a signature block at the
 * end of the image, runs the sharkHand exchange to learn the package size, and splits the image
 * into packges. It then sends a download order, every package and a check order in turn, each step
 * starting from the complete callback of the step before. All transfer state lives in fields of
 * this singleton, so each order builder depends on transferFileForSGP having filled them first,
 * and two overlapping transfers would overwrite each other's values.
 */
package com.evsavo.monitor_app_bluetooth.protocol.action.three

import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import com.evsavo.monitor_app_bluetooth.protocol.middle.sendSGPFileTransferStatusMsg
import com.evsavo.monitor_app_bluetooth.protocol.pauseLoop
import com.evsavo.monitor_app_bluetooth.protocol.resumeLoop
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.dataWithReverse
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

import java.math.BigInteger
import kotlin.math.min

object TransferFile {

    val TAG = "TransferFile"
    /**
     * Prefix placed in front of every frame built by buildOrder and fileDistributionSend, ahead of
     * the CRC.
     */
    val KFirmwareUpdateMark = "4745"
    /**
     * Two-byte command codes written as four hex characters; buildOrder puts the chosen one right
     * after the CRC and before the length field.
     */
    val KSGPSharkHand = "0000"
    val KSGPGetFirmwareVersion = "1000"// 这里只做获取某种固件版本，在此版本下分类接下来的操作
    val KSGPFileDownload = "2100"
    val KSGPSendFile = "2200"
    val KSGPCheckFile = "2300"

    //设置固件相关信息，准备文件分发的开始下载命令
    val KSGPFirmwareDownload = "1100"
    val KSGPSendFirmware = "1200"
    val KSGPCheckFirmware = "1300"

    /**
     * Flash address for the next package. transferFileForSGP sets it to 0, the signature header
     * replaces it, and getFileDistribution advances it by each package's byte count after that
     * package succeeds.
     */
    var startOffsetAddress = 0L


    /**
     * 通用
     * hex：内容的CRC32
     * startOffsetAddress: 文件数据在flash中的偏移量
     * filename：升级文件名称，升级包所属文件名称
     * subcontractSize:分包长度
     * packges:分包后的bin内容
     *
     *
     * 设备支持的签名验证的版本
     * deviceSGPVer
     * 版本比较，决定后续的封包规则
     */
    var deviceSGPVer: Double = 0.0

    /**
     * CRC32 of the content as eight hex characters, copied from byte 0x05 of the signature header;
     * it goes into the download, send and check orders.
     */
    var fileCRC32Hex: String = "A5A5A5A5"

    //升级文件名称，升级包所属文件名称
    var fileName =
        "0000000000000000000000000000000000000000"
    /**
     * Sent unchanged as the 30-byte storage path field of the file download order.
     */
    var storagePath =
        "000000000000000000000000000000000000000000000000000000000000"

    /**
     * Byte count as a decimal string. It starts as half the hex length, the signature then
     * replaces it, and notUseSigFileSize restores the hex-length value.
     */
    var fileSize = ""
    /**
     * Package size in bytes; each package holds twice this many hex characters.
     */
    var subcontractSize = 256
    /**
     * Hex string of each package in send order, cleared at the start of every transfer and filled
     * by splitBinInfoWithData.
     */
    val packges: MutableList<String> = mutableListOf()

    /**
     * Twenty bytes of hex from header offset 0x27, sent unchanged in the firmware download order.
     */
    var fwVersion = ""
    var requestId = ""
    var nodeId = ""
    /**
     * One hex byte from header offset 0x7d. "61" adds a firmware-version request and a 20 s check
     * timeout, and "00" makes the download order send "0004" instead.
     */
    var updateObject = ""
    /**
     * The same size parsed by parseSignatureInfo as fileSize, kept as a BigInteger.
     */
    var size: BigInteger? = BigInteger.ZERO
    /**
     * One signature byte for signature versions 2 and 3, and "00" otherwise; it is appended to
     * updateObject only when deviceSGPVer is at least 2.1.
     */
    var fileType = ""

    /**
     * 传输文件操作
     * @param content String  //待分发的文件内容
     * @param requestId String //请求id
     * @param nodeId String  //设备id
     * @param immediately Boolean = false //升级包生效开关
     * @param notSubcontract Boolean 为true时分包大小固定为220，
     *                              否则根据握手时设备返回的接收缓冲区大小分包
     * @param notUseSigFileSize Boolean = false //为true时不使用签名字段中的fileSize，而使用bin文件的大小作为升级文件的大小
     */
    fun transferFileForSGP(
        content: String,
        requestId: String,
        nodeId: String,
        immediately: Boolean = false,
        notSubcontract: Boolean,
        notUseSigFileSize: Boolean = false,
    ) {

        // Content is hex with two characters per byte, so empty input is reported before any
        // Bluetooth write.
        if (content.isEmpty()) {
            sendNotifyEvent(FirmwareUpdateStatus.SFFileIsEmptyError.code)
            return
        }

        //文件大小
        fileSize = (content.length / 2).toString()
        // Per-transfer state is reset here because the object keeps the values of the previous
        // transfer.
        startOffsetAddress = 0L
        this.requestId = requestId
        this.nodeId = nodeId
        packges.clear()

        // Content of 0x810 hex characters or fewer has no signature block and is refused with a
        // parse error.
        if (!parseSignatureInfo(content)) {
            sendNotifyEvent(FirmwareUpdateStatus.SFFileParseSignatureError.code)
            return
        }
        // parseSignatureInfo has just overwritten fileSize with the signature value, so this
        // restores the raw byte count.
        if (notUseSigFileSize) {//直接使用bin包的大小作为fileSize
            fileSize = (content.length / 2).toString()
        }
        // Held in a lambda so it can run either at once or after the firmware-version reply for
        // update object "61".
        val transferFileAction: () -> Unit = {
            sharkHandWithComplete { code, message, data ->
                LogUtil.i("$TAG", "握手 code = $code, message = $message")
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                    if (notSubcontract) {
                        // 如果不校验，不需要签名信息，分包大小固定为220
                        subcontractSize = 220
                    } else {
                        // 需要根据设备响应的最大接收缓冲区的大小，修正分包长度
                        if (message.isNotEmpty()) {
                            // The reply message has the form "<version>-<size>", so "2.1-512"
                            // gives deviceSGPVer 2.1 and packages of 512 bytes, which is 1024 hex
                            // characters.
                            deviceSGPVer = message.split("-")[0].toDouble()
                            subcontractSize = message.split("-")[1].toInt()
                        } else {
                            // An empty reply falls back to 256-byte packages.
                            subcontractSize = 256
                        }
                    }
                    // Splitting happens only after subcontractSize is settled, because
                    // splitBinInfoWithData reads it.
                    LogUtil.i("$TAG", "握手成功后 ， 开始按返回的接收缓冲区大小进行预分包操作")
                    /* 握手成功，开始分包 */
                    splitBinInfoWithData(content)
                    /*开始分发固件*/
                    transferFirmware(immediately)
                } else {
                    // A failed sharkHand is reported, and nothing else is sent.
                    sendNotifyEvent(code)
                }
            }
        }

        //升级对象为61时，先获取固件版本信息
        if (updateObject == "61") {
            // For update object "61" the firmware-version request must succeed before sharkHand
            // runs.
            getFirmwareVersionWithComplete { code, message, data ->
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                    transferFileAction()
                } else {
                    sendNotifyEvent(code)
                }
            }
        } else {
            transferFileAction()
        }
    }

    /**
     * 分发固件前的处理逻辑
     * @param immediately Boolean
     */
    private fun transferFirmware(immediately: Boolean) {
        /*    各阶段的解释，固件下载命令 -> 固件下发 -> 检验固件 -> 通知app升级完成*/
        pauseLoop {
            // The chain runs inside pauseLoop. Every branch that ends it, whether by success, a
            // send failure or a download failure, reports its code and then calls resumeLoop.
            startDownload(getStartFirmwareDownloadOrder()) { code, message, data ->
                //开始文件下发
                LogUtil.i("$TAG", "开始固件下载 code = $code msg = $message data = $data")
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                    sendFileInfoToDevice(
                        isFirmware = true,
                        progressCallback = { },
                        callback = { code, message, data ->
                            LogUtil.i("$TAG", "固件下发 code = $code msg = $message data = $data")
                            if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                // The check order carries the file CRC and the immediately flag
                                // built by getCheckFirmware.
                                checkFileComplete(getCheckFirmware(true, immediately)) { code, message, data ->
                                    LogUtil.i("$TAG", "校验完成 code = $code msg = $message data = $data")
                                    if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                        sendNotifyEvent(code)
                                    } else {
                                        sendNotifyEvent(code)
                                    }
                                    resumeLoop()
                                }
                            } else {
                                sendNotifyEvent(code)
                                resumeLoop()
                            }
                        }
                    )
                } else {
                    sendNotifyEvent(code)
                    resumeLoop()
                }
            }
        }
    }

    /**
     * 解析签名信息
     */
    private fun parseSignatureInfo(content: String): Boolean {
        // Stays false unless the content is long enough to hold the 0x800-character signature
        // block.
        var isSigned = false
        //对内容进行SGP版本校验
        if ((content.length) > 0x810) {//如果固件包含sgp签名字段
            //校验包头签名信息
            val contentArray = (content).toCharArray()
            // The signature block is the last 0x800 hex characters, which is 0x400 bytes, and its
            // first byte is the version. For content of 0x1000 characters the block starts at
            // index 0x800.
            val signatureVer = ParseUtil.hexStringToDecimal(
                contentArray.concatToString(
                    (contentArray.size) - 0x800,
                    (contentArray.size) - 0x800 + 2
                )
            )
            LogUtil.i(TAG, "signatureVer=$signatureVer")

            // The header is the first 0x100 bytes of the block, or 0x200 hex characters. Every
            // byte offset below is doubled to index the hex string.
            val kSGPHeadArray =
                contentArray.concatToString(
                    (contentArray.size) - 0x800,
                    (contentArray.size) - 0x800 + 0x100 * 2
                )

            //以下对kSGPHeadArray 取值，kSGPHeadArray中的都是小端字节序
            // 获取所在文件源版本信息
            kSGPHeadArray.let {
                it.substring(0x27 * 2, 0x27 * 2 + 0x14 * 2).also {
                    fwVersion = it
                }
                // 获取升级文件将升级的地址
                (it.substring(0x79 * 2, 0x79 * 2 + 0x08)).let { addressHex ->
                    val high: String =
                        addressHex.substring(0, 0 + 4)
                    val low: String =
                        addressHex.substring(4, 4 + 4)
                    // The eight hex characters at byte 0x79 are split into two four-character
                    // halves and reassembled with hexLow and hexHigh, low half first, before being
                    // parsed into the Long address.
                    startOffsetAddress = ParseUtil.hexStringToLong(
                        hexLow(low) + hexHigh(low) + hexLow(
                            high
                        ) + hexHigh(high)
                    ).toLong()
                    LogUtil.i(
                        TAG,
                        "startOffset=$addressHex $startOffsetAddress"
                    )
                }
                // 获取升级对象字段  update_object 0x7d 长度为1字节
                it.substring(0x7d * 2, 0x7d * 2 + 2).also {
                    updateObject = it
                }
                // 获取升级文件名称字段  file_name 0x4f 长度为20字节
                (it.substring(0x4f * 2, 0x4f * 2 + 0x14 * 2)).also {
                    fileName = it
                }
                // 获取升级文件内容字段  crc 0x05 长度为4字节
                (it.substring(5 * 2, 5 * 2 + 0x04 * 2)).also {
                    // The CRC is kept in the byte order stored in the header, without reversing.
                    fileCRC32Hex = it
                }
            }


            // For versions 2 and 3 the size is the four bytes right after the version byte, at
            // block characters 2 to 10 and byte-reversed. fileType is the byte at offset 0x80.
            if ((signatureVer != null && signatureVer == 2) || (signatureVer != null && signatureVer == 3)) {
                contentArray.concatToString(
                    (contentArray.size) - 0x800 + 2,
                    (contentArray.size) - 0x800 + 5 * 2
                ).let {
                    fileSize = ParseUtil.hexStringToLong(dataWithReverse(it)).toString()
                    size = ParseUtil.hexStringToLong(dataWithReverse(it))
                }
                fileType =contentArray.concatToString(
                    (contentArray.size) - 0x800 + 0x80 * 2,
                    (contentArray.size) - 0x800 + 0x80 * 2 + 0x01 * 2
                )

            } else {
                // For other versions the size is read from the four bytes that lie between 8 and 4
                // bytes before the block, also byte-reversed.
                contentArray.concatToString(
                    (contentArray.size) - 0x800 - 2 * 8,
                    (contentArray.size) - 0x800 - 2 * 4
                ).let {
                    fileSize = ParseUtil.hexStringToLong(dataWithReverse(it)).toString()
                    size = ParseUtil.hexStringToLong(dataWithReverse(it))
                }
                fileType = "00" // 老版本的sig 不添加此字段，故给一个00保底
            }
            LogUtil.i(TAG, "fileType=$fileType")
            // Any content longer than 0x810 characters counts as signed, whatever version value
            // was read.
            isSigned = true
        }
        return isSigned
    }

    /**
     * 传输文件
     */
    private fun transferFile() {
        /*    各阶段的解释，文件下载命令 -> 文件下发 -> 检验文件 -> 通知app*/
        pauseLoop {
            // Runs the same chain as transferFirmware but with the file download and send
            // commands. Its check order never sets the immediate flag.
            startDownload(getStartFileDownloadOrder()) { code, message, data ->
                LogUtil.i("${TAG}", "开始固件下载 code = $code msg = $message data = $data")
                //开始文件下发
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                    sendFileInfoToDevice(false, { }) { code, message, data ->
                        LogUtil.i("${TAG}", "文件下发 code = $code msg = $message data = $data")
                        if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                            checkFileComplete(getCheckFirmware(false, false)) { code, message, data ->
                                LogUtil.i("${TAG}", "校验完成 code = $code msg = $message data = $data")
                                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                    sendNotifyEvent(code)
                                } else {
                                    sendNotifyEvent(code)
                                }
                                resumeLoop()
                            }
                        } else {
                            sendNotifyEvent(code)
                            resumeLoop()
                        }
                    }
                } else {
                    sendNotifyEvent(code)
                    resumeLoop()
                }
            }
        }
    }

    /**
     * 校验文件或者固件完整性 (根据指令校验)
     * @param order String
     * @param callback Function3<[@kotlin.ParameterName] Int, [@kotlin.ParameterName] String, [@kotlin.ParameterName] Array<String>?, Unit>
     */
    fun checkFileComplete(
        order: String,
        callback: (code: Int, message: String, data: Array<out String>?) -> Unit,
    ) {
        // The check allows 20 s for update object "61" and 6 s for others, with retry enabled.
        BluetoothSource.getInstance().write(
            order = order,
            writeTimeOutTime = if (updateObject == "61") 20000 else 6000,
            canRetry = true,
            complete = {
                callback(it.code, it.message, it.data)
            }
        )
    }

    /**
     * 发送文件或者固件的信息（就是按类型区分为文件/固件，下发）
     * @param progressCallback Function1<Int, Unit>
     * @param callback Function3<[@kotlin.ParameterName] Int, [@kotlin.ParameterName] String, [@kotlin.ParameterName] Array<String>?, Unit>
     */
    private fun sendFileInfoToDevice(
        isFirmware: Boolean = false,
        progressCallback: (progress: Int) -> Unit,
        callback: (code: Int, message: String, data: Array<out String>?) -> Unit,
    ) {
        LogUtil.i(TAG, "startFirmwareDistributionWithcomplete...packages=$packges")
        // Distribution starts at package 0, so the first package goes to the address read from the
        // signature.
        getFileDistribution(isFirmware, packges, 0, progressCallback, callback)
    }

    /**
     * Sends packages one at a time by recursion. Each call sends content[index] and makes the next
     * call from that package's success callback, so at most one package is in flight.
     */
    private fun getFileDistribution(
        isFirmware: Boolean,
        content: MutableList<String>,
        index: Int,
        progressCallback: (progress: Int) -> Unit,
        complete: (code: Int, message: String, data: Array<out String>?) -> Unit,
    ) {
        // An empty package list is reported as an empty-file error, not as success.
        if (content.isEmpty()) {
            complete(
                FirmwareUpdateStatus.SFFileIsEmptyError.code,
                FirmwareUpdateStatus.SFFileIsEmptyError.msg,
                null
            )
            return
        }
        // Progress is reported before each package and once more at the end. With 4 packages it
        // reports 0, 25, 50, 75 and then 100.
        progressCallback(index * 100 / content.size)
        // Reaching index == size means every package reported success.
        if (index == content.size) {
            complete(
                FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code,
                FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg,
                null
            )
        } else {
            // Each package starts at chunk offset 0, so it is sent with a header first.
            fileDistributionSend(
                isFirmware,
                content[index],
                0
            ) { code, message, data ->
                // 当前分包发送成功后，继续发送下一个分包
                if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                    // The next package is sent only after the current one reports success. The
                    // first failure ends the whole distribution. It goes to the flash address
                    // right after this one.
                    startOffsetAddress += content[index].length / 2
                    getFileDistribution(
                        isFirmware,
                        content,
                        index + 1,
                        progressCallback,
                        complete
                    )
                } else {
                    // A package failure ends the distribution with that package's code, and later
                    // packages are never sent.
                    complete(code, message, data)
                }
            }
        }
    }

    /**
     * 固件下发
     * @param content String
     * @param index Int
     * @param complete Function3<[@kotlin.ParameterName] Int, [@kotlin.ParameterName] String, [@kotlin.ParameterName] Array<String>?, Unit>
     */
    private fun fileDistributionSend(
        isFirmware: Boolean,
        content: String,
        index: Int,
        complete: (code: Int, message: String, data: Array<out String>?) -> Unit,
    ) {
        // index is a position in the package's hex string. When it passes the end the recursion
        // stops without a callback, so the package result comes only from the first write's
        // complete.
        if (index < content.length) {
            // 每次写入的长度
            val sendLength = 440
            //截取index开始的440长度的内容
            val splitContent =
                content.substring(
                    index,
                    kotlin.math.min(index + sendLength, content.length)
                )

            // 首次下发命令,index= 0
            if (index == 0) {
                // 分包长度（分包内容长度 + 12），高低字节反转
                val packageLength = dataWithReverse(
                    zeroPadding(ParseUtil.decimalToHexString(content.length / 2 + 12), 4)
                )
                // packageLength is the package's byte count plus 12, the size of the three 4-byte
                // fields for CRC32, address and size. A 256-byte package gives 268, or "010C"
                // before byte reversal.
                LogUtil.i(TAG, "firmwareDistributionSend...startOffsetAddress=$startOffsetAddress")
                // 目的地址（startOffsetAddr） ，返回值为16进制8位数字
                val startOffsetAdd = dataWithReverse(
                    zeroPadding(ParseUtil.longToHexString(startOffsetAddress), 8)
                )
                //分包内容大小
                val littleFileSize = dataWithReverse(
                    zeroPadding(ParseUtil.decimalToHexString(content.length / 2), 8)
                )
                // The CRC covers the whole package, but this frame carries only the first 440 hex
                // characters, which is 220 bytes. The rest follows as raw chunks.
                val command = if (isFirmware) KSGPSendFirmware else KSGPSendFile
                //该条命令首次写入的数据
                val contentHex =
                    command + packageLength + fileCRC32Hex + startOffsetAdd + littleFileSize + splitContent

                // 获取校验码，按完整分包内容计算
                val crc = CRCUtils.calculateCRC(
                    command + packageLength + fileCRC32Hex + startOffsetAdd + littleFileSize + content
                )
                // 获取最终流
                val frame = "$KFirmwareUpdateMark$crc$contentHex"
                // This lambda sends the remaining chunks of this package once the first is written,
                // while the package result is reported through complete.
                val writeCallback: () -> Unit = {
                    fileDistributionSend(
                        isFirmware,
                        content,
                        index + sendLength,
                        complete
                    )
                }
                // writeCallback sends the remaining chunks once this first frame is written.
                // complete passes on the device's response for the whole package.
                BluetoothSource.getInstance().write(
                    order = frame,
                    writeTimeOutTime = 10000,
                    canRetry = true,
                    writeCallback = writeCallback,
                    complete = {
                        complete(it.code, it.message, it.data)
                    }
                )
            } else {
                // Later chunks carry no mark, CRC or command, and each one is sent from the
                // completion of the previous write.
                BluetoothSource.getInstance()
                    .writeNoCallBack(
                        order = splitContent,
                        complete = {
                            fileDistributionSend(
                                isFirmware,
                                content,
                                index + sendLength,
                                complete
                            )
                        }
                    )

            }

        }
    }

    /**
     * 开始下载
     * @param order String
     * @param callback Function3<[@kotlin.ParameterName] Int, [@kotlin.ParameterName] String, [@kotlin.ParameterName] Array<String>?, Unit>
     */
    private fun startDownload(
        order: String,
        callback: (code: Int, message: String, data: Array<out String>?) -> Unit,
    ) {
        // Download orders get the longest timeout, 25 s, with retry enabled.
        BluetoothSource.getInstance().write(
            order = order,
            writeTimeOutTime = 25000,
            canRetry = true,
            complete = {
                callback(it.code, it.message, it.data)
            }
        )
    }

    /**
     * 分包
     * @param content String
     */
    private fun splitBinInfoWithData(content: String) {
        //利用分包内容长度，对bin进行分包处理
        val contentArray = content.toCharArray()
        // With 600 hex characters and a 256-byte size, each package holds 512 characters, so the
        // image yields packages of 512 and 88 characters. The last package may be shorter.
        val subContent = subcontractSize * 2
        var range = 0
        var offset = 0
        while (range < contentArray.size) {
            offset += subContent
            val element = contentArray.concatToString(
                range,
                min(offset, contentArray.size)
            )
            // Packages are appended without clearing the list; transferFileForSGP clears it before
            // splitting.
            packges.add(element)
            range = offset
        }
    }

    /**
     * 是否支持固件升级
     * @param callback 可回调验证结果
     */
    fun supportTransferG3Sgp(callback: (isSupport: Boolean) -> Unit) {
        // Reports support only when sharkHand returns the success code; the size message is
        // ignored.
        sharkHandWithComplete { code, message, data ->
            callback(code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code)
        }
    }

    /**
     * 握手
     * 改变交互方式，这里需要返回回来的一个信息
     * @param callback Function3<Int, String, Array<String>?, Unit>
     */
    private fun sharkHandWithComplete(callback: (code: Int, message: String, data: Array<out String>?) -> Unit) {
        // No timeout is passed here, so the default of write applies.
        BluetoothSource.getInstance().write(
            order = getSharkHandOrder(),
            canRetry = true,
            complete = {
                callback(it.code, it.message, it.data)
            }
        )
    }

    /**
     * 获取文件固件版本信息
     * @param callback Function3<[@kotlin.ParameterName] Int, [@kotlin.ParameterName] String, [@kotlin.ParameterName] Array<String>?, Unit>
     */
    private fun getFirmwareVersionWithComplete(callback: (code: Int, message: String, data: Array<out String>?) -> Unit) {
        // The payload is the single updateObject byte read from the signature.
        BluetoothSource.getInstance().write(
            order = buildOrder(KSGPGetFirmwareVersion, updateObject),
            canRetry = true,
            complete = {
                callback(
                    it.code,
                    it.message,
                    it.data
                )
            })

    }

    /**
     * 获取这个校验结果
     * @param isFirmware Boolean
     * @param immediately Boolean
     * @return String
     */
    private fun getCheckFirmware(isFirmware: Boolean, immediately: Boolean): String {
        // 立即生效标志
        val needImmediately = if (immediately) "000000000000" else "FFFFFFFFFFFF"
        // The six-byte flag is all zeros for immediate effect and all FF otherwise, and it follows
        // the CRC.
        val contentHex = "$fileCRC32Hex$needImmediately"
        return buildOrder(if (isFirmware) KSGPCheckFirmware else KSGPCheckFile, contentHex)
    }

    /**
     * 握手指令
     */
    private fun getSharkHandOrder(): String {
        // The sharkHand payload is a fixed four-byte value.
        return buildOrder(KSGPSharkHand, "011e0401")
    }

    /**
     * 这里需要根据签名规范探测设备的版本，返回不同的指令
     * 开始固件下载命令
     */
    private fun getStartFirmwareDownloadOrder(): String {
        // 固件大小
        val realSize = ParseUtil.longToHexString(fileSize).let {
            // fileSize is converted to hex, padded to eight characters (four bytes) and
            // byte-reversed.
            dataWithReverse(zeroPadding(it, 8))
        }
        // 升级对象：00时固定为0004，设备签名版本不低于2.1时为升级对象 + 文件类型
        val lastUpdateObject =
            if (updateObject == "00") "0004" else if (deviceSGPVer >= 2.1) updateObject + fileType else zeroPadding(
                updateObject, 2
            )
        // 升级包文件名（20字节） + 升级包版本（20字节） + 升级包大小（4字节） + 升级包CRC32（4字节） + 升级对象
        val contentHex = fileName + fwVersion + realSize + fileCRC32Hex + lastUpdateObject
        // The payload is name (20 bytes), version (20), size (4), CRC32 (4) and then the update
        // object field.
        return buildOrder(KSGPFirmwareDownload, contentHex)
    }

    /**
     *  开始文件下载命令
     */
    private fun getStartFileDownloadOrder(): String {
        // 文件大小，补足8位后高低字节反转
        val realSize = ParseUtil.longToHexString(fileSize).let {
            dataWithReverse(zeroPadding(it, 8))
        }
        // 升级文件名称（20字节）+ 升级文件存储路径（30字节） + 升级包大小（4字节） + 升级包CRC32（4字节）+ A5A5
        val contentHex = fileName + storagePath + realSize + fileCRC32Hex + "A5A5"
        // The payload is name (20 bytes), path (30), size (4), CRC32 (4) and then two fixed bytes.
        return buildOrder(KSGPFileDownload, contentHex)
    }

    /**
     *拼接命令
     * @param order String
     * @param data String
     * @return String
     */
    private fun buildOrder(order: String, data: String): String {
        //数据长度（2字节，高低字节反转）
        var contentHex = ""
        // The length counts data bytes, so 48 hex characters give 24, which is "18", padded to
        // "0018" and then byte-reversed.
        var versionCount = ParseUtil.decimalToHexString(data.length / 2)
        versionCount = dataWithReverse(zeroPadding(versionCount, 4))
        //计算校验码，长度
        val code = CRCUtils.calculateCRC(order + versionCount + data)
        //固件调试标记+ crc16 + 升级指令 + 数据长度 + 数据内容
        contentHex = KFirmwareUpdateMark + code + order + versionCount + data
        // The CRC covers command, length and data but not the mark in front.
        return contentHex
    }

    private fun sendNotifyEvent(errorCode: Int) {
        // A code with no matching enum entry passes a null status on.
        val status = FirmwareUpdateStatus.values().find { it.code == errorCode }
        sendSGPFileTransferStatusMsg(requestId, nodeId, status)
    }
}
