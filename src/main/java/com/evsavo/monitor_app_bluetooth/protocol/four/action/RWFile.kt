/*
 * Builds hex-string request frames for the device's file and info commands, sends them through
 * BluetoothSource with Protocol.FOUR, and hands the decoded replies back to React Native
 * callbacks. Each frame is the device address, a function code, fixed and padded fields, and a CRC
 * appended last over everything before it. File reads take two steps: getFileInfo turns a file
 * name into a file code and length, then read fetches one slice, and readFileAllData repeats read
 * in chunks up to the end of the file. The public entry points that take a Callback wrap their
 * work in pauseLoop and call resumeLoop on every branch once the reply is handled; readFile,
 * getFileInfo, read and write leave that to their callers.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.enums.FileType
import com.evsavo.monitor_app_bluetooth.protocol.four.pauseLoop
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.four.util.DataFormatUtil
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.DataType
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.OrderType
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object RWFile {
    private val TAG = "RWFile"

    // Start offset of each recorder number inside the recorder file, per type
    val recorderNumInfoList = arrayOf(
        RecorderNumInfo("M", 0, 0),
        RecorderNumInfo("M", 1, 1200),
        RecorderNumInfo("M", 2, 2400),
        RecorderNumInfo("M", 3, 3600),
        RecorderNumInfo("M", 4, 4800),
        RecorderNumInfo("M", 5, 6000),
        RecorderNumInfo("M", 6, 7200),
        RecorderNumInfo("M", 7, 8400),
        RecorderNumInfo("M", 8, 9600),
        RecorderNumInfo("M", 9, 9800),
        RecorderNumInfo("M", 10, 10000),
        RecorderNumInfo("M", 11, 10200),
        RecorderNumInfo("S", 0, 0),
        RecorderNumInfo("S", 1, 1200),
        RecorderNumInfo("S", 2, 2400),
        RecorderNumInfo("S", 3, 2600),
        RecorderNumInfo("S", 4, 2800),
        RecorderNumInfo("S", 5, 3000),
        RecorderNumInfo("S", 6, 3200),
        RecorderNumInfo("S", 7, 3240),
        RecorderNumInfo("S", 8, 3280),
        RecorderNumInfo("S", 9, 3320)
    )


    /**
     * 读取设备序列号
     */
    fun readDeviceCode(callback: Callback) {
        // resumeLoop is called only inside the final result lambda, so polling stays paused across
        // every object request in the chain.
        pauseLoop {
            // The device sends back the id of the next info object in the first data element.
            // Reading continues object by object until that id is "00" (or a reply has no data),
            // and each reply's entries are added to the same infoList.
            readDeviceInfo("87", arrayListOf()) { code, msg, infoList ->
                val writableArray = Arguments.makeNativeArray(infoList)
                // On failure the array still holds the entries that earlier objects returned.
                callback.invoke(code, msg, writableArray)
                resumeLoop()
            }
        }
    }

    /**
     * Reads one info object and recurses with the next id from the reply. The same infoList is
     * passed down, so the final result carries every entry, and result is called once at the end
     * of each chain.
     */
    private fun readDeviceInfo(
            objectId: String,
            infoList: ArrayList<WritableMap>,
            result: (Int, String, ArrayList<WritableMap>) -> Unit
    ) {
        val sb = StringBuilder()
        sb.apply {
            append(ModBusProtocol.deviceAddress)
            append(ModBusProtocol.funDeviceCode)
            append("0E")
            append("04")
            append(objectId)
            // The CRC is computed from the builder's contents at this point, so it covers exactly
            // the fields appended above and must stay the last append.
            append(CRCUtils.calculateCRC(toString()))
        }
        BluetoothSource.instance.write(sb.toString(), protocol = Protocol.FOUR) {
            if (it.isSuccess()) {
                val objectNow = if (it.data == null) {
                    null
                } else {
                    it.data!![0]
                }
                // formatDeviceInfo gets the whole reply, including when data is null, and its
                // entries are added before the code decides whether to continue.
                val list = DataFormatUtil.formatDeviceInfo(it)
                infoList.addAll(list)
                if (objectNow == null || objectNow == "00") {
                    result(0, "成功", infoList)
                } else
                    readDeviceInfo(objectNow, infoList) { code, msg, list ->
                        result(code, msg, list)
                    }
            } else {
                // A failed request ends the chain with the device's code and message but still
                // returns the entries gathered so far.
                result(it.code, it.message, infoList)
            }
        }
    }

    /**
     * Reads the file recorder_<indexName> from the start offset of the matching
     * recorderNumInfoList entry through to the end of the file, in chunks of 200.
     */
    fun readRecorderInfo(indexName: String, num: Int, callback: Callback) {
        var offset: Int? = null

        for (item in recorderNumInfoList) {
            // Matching uses contains on the type, so the first entry whose letter appears in
            // indexName and whose num equals num wins; an indexName containing both M and S
            // matches the M entries first.
            if (indexName.contains(item.type) && num == item.num) {
                offset = item.offset
                break
            }
        }

        pauseLoop {
            getFileInfo(ModBusProtocol.funReadFile, "recorder_$indexName") { code, msg, fileCode, fileLength ->
                if (code == 0) {
                    val data = arrayListOf<String>()
                    val dataSize = 200
                    val offsetDefault = 0
                    // With no match, reading starts at 0; for example an indexName containing S
                    // with num 3 gives offset 2600.
                    val offsetReal = offset ?: offsetDefault
                    // Example: fileLength 3000, offset 2600 and chunk 200 read at 2600 and then at
                    // 2800, 200 each, after which nothing remains and the result is success.
                    readFileAllData(fileCode, fileLength, dataSize, data, offsetReal) { code, msg, data ->
                        if (code == 0) {
                            val array = DataFormatUtil.formatRecorderData(data)
                            callback.invoke(code, msg, array)
                        } else {
                            callback.invoke(code, msg)
                        }
                        resumeLoop()
                    }
                } else {
                    // Covers every getFileInfo failure, including code 20 for an empty or missing
                    // file.
                    callback.invoke(code, msg)
                    resumeLoop()
                }
            }
        }
    }

    /**
     * Follows the same flow as readRecorderInfo on the file recorder_index, from offset 0 in
     * chunks of 160.
     */
    fun readRecorderIndex(callback: Callback) {
        pauseLoop {
            getFileInfo(ModBusProtocol.funReadFile, "recorder_index") { code, msg, fileCode, fileLength ->
                if (code == 0) {
                    val data = arrayListOf<String>()
                    val dataSize = 160
                    val offset = 0
                    readFileAllData(fileCode, fileLength, dataSize, data, offset) { code, msg, data ->
                        if (code == 0) {
                            val array = DataFormatUtil.formatRecorderIndex(data)
                            callback.invoke(code, msg, array)
                        } else {
                            callback.invoke(code, msg)
                        }
                        resumeLoop()
                    }
                } else {
                    callback.invoke(code, msg)
                    resumeLoop()
                }
            }
        }
    }

    /**
     * Recursively reads from offset to fileLength, each count being the smaller of the remaining
     * length and dataSize, and appends each reply's data to the shared data list; it ends with
     * success once nothing remains.
     */
    private fun readFileAllData(
            fileCode: String,
            fileLength: Long,
            dataSize: Int,
            data: ArrayList<String>,
            offset: Int,
            result: (Int, String, ArrayList<String>) -> Unit
    ) {
        val length = fileLength - offset
        if (length > 0) {
            // Example: fileLength 450, offset 400 and dataSize 160 leave a length of 50, so count
            // is 50.
            val count = if (length > dataSize) dataSize.toLong() else length
            read(fileCode, offset, count.toInt()) {
                if (it.isSuccess()) {
                    if (it.data != null) {
                        // A successful reply with null data adds nothing but still advances the
                        // offset by count.
                        data.addAll(it.data!!)
                    }
                    readFileAllData(fileCode, fileLength, dataSize, data, offset + count.toInt(), result)
                } else {
                    // A failed chunk discards what was already read and returns an empty list with
                    // the device's code.
                    result(it.code, it.message, arrayListOf())
                }
            }
        } else {
            result(0, "成功", data)
        }
    }

    fun readHistoryEvent(fileName: String, page: Int, callback: Callback) {
        pauseLoop {
            // Page numbers start at 1: page 1 reads 10 units from offset 0, page 3 reads them from
            // offset 20.
            readFile(fileName, 10, (page - 1) * 10) {
                if (it.isSuccess(callback)) {
                    // Formatting runs in a GlobalScope coroutine on the IO dispatcher and the
                    // callback is invoked from there; resumeLoop below is called right after the
                    // launch, not after formatting finishes.
                    GlobalScope.launch(Dispatchers.IO) {
                        val array = DataFormatUtil.formatHistoryEventData(it, "four_mainFault")
                        callback.invoke(it.code, it.message, array)
                    }
                }
                // Runs whether or not isSuccess passed.
                resumeLoop()
            }
        }
    }

    fun readIvScan(page: Int, callback: Callback) {
        pauseLoop {
            // Pages are 60 units wide, so page 2 starts at offset 60.
            readFile(FileType.ivscan.name, 60, (page - 1) * 60) {
                if (it.isSuccess(callback)) {
                    val data = BaseSetting().getIVScanData(page, 30, it, DataType.NO_MASK)
                    callback.invoke(it.code, it.message, data)
                }
                resumeLoop()
            }
        }
    }

    /**
     * Reads up to count units of fileName from offset, trimmed to the end of the file, with an
     * order type chosen from the file name.
     */
    fun readFile(fileName: String, count: Int, offset: Int, result: (ResultBean) -> Unit) {
        getFileInfo(ModBusProtocol.funReadFile, fileName) { code, msg, fileCode, fileLength ->
            if (code == 0) {
                var type = OrderType.NORMAL
                // Only the event and ivscan files get their own order types; every other name uses
                // NORMAL.
                if (fileName == FileType.event.name) {
                    type = OrderType.FOUR_READ_EVENT
                } else if (fileName == FileType.ivscan.name) {
                    type = OrderType.FOUR_IV_SCAN
                }
                val length = fileLength - offset
                if (length > 0) {
                    // Example: fileLength 25, offset 20 and count 10 leave a length of 5, so 5
                    // units are read.
                    val countReal = if (length > count) count.toLong() else length
                    read(fileCode, offset, countReal.toInt(), type, result)
                } else {
                    // An offset at or past the end answers success with an empty data array, and
                    // no read is sent.
                    result(ResultBean(0, data = arrayOf<String>()))
                }
            } else {
                // Passes getFileInfo's code and message through, either 19 or 20.
                result(ResultBean(code, msg))
            }
        }
    }

    /**
     * Frame fields follow in this order: year padded to four hex characters, then month, day,
     * timeChoise and typeChoise padded to two each.
     */
    fun readHistoryEnergy(year: Int, month: Int, day: Int, timeChoise: Int, typeChoise: Int, callback: Callback) {
        val sb = StringBuilder()
        sb.apply {
            append(ModBusProtocol.deviceAddress)
            append(ModBusProtocol.funReadEnergy)
            append(ParseUtil.decimalToHexString(year).zeroPadding(4))
            append(ParseUtil.decimalToHexString(month).zeroPadding(2))
            append(ParseUtil.decimalToHexString(day).zeroPadding(2))
            append(ParseUtil.decimalToHexString(timeChoise).zeroPadding(2))
            append(ParseUtil.decimalToHexString(typeChoise).zeroPadding(2))
            append(CRCUtils.calculateCRC(toString()))
        }
        // The frame is built before pauseLoop, so only the send and the reply handling happen
        // while polling is paused.
        pauseLoop {
            BluetoothSource.instance.write(sb.toString(), protocol = Protocol.FOUR) {
                if (it.isSuccess(callback)) {
                    val resultMap = BaseSetting().getHistoryEnergyStatisticsInfo(it.data, true)
                    callback.invoke(it.code, it.message, resultMap)
                }
                resumeLoop()
            }
        }
    }

    /**
     * Resolves fileName into a file code and length. The callback gets code 0 when the length is
     * positive, 20 when it is zero, and 19 with an empty code and length 0 when the device answers
     * with a nonzero code.
     */
    fun getFileInfo(funCode: String, fileName: String, callback: (Int, String, String, Long) -> Unit) {
        val sb = StringBuilder()
        sb.apply {
            append(ModBusProtocol.deviceAddress)
            append(funCode)
            append("01")
            val nameLength = fileName.length
            val lengthHexString = ParseUtil.decimalToHexString(nameLength)
            // The name length field is padded to two characters, and the name follows it as hex
            // from ASCIIToHex.
            append(lengthHexString.zeroPadding(2))
            val nameHex = ParseUtil.ASCIIToHex(fileName)
            append(nameHex)
            append(CRCUtils.calculateCRC(toString()))
        }
        BluetoothSource.instance.write(sb.toString(), protocol = Protocol.FOUR) {
            if (it.code == 0) {
                // Expects at least four data elements whenever the code is 0.
                val data = it.data!!
                val fileCodeHigh = data[0]
                val fileCodeLow = data[1]
                val fileLengthLow = data[2]
                val fileLengthHigh = data[3]
                // The file code is the two elements joined as strings, high then low, and read and
                // write send it back verbatim.
                val fileCode = fileCodeHigh + fileCodeLow
                // File length comes low word first
                val fileLengthStr = fileLengthHigh + fileLengthLow
                // Example: data[2] "1234" and data[3] "0000" join to "00001234" before parsing.
                val fileLength = ParseUtil.hexStringToLong(fileLengthStr).toLong()
                if (fileLength > 0) {
                    callback.invoke(0, "成功", fileCode, fileLength)
                } else {
                    callback.invoke(20, "该文件无数据或该文件不存在", fileCode, fileLength)
                }
            } else {
                callback.invoke(19, "文件操作失败", "", 0L)
            }
        }
    }

    /**
     * Writes the hex data into file fileCode at offset; the callback only forwards the reply's
     * code and message.
     */
    fun write(fileCode: String, offset: Int, data: String, callback: (Int, String) -> Unit) {
        val sb = StringBuilder()
        sb.apply {
            append(ModBusProtocol.deviceAddress)
            append(ModBusProtocol.funWriteFile)
            append("02")
            append(fileCode)
            append(ParseUtil.decimalToHexString(offset).zeroPadding(4))
            // The length field is half the character count of data, so an 8-character data string
            // gives 4.
            append(ParseUtil.decimalToHexString(data.length / 2).zeroPadding(4))
            append(data)
            append(CRCUtils.calculateCRC(toString()))
        }
        BluetoothSource.instance.write(sb.toString(), protocol = Protocol.FOUR) {
            callback.invoke(it.code, it.message)
        }
    }

    /**
     * Sends a single read of count units from offset, with offset and count each padded to four
     * characters.
     */
    fun read(fileCode: String, offset: Int, count: Int, orderType: OrderType = OrderType.NORMAL, callback: (ResultBean) -> Unit) {
        val sb = StringBuilder()
        sb.apply {
            append(ModBusProtocol.deviceAddress)
            append(ModBusProtocol.funReadFile)
            append("02")
            append(fileCode)
            val firstOffsetStr = ParseUtil.decimalToHexString(offset).zeroPadding(4)
            append(firstOffsetStr)
            val countStr = ParseUtil.decimalToHexString(count).zeroPadding(4)
            append(countStr)
            append(CRCUtils.calculateCRC(toString()))
        }
        // orderType is passed to BluetoothSource along with the frame; readFile chooses it from
        // the file name.
        BluetoothSource.instance.write(sb.toString(), protocol = Protocol.FOUR, orderType = orderType) {
            // The callback runs on the main thread; the callers that read safety regions store
            // the data themselves, at the region's infoId.
            GlobalScope.launch(Dispatchers.Main) {
                // readFileAllData sends its next chunk only from inside this callback, so the
                // requests in a chain go out one after another, never in parallel.
                callback.invoke(it)
            }
        }
    }
}
