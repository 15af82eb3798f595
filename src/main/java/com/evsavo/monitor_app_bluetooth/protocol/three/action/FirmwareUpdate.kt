/*
 * Runs a firmware update over Bluetooth as a chain of request frames.
 * startFirmwareUpdateWithContent runs the steps in order: handshake, parse and split the
 * hex-encoded bin, query the firmware version, start the download, send every package, then check.
 * Each step starts only from the previous step's success callback. The parsed header values and
 * the negotiated protocol version and package size live in fields that the frame builders read, so
 * the parse must come before them. Every step result and the distribution progress go to React
 * Native as SFFirmwareUpdate events, each tagged by a mark string.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.dataWithReverse
import com.evsavo.monitor_app_bluetooth.utils.hexHigh
import com.evsavo.monitor_app_bluetooth.utils.hexLow
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import com.evsavo.monitor_app_bluetooth.utils.zeroPaddingEnd

import java.math.BigInteger
import kotlin.math.min

/**
 * Holds the state of one update at a time. packges, startOffsetAddress, currProgress and the
 * parsed fields are plain members, so overlapping runs on one instance share them.
 */
class FirmwareUpdate (reactContext: ReactApplicationContext) {
    val TAG = "FirmwareUpdate"
    // 4745
    val KFirmwareUpdateMark : String = "4745"
    // 0000
    val KFirmwareUpdateSharkHand : String = "0000"
    // 1000
    val KFirmwareUpdateGetFirmwareVersion : String = "1000"
    // 1100
    val KFirmwareUpdateFirmwareDownload : String = "1100"
    // 1200
    val KFirmwareUpdateDistribute : String = "1200"
    // 1300
    val KFirmwareUpdateCheck : String = "1300"
    // 默认固件起始地址偏移位 0x00010000
    var KFirmwareStartOffsetAddress : Long = 65536
    // 分包大小（默认为 256byte）
    var subcontractSize = 256
    // 基带版本号
    var deviceSGPVer : Double = 0.1
    // 默认支持版本
    var sofarSupportVer : Double = 2.1
    // 固件大小
    var size = BigInteger.ZERO
    // 工程名称
    var projName = ""
    // 工程名称 ASCII 转 16 进制
    var projNameHex = ""
    // 固件版本
    var firewareVersion = ""
    // 固件版本 ASCII 转 16 进制
    var firewareVersionHex = ""
    // CRC 32 校验码 16 进制
    var firewareCRC32Hex = ""
    // 固件所属设备
    var belongType = ""
    // 当前指令集
    var cmdVersion = ""
    // MCU类型
    var mcuType = ""
    // MCU编码
    var mcuCodeName = ""
    // 断点地址
    var resumableAddress = ""

    // 当次的交互指令
    var currentOp : Int = 0

    /**
     * Context through which sendMessage and sendProgress emit events to the JavaScript side.
     */
    val reactContext: ReactApplicationContext = reactContext

    /*
     * 组包列表
     */
    val packges : MutableList<String> = mutableListOf()

    //偏移地址
    var startOffsetAddress : Long = 0

    /**
     * Last progress percentage emitted. -1 means none yet, so the first value, including 0, is
     * always sent.
     */
    var currProgress : Int = -1


