package com.evsavo.monitor_app_bluetooth.protocol.action.four

import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.CRCUtils
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.zeroPadding

/**
 * The G4 device-information and file-information requests of the polling loop and of the
 * protocol detection: the frames of protocol.four.action.RWFile, with plain results.
 */
object RWFile {

    /**
     * Reads the device identification from objectId on, object by object until the device gives
     * "00" as the next object; each object's text ("1=x;2=y") is added to infoList as a map of id
     * to value.
     */
    fun readDeviceInfo(
        objectId: String,
        infoList: ArrayList<Map<String, Any>>,
        result: (Int, String, ArrayList<Map<String, Any>>) -> Unit
    ) {
        val frame = ModBusProtocol.deviceAddress + ModBusProtocol.funDeviceCode + "0E" + "04" + objectId
        BluetoothSource.instance.write(frame + CRCUtils.calculateCRC(frame), protocol = Protocol.FOUR) {
            val data = it.data
            if (!it.isSuccess() || data.isNullOrEmpty()) {
                result(it.code, it.message, infoList)
                return@write
            }
            data.drop(1).forEach { hex ->
                infoList.add(ParseUtil.hexToASCII(hex).split(";").filter { pair -> "=" in pair }
                    .associate { pair -> pair.substringBefore("=") to pair.substringAfter("=") })
            }
            if (data[0] == "00") {
                result(0, "成功", infoList)
            } else {
                readDeviceInfo(data[0], infoList, result)
            }
        }
    }

    /**
     * Asks for the code and length of the file fileName: callback(success, file code, length
     * as hex, length).
     */
    fun getFileInfo(funCode: String, fileName: String, callback: (Boolean, String, String, Long) -> Unit) {
        val frame = ModBusProtocol.deviceAddress + funCode + "01" +
                ParseUtil.decimalToHexString(fileName.length).zeroPadding(2) + ParseUtil.ASCIIToHex(fileName)
        BluetoothSource.instance.write(frame + CRCUtils.calculateCRC(frame), protocol = Protocol.FOUR) {
            val data = it.data
            if (it.isSuccess() && data != null && data.size >= 4) {
                // File code in the first two words, length low word first.
                val length = data[3] + data[2]
                callback(true, data[0] + data[1], length, ParseUtil.hexStringToLong(length).toLong())
            } else {
                callback(false, "", "", 0L)
            }
        }
    }
}