    /*
     * 启动固件更新 content--固件内容 type--设备类型
     * fileType--固件类型(1:程序 2:参数)
     */
    fun startFirmwareUpdateWithContent(content:String, type:Int, immediately:Boolean, fileType: Int) {
        LogUtil.i(TAG, "startFirmwareUpdateWithContent..." + content)
        // Empty content is reported as a sharkHand event with the content-null code, and no
        // handshake frame is written.
        if (content == "") {
            sharkHandComplete(
                code = FirmwareUpdateStatus.SFFirmwareCodeTypeContentNull.code,
                msg = FirmwareUpdateStatus.SFFirmwareCodeTypeContentNull.msg,
                type = type, data = "")
            return
        }
        // 开故启动后，首先进行通信测试，判断通信是否正常后进入下一步
        sharkHandWithComplete { code, msg, data ->
            LogUtil.i(TAG, "握手 code = " + code.toString() + ", message = " + msg)
            // Joins the reply's data strings into one. A null array gives null, while an empty
            // array makes reduce throw.
            val dataStr = data?.reduce { acc, e -> acc + e }
            // The handshake result is forwarded before its code is inspected, so failures reach
            // JavaScript too.
            sharkHandComplete(code = code, msg = msg, type = type, data = dataStr)

            // 判断握手是否成功
            if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                // 握手成功 对固件原文进行拆包
                // msg格式: 基带版本-组包大小
                if (msg.isNotEmpty()) {
                    // On success msg carries the protocol version and package size: "2.1-512"
                    // gives deviceSGPVer 2.1 and subcontractSize 512. A msg without a dash or with
                    // non-numeric parts throws here.
                    deviceSGPVer = msg.split("-")[0].toDouble()
                    subcontractSize = msg.split("-")[1].toInt()
                }else {  // 本账号未请求到基带版本号，调整为旧逻辑
                    // deviceSGPVer is left unchanged, so it stays 0.1 unless an earlier handshake
                    // on this instance set it.
                    subcontractSize = 256
                }
                // The parse runs synchronously, so packges, size, CRC32, name, version, MCU code
                // and start address are filled before the version query below. Its completion only
                // logs.
                getBinInfoWithData(content,fileType) {size, firmwareVersion, projName, crc32 ->
                    LogUtil.i(TAG, "握手成功后 ， 开始按返回的接收缓冲区大小进行预分包操作")
                    LogUtil.i(TAG,"size = $size, firmwareVersion = $firmwareVersion, projName = $projName, CRC32 = $crc32")
                }
                // 查询固件版本
                getFirmwareVersionWithComplete(type, fileType = fileType) {code, msg, data ->
                    if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                        // For program files, the MCU code read from the bin header must equal the
                        // msg of the version reply. Otherwise an MCU-mismatch event is sent and
                        // the chain stops.
                        if (fileType == 1 && mcuCodeName != msg) {
                            LogUtil.i(
                                TAG,"查询固件版本" + " code = " + FirmwareUpdateStatus.SFFirmwareCodeTypeMCUNotMatch + " message=" + msg + " data = " + data
                            )
                            sendMessage(
                                code = FirmwareUpdateStatus.SFFirmwareCodeTypeMCUNotMatch.code,
                                msg = FirmwareUpdateStatus.SFFirmwareCodeTypeMCUNotMatch.msg,
                                type = type,
                                mark = "queryFirmware",
                                data = ""
                            )
                            return@getFirmwareVersionWithComplete
                        }
                        LogUtil.i(TAG,"查询固件版本" + " code = $code msg = $msg data = $data")

                        val dataStr = data?.reduce { acc, e -> acc + e }
                        sendMessage(code,msg,type = type, mark ="queryFirmware", data = dataStr)

                        // 开始固件下载(具备断点续传功能)
                        startFirmwareDownloadWithComplete(type, fileType = fileType) {code, msg, data ->
                            LogUtil.i(TAG, "开始固件下载" + " code = $code msg = $msg data = $data")
                            val dataStr = data?.reduce { acc, e -> acc + e }
                            // The download-start reply is always reported. Only the success code
                            // moves on to distribution.
                            sendMessage(code = code, msg = msg, type = type, mark = "startFirmwareDownload", data = dataStr)
                            // 支持断点的情况下走断点的逻辑
                            if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                // 启用下发流程 重置进度
                                currProgress = -1
                                // 固件下发(进度)
                                startFirmwareDistributionWithcomplete(progressCallback = {sendProgress(type, it)}){code, msg, data ->
                                    LogUtil.i(TAG, "固件下发" + " code = $code msg = $msg data = $data")
                                    val dataStr = data?.reduce { acc, e -> acc + e }
                                    sendMessage(code = code, msg = msg, type = type, mark = "distributeFirmware", data = dataStr)
                                    // 下发成功
                                    if (code == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code) {
                                        // 固件校验
                                        checkFirmwareWithComplete(immediately) {code, msg, data ->
                                            LogUtil.i(TAG, "固件校验" + " code = $code msg = $msg data = $data")
                                            val dataStr = data?.reduce { acc, e -> acc + e }
                                            // The check reply is the last step; nothing more is
                                            // written after it.
                                            sendMessage(code = code, msg = msg, type = type, mark = "checkFirmware", data = dataStr)
                                        }
                                    }

                                }
                            } else if(code == 1) {
                                // Reply code 1 stores msg as the resume address and does not start
                                // distribution.
                                resumableAddress = msg
                            }
                        }
                    } else {
                        // A failed version query is reported with its own code, and the chain
                        // stops.
                        sendMessage(code, msg, type = type, mark = "queryFirmware", data = data?.reduce { acc, e -> acc + e })
                    }
                }
            }
        }

    }

    /*
     * 组装 [固件校验] 发送数据
     * immediately == true的话立即重启
     */
    fun getCheckFirmware(immediately: Boolean): String {
        // The restart flag is the last byte of the check frame: "00" when immediately is true,
        // "01" otherwise.
        val imm = if (immediately) {
            "00"
        } else {
            "01"
        }
        var instruction = KFirmwareUpdateCheck
        // The body is the command, 0a00, the CRC32 from the bin header, ten zero hex digits and
        // the flag. It therefore needs firewareCRC32Hex already set by getBinInfoWithData.
        instruction += "0a00" + firewareCRC32Hex + "00".repeat(5) + imm  // 校验和重启
        val crc16 = CRCUtils.calculateCRC(instruction)
        // Every frame here has the same layout: the mark, then a CRC16 computed over the body
        // only, then the body.
        return KFirmwareUpdateMark + crc16 + instruction
    }


    /*
     * 固件校验
     */
    fun checkFirmwareWithComplete(immediately: Boolean, callback: (code: Int, msg : String, data: Array<String>?) -> Unit) {
        // currentOp is 5 here. The handshake, version query, download start and distribution set
        // 1, 2, 3 and 4.
        currentOp = 5
        BluetoothSource.getInstance().write(data = getCheckFirmware(immediately), useThread = false, connectName = null, connectNameArr = null, delay = 6000, notCheckAppNetResult = true) {
            callback(it.code, it.message, it.data)
        }
    }


    /*
     * 固件下发递归逻辑
     * index == 0 时发送带包头的首帧，之后的分段直接写入
     */
    fun firmwareDistributionSend(
        content: String,
        index: Int,
        callback: (code: Int, msg : String, data: Array<String>?) -> Unit
    ) {
        // When index passes the end of the package nothing more is sent. The package's result
        // comes from the first frame's response lambda.
        if (index < content.length) {
            // Each segment is at most 440 hex characters (220 bytes), so a 512-character package
            // goes out as 440 then 72.
            val curText = content.substring(index, min(index + 440, content.length))
            if (index == 0) {
                // 数据长度（字节数 + 12）
                val packageLengthStr = ParseUtil.decimalToHexString(content.length / 2 + 12)
                val packageLength = packageLengthStr.zeroPadding(length = 4).dataWithReverse()
                LogUtil.i(TAG,"firmwareDistributionSend...startOffsetAddress=$startOffsetAddress")
                // 直接写入偏移地址
                val startOffsetHex = ParseUtil.longToHexString(startOffsetAddress)
                val startOffsetZeroPadding = startOffsetHex.zeroPadding(8)
                val startOffsetReverse = startOffsetZeroPadding.dataWithReverse()
                LogUtil.i(TAG, "firmwareDistributionSend...addressHex=$startOffsetReverse")

                // The size field is this package's byte count, not the whole firmware size.
                val firewareSizeHex = ParseUtil.decimalToHexString(content.length / 2)
                val firewareSizeZeroPadding = firewareSizeHex.zeroPadding(8)
                val firewareSizeReverse = firewareSizeZeroPadding.dataWithReverse()

                var instruction = KFirmwareUpdateDistribute
                instruction += packageLength
                instruction += firewareCRC32Hex
                instruction += startOffsetReverse
                instruction += firewareSizeReverse
                // CRC 按完整分包计算，首帧只携带前 440 个字符
                val crc16 = CRCUtils.calculateCRC(instruction + content)
                // 拼接固件包头和小机头
                val instructionAll = KFirmwareUpdateMark + crc16 + instruction + curText
                // writeCallback sends the next segment once this frame is written. The trailing
                // lambda turns the write result into success or the failure code for the whole
                // package.
                BluetoothSource.getInstance().write(data = instructionAll, useThread = false, connectName = null, connectNameArr = null, delay = 10000, notCheckAppNetResult = true, writeCallback = {
                    firmwareDistributionSend(content, index + 440,callback)
                }) {
                    if (it.isSuccess()) {
                        callback(FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code, FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg, null)
                    } else {
                        callback(it.code, it.message, null)
                    }
                }
            }else {
                // Each raw segment's write callback chains the following one, so segments go out
                // strictly in order.
                BluetoothSource.getInstance().writeNoCallBack(data = curText, connectName = null, connectNameArr = null) {
                    firmwareDistributionSend(content, index + 440,callback)
                }
            }
        }
    }

    /*
     * 按分包顺序逐个下发固件
     */
    fun getFirmwareDistribution(list: List<String>, index: Int, progressCallback: (Int) -> Unit, callback: (code: Int, msg : String, data: Array<String>?) -> Unit) {
        currentOp = 4
        val currCount = subcontractSize
        // The address advances by subcontractSize before every package, including the final call
        // where index equals list.size. With start 65280 and size 256, packages 0 and 1 go to
        // 65536 and 65792.
        startOffsetAddress = startOffsetAddress + currCount
        // Progress is emitted before the end check. With 4 packages this gives 0, 25, 50, 75, then
        // 100 just before success.
        progressCallback(index * 100 / list.size)
        if (index == list.size) {
            callback(FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.code, FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess.msg, null)
            return
        }
        firmwareDistributionSend(list[index], 0) {code, msg, data ->
            if (code ==0) {
                // The next package is sent only after this one returned code 0. Any other code
                // stops the loop and goes to callback.
                getFirmwareDistribution(list, index + 1, progressCallback, callback)
            } else {
                callback(code, msg, null)
            }
        }
    }


    /*
     * 开始固件下发
     */
    fun startFirmwareDistributionWithcomplete(progressCallback: (Int) -> Unit, callback: (code: Int, msg : String, data: Array<String>?) -> Unit) {
        currentOp = 4
        // Starts one package below the target so the first advance lands exactly on it: 65536 -
        // 256 = 65280. A parameter file (address 0) starts at -256.
        startOffsetAddress = KFirmwareStartOffsetAddress - subcontractSize
        LogUtil.i(TAG, "startFirmwareDistributionWithcomplete...packages=$packges")
        // packges is empty only if getBinInfoWithData never filled it. This case reports the
        // lack-of-method error code.
        if (packges.isEmpty()) {
            // 丢失方法异常
            callback(FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.code, FirmwareUpdateStatus.SFFirmwareCodeTypeLackOfMethodError.msg, null)
            return
        }
        getFirmwareDistribution(packges, 0, progressCallback, callback)
    }


    /*
     * 组装 [开始固件下载] 指令
     */
    fun getStartFirmwareDownloadInstrucetion(type: Int, fileType: Int): String {
        // size is the total firmware size parsed from the bin, as 8 hex digits passed through
        // dataWithReverse.
        val sizeTmp = ParseUtil.longToHexString(size.toString())
        val sizeZeroPadding = sizeTmp.zeroPadding(length = 8)
        val sizeReverse = sizeZeroPadding.dataWithReverse()

        // 协议版本与2.1版本对比
        var version : String = "3100"
        var typeHex = "FF80"
        // From deviceSGPVer 2.1 up, the frame uses 3200 and a two-byte type: type 5 gives 0500 for
        // programs, and parameter files get FF80. Older devices get 3100 and a one-byte type, 05,
        // so the frame is one byte shorter.
        if (deviceSGPVer >= sofarSupportVer) {
            version = "3200"
            if (fileType == 1) {
                val tmp = ParseUtil.decimalToHexString(type)
                val typeTmp = tmp.zeroPadding(length = 2)
                typeHex = typeTmp + "00"
            } else {
                typeHex = "FF80"
            }
        } else {
            val tmp = ParseUtil.decimalToHexString(type)
            typeHex = tmp.zeroPadding(length = 2)
        }
        // 工程名称(ASCII 转 16进制)
        val projNameFixTmp = ParseUtil.ASCIIToHex(projName)
        // Name and version are padded at the end to 40 hex characters, which is 20 bytes each.
        val projNameFix = projNameFixTmp.zeroPaddingEnd(40)

        // 固件版本(ASCII 转 16进制)
        val firewareVersionTmp = ParseUtil.ASCIIToHex(firewareVersion)
        val firewareVersionFix = firewareVersionTmp.zeroPaddingEnd(40)
        val instruction : String =
        KFirmwareUpdateFirmwareDownload +
        version +
        projNameFix +
        firewareVersionFix +
        sizeReverse +
        firewareCRC32Hex +
        typeHex
        val crc16 = CRCUtils.calculateCRC(instruction)
        return KFirmwareUpdateMark + crc16 + instruction
    }

    /*
     * 开始固件下载(断点续传)
     */
    fun startFirmwareDownloadWithComplete(type: Int, fileType: Int, callback:(code: Int, msg : String, data: Array<String>?) -> Unit) {
        // currentOp is 3. The caller uses the reply code to either start distribution or store a
        // resume address.
        currentOp = 3
        BluetoothSource.getInstance().write(data =  getStartFirmwareDownloadInstrucetion(type, fileType), useThread = false, connectName = null, connectNameArr = null, delay = 15000, notCheckAppNetResult = true) {
            callback(it.code, it.message, it.data)
        }
    }



    /*
     * 11 查询固件版本
     * 握手 - 查询ARM版本
     * fileType--固件类型(1:程序 2:参数)
     */
    fun getFirmwareVersionWithComplete(type: Int, fileType: Int, callback: (code: Int, msg : String, data: Array<String>?) -> Unit) {
        currentOp = 2
        BluetoothSource.getInstance().write(data = getFirmwareVersion(type, fileType),useThread = false,  connectName = null, connectNameArr =  null, delay = 0, notCheckAppNetResult = true) {
            callback(it.code, it.message, it.data)
        }


    }

    /*
     * 05 Bin文件内容操作
     * 从Bin文件content中获取信息
     */
    fun getBinInfoWithData(content: String, fileType: Int, complete: (String, String, String, String) -> Unit) {
        // Empty content completes with four empty strings and leaves the fields and packges
        // untouched.
        if (content.isEmpty()) {
            complete("", "","","")
            return
        }
        // Offsets below count hex characters, so the 2048-character trailing block is 1024 bytes.
        val blockSize: Int = 2048
        val contentList = content.toCharArray()

        // 固件大小
        var size : BigInteger = BigInteger.ZERO
        // 工程名称
        var projNameTmp = ""
        // 固件版本
        var firewareVersionTmp = ""
        // CRC32
        var firewareCRC32Hex = ""
        var tempMcuCodeName = ""
        when(fileType) {
        // 固件类型(1:程序 2:参数)type=1
            1 -> {
                // 固件大小
                val tail : String = contentList.concatToString(startIndex = contentList.size - blockSize - 16, endIndex = contentList.size - blockSize - 8)
                size = ParseUtil.hexStringToLong(tail.dataWithReverse())
                // 头
                val header = contentList.concatToString(startIndex = contentList.size - blockSize, endIndex = contentList.size - blockSize + 512)
                // 固件版本
                val firewareVersionHexTmp = header.substring(78, 118)
                firewareVersionTmp = ParseUtil.hexToASCII(firewareVersionHexTmp)
                // 程序启动地址（小端模式）
                val startOffsetHex = header.substring(242, 250)
                val startOffsetHigh = startOffsetHex.substring(0, 4)
                val startOffsetLow =  startOffsetHex.substring(4, 8)
                // The 8-digit address is rebuilt from hexLow and hexHigh of the two 4-digit
                // halves, low half first. The result replaces the 0x00010000 default.
                val startOffsetTmp = hexLow(startOffsetLow) + hexHigh(startOffsetLow) + hexLow(startOffsetHigh) + hexHigh(startOffsetHigh)
                KFirmwareStartOffsetAddress = ParseUtil.hexStringToLong(startOffsetTmp).toLong()
                LogUtil.i(TAG, "startOffest=$startOffsetHex $KFirmwareStartOffsetAddress")
                // MCU编码
                val mcuCodeHex = header.substring(252, 256)
                val mcuCodeTmpAscii = ParseUtil.hexToASCII(mcuCodeHex)
                // This trimmed code is what the version-query reply is compared against before the
                // download starts.
                tempMcuCodeName = mcuCodeTmpAscii.trim()
                // 工程名称
                val projNameHex2 = header.substring(158, 218)
                projNameTmp = ParseUtil.hexToASCII(projNameHex2).trim()
                // CRC 32 校验值
                firewareCRC32Hex = header.substring(10, 18)

            }
            // 固件类型(1:程序 2:参数)type=2
            2 -> {
                // ( 4096 参数包头数据)固件大小
                val tail : String = content.substring(startIndex = content.length - 4096, endIndex = content.length)
                // Parameter files are written from address 0, so the first package lands there.
                KFirmwareStartOffsetAddress = 0
                // 获取固件大小
                val sizeStr = tail.substring(4080, 4088)
                // The stored size plus 2048: a stored 10000 gives 12048. The CRC32 is the last 8
                // characters.
                size = ParseUtil.hexStringToLong(sizeStr.dataWithReverse()) + BigInteger.valueOf(2048)
                // CRC 32 校验值
                firewareCRC32Hex = tail.substring(4088, 4096)
            }
        }

        // For a fileType other than 1 or 2 neither branch runs, so size is 0 and the text fields
        // are empty, yet the content is still split below.
        this.size = size
        this.firewareCRC32Hex = firewareCRC32Hex
        this.projName = projNameTmp
        this.firewareVersion = firewareVersionTmp
        this.mcuCodeName = tempMcuCodeName
        // 按 subcontractSize 字节分包（十六进制字符数为两倍）
        val package_size = subcontractSize.times(2)
        // The whole content, trailing header block included, is split, and each chunk becomes one
        // distribution package.
        packges.clear()
        for(beginIndex in 0 until content.length step package_size) {
            val endIndex = min(beginIndex + package_size, content.length)
            val packge = content.substring(beginIndex, endIndex)
            packges.add(packge)
        }
        complete("$size", firewareVersionTmp, projNameTmp, firewareCRC32Hex)
    }

    /*
     * 01 : [发起] 获取握手指令
     */
    fun sharkHandWithComplete(callback: (code: Int, msg : String, data: Array<String>?) -> Unit) {
        // Clears the text fields from a previous update. size and KFirmwareStartOffsetAddress are
        // only replaced by the next parse.
        currentOp = 1
        // 重置固件基本信息
        firewareCRC32Hex = ""
        projName = ""
        firewareVersion = ""
        mcuCodeName = ""
        BluetoothSource.getInstance().write(data = getSharkHandInstruction(), useThread =  false, connectName = null, connectNameArr = null, delay = 0, notCheckAppNetResult = true) {
            callback(it.code, it.message, it.data)
        }
    }

    /*
     * 01 : [回调] 获取握手指令
     */
    fun sharkHandComplete(code: Int, msg: String, type: Int, data: String?) {
        sendMessage(code = code, msg = msg, type = type, mark = "sharkHand", data = data)
    }

    /*
     * 01 : 获取握手指令
     */
    fun getSharkHandInstruction(): String {
        val instruction = "00000400011e0401"
        val crc16 = CRCUtils.calculateCRC(instruction)
        return KFirmwareUpdateMark + crc16 + instruction
    }



    /*
     * 11 : 获取查询固件版本
     * fileType--固件类型(1:程序 2:参数)
     */
    fun getFirmwareVersion(type: Int, fileType: Int): String {
        var typeHex = ""
        // 协议版本与2.1版本对比
        typeHex =
        if (deviceSGPVer >= sofarSupportVer && fileType == 2) {
            "FF"
        }else {
            val typeTmp = ParseUtil.decimalToHexString(type)
            typeTmp.zeroPadding(length = 2)
        }
        val instruction = KFirmwareUpdateGetFirmwareVersion + "0100" + typeHex
        val crc16 = CRCUtils.calculateCRC(instruction)
        return KFirmwareUpdateMark + crc16 + instruction
    }



    /*
     * 发送数据通知
     */
    fun sendMessage(code: Int, msg: String, type: Int, mark: String, data: String?) {
        // Each step event carries code, msg, type and the joined data, which may be null. The mark
        // names the step: sharkHand, queryFirmware, startFirmwareDownload, distributeFirmware or
        // checkFirmware.
        val params: WritableMap = Arguments.createMap()
        params.putInt("code", code)
        params.putString("msg", msg)
        params.putInt("type", type)
        params.putString("mark", mark)
        params.putString("data", data)
        sendEvent(reactContext, "SFFirmwareUpdate", params)
    }

    /*
     * 发送进度通知
     */
    fun sendProgress(type: Int, progress: Int) {
        // Repeated percentages are dropped. With 300 packages, three consecutive indexes share
        // each value and only the first is emitted.
        if (currProgress == progress) {
            return
        }
        currProgress = progress
        val params: WritableMap = Arguments.createMap()
        params.putInt("type", type)
        params.putString("mark", "progress")
        params.putInt("progress", progress)
        // Progress events use the same event name but carry mark progress and no code or msg.
        sendEvent(reactContext, "SFFirmwareUpdate", params)
    }

/**
 * Maps device codes 1 to 12 to display names. Any other code gives an empty string.
 */
public fun getFirewareBelongNameWithCode(code: Int): String {
        var name = ""
    
        when (code) {
            1 -> name = "光伏ARM"
            2 -> name = "光伏DSPM"
            3 -> name = "光伏DSPS"
            4 -> name = "FUSE"
            5 -> name = "BMS"
            6 -> name = "PCU"
            7 -> name = "BDU"
            8 -> name = "WIFI"
            9 -> name = "蓝牙"
            10 -> name = "AFCI"
            11 -> name = "DCDC"
            12 -> name = "MPPT"
            else -> {}
        }
    
        return name
    }

}
