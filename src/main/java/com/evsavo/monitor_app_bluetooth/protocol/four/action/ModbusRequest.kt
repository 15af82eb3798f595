/*
 * Sends register writes to the device over Bluetooth as Modbus commands and serves field values
 * from the local database to the React Native layer through callbacks. A write pauses the polling
 * loop, sends one command per packet of consecutive addresses and copies each accepted packet into
 * the database in 4-character chunks. It then resumes the loop and reports the result. Reads run
 * on the IO dispatcher and return formatted arrays; keys with no stored row are padded with a
 * hasContain "0" entry, which parseReadableArray later skips when such an array is written back.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.evsavo.monitor_app_bluetooth.enums.JsonFile
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.protocol.four.pauseLoop
import com.evsavo.monitor_app_bluetooth.protocol.four.resumeLoop
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.LocalJsonUtils
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.Protocol
import com.evsavo.monitor_app_bluetooth.utils.containsKey
import com.evsavo.monitor_app_bluetooth.utils.mapToBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ModbusRequest {

    private const val TAG = "ModbusRequest"


    /*
     * 写寄存器，完成后更新本地数据
     * */
    fun writeInfo(address: Int, count: Int, params: String, callBack: (ResultBean) -> Unit) {
        // The command is built and sent inside the pauseLoop block, and the loop stays paused
        // until one of the two resumeLoop calls below runs.
        pauseLoop {
            val protocol = ModBusProtocol()
            val command = protocol.getCode(address, count, params)
            BluetoothSource.getInstance()
                .write(
                    command,
                    false,
                    Protocol.FOUR,
                ) { result ->
                    // Once the device took the write, the local values are updated before the loop
                    // resumes and before the caller is told; a failed write leaves them as they are.
                    if (!result.isSuccess()) {
                        resumeLoop()
                        callBack(result)
                        return@write
                    }
                    updateDbData(address, params) {
                        resumeLoop()
                        callBack(result)
                    }


                }
        }
    }

    /*
    * 写完之后按每4个字符一组更新数据库中的参数
    * */
    private fun updateDbData(address: Int, params: String, finish: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            // Only rows whose start address equals address are loaded; dataList[0] must exist,
            // since its table name decides where the new values go.
            val dataList = DbManager.loadDataByStartAddress(address, address)
            // Each register takes 4 characters, so "00010002" gives two slots, and the loop below
            // fills them with "0001" and "0002".
            val values = arrayOfNulls<String>(params.length / 4)
            val chars = params.toCharArray()
            for (i in 0 until params.length step 4) {
                values[i / 4] = String(chars, i, 4)
            }
            DbManager.updateValue(address, dataList[0].tableName!!, values)
            // finish is posted to the main thread, so the callers' resumeLoop and callback run
            // there.
            launch(Dispatchers.Main) { finish() }
        }
    }

    /*
     * 写字段信息
     * */
    fun writeForBeanList(infoList: List<BaseInfoBean>, callback: Callback) {

        pauseLoop {

            // A single bean with addressType "R" rejects the whole list before anything is sent,
            // and the caller gets code 22.
            val errList = infoList.filter { it.addressType == "R" }
            if(errList.isNotEmpty()){
                resumeLoop()
                callback.invoke(22, "该机型功能存在缺失")
                return@pauseLoop
            }

            GlobalScope.launch(Dispatchers.IO) {

                val registerList = ParseData.unFormatDataList(infoList = infoList)

                // Register-level entries are grouped into packets here, so each packet becomes one
                // Bluetooth command.
                val newList = getOrderList(registerList)

                write(newList, 0) { result ->
                    if (result.isSuccess(callback))
                    //                        这里会把data一起传过来，不需要的可以不传
                        callback.invoke(result.code, result.message, result.dataArray)
                    // The loop resumes after the callback whatever the result, and the callback
                    // only fires when isSuccess(callback) is true.
                    resumeLoop()
                }

            }
        }
    }

    /*
    * 写字段信息
    * */
    fun writeByReadableArray(array: ReadableArray, callback: Callback) {
        val resultData = parseReadableArray(array)
        writeForBeanList(resultData, callback)
    }


    /*
    * 写字段信息，并使用新值替换旧值
    * */
    fun writeByReadableArrayReplaceData(
        array: ReadableArray,
        replaceMap: Map<String, Any>,
        callback: Callback
    ) {
        val infoBeanList = parseReadableArray(array)
        infoBeanList.forEach { bean ->
            val newValue = replaceMap[bean.key] ?: return@forEach
            bean.value = newValue.toString()
        }
        writeForBeanList(infoBeanList, callback)

    }

    private fun parseReadableArray(array: ReadableArray?): MutableList<BaseInfoBean> {
        val resultList = mutableListOf<BaseInfoBean>()
        if (array != null) {
            for (index in 0 until array.size()) {
                val map = array.getMap(index)
                // Entries marked hasContain "0", such as the padding added by readByKeyList, are
                // left out so they are never written.
                if (map.hasKey("hasContain")) {
                    val hasContainValue = map.getString("hasContain")
                    if(hasContainValue == "0"){
                        continue
                    }
                }
                resultList.add(mapToBean(map))
            }
        }
        return resultList
    }

    fun writeByMap(map: Map<String, Any>, callback: Callback) {
        GlobalScope.launch(Dispatchers.IO) {
            // Only keys that have a database row are written; other keys in map are dropped.
            val dataList = DbManager.loadDataByKeys(map.keys.toList())
            dataList.forEach {
                val value = map[it.key]
                it.value = value?.toString()
            }
            launch(Dispatchers.Main) {
                writeForBeanList(dataList, callback)
            }

        }
    }

    /*
    * 按顺序写数据
    * */
    private fun write(
        orderList: List<List<BaseInfoBean>>,
        index: Int,
        result: (ResultBean) -> Unit
    ) {
        // Each packet is sent only after the previous one was written and mirrored to the
        // database, so packets go out strictly in order. The first failure stops the chain and is
        // reported, and passing the last index reports ResultBean(0).
        if (index < orderList.size) {
            val packet = orderList[index]
            val params = StringBuilder()
            packet.forEach {
                params.append(it.value)
            }

            val protocol = ModBusProtocol()
            // The first bean's address is used as the start and the bean count as the register
            // count. For example, beans at 40 and 41 holding "0001" and "0002" become one command
            // with address 40, count 2 and params "00010002".
            val command = protocol.getCode(packet[0].startAddress!!, packet.size, params.toString())
                BluetoothSource.getInstance()
                    .write(
                        command,
                        false,
                        Protocol.FOUR,
                    ) { resultItem ->
                        if (resultItem.isSuccess()) {
                            updateDbData(
                                packet[0].startAddress!!,
                                params.toString()
                            ) { write(orderList, index + 1, result) }
                        } else {
                            result(resultItem)
                        }
                    }
        } else
            result.invoke(ResultBean(0))
    }

    /*
    * 对需要写的数据进行分包，条件：起始地址连续，包长度不能超过设备协议范围
    * */
    private fun getOrderList(dataList: List<BaseInfoBean>): MutableList<List<BaseInfoBean>> {
        val resultList = ArrayList<ArrayList<BaseInfoBean>>()
        var list = ArrayList<BaseInfoBean>()
        dataList.forEachIndexed { index, bean ->
            if (index > 0) {
                val nextAddress = dataList[index - 1].startAddress!! + 1
                // A new packet starts when the address is not one past the previous one or the
                // current packet already holds 112 beans. For example, addresses 10, 11 and 13
                // give [[10, 11], [13]].
                if (nextAddress != dataList[index].startAddress || list.size >= 112) {
                    list = ArrayList()
                    resultList.add(list)
                }
            } else {
                // The first packet is added empty and then filled through the shared reference, so
                // the result holds no empty packet unless dataList is empty.
                resultList.add(list)
            }
            list.add(bean)
        }
        @Suppress("UNCHECKED_CAST")
        return resultList as MutableList<List<BaseInfoBean>>
    }


    /*
    * 使用Json解析文本读取数据
    * */
    fun readByJsonFile(context: Context, jsonFile: JsonFile, callback: Callback) {
        val keys = LocalJsonUtils.getInstance().getKeyList(context, jsonFile).toMutableList()
        GlobalScope.launch(Dispatchers.IO) {
            val newFieldKeyList =
                DbManager.getNewFieldList(jsonFile.fileId).map { bean ->
                    bean.key
                }
            LogUtil.i(TAG, "readByJsonFile newFieldKeyList=$newFieldKeyList")
            // New field keys from the database are appended after the JSON keys, so a key found in
            // both sources is requested twice.
            keys.addAll(newFieldKeyList)
            readByKeyList(keys, callback)
        }
    }

    /**
     * 按key读取寄存器数据，缺失的key以hasContain=0补充
     */
    fun readByKeyList(keyList: List<String>, callback: Callback) {
        GlobalScope.launch(Dispatchers.IO) {
            val dataList = DbManager.loadDataByKeys(keyList = keyList)
            val array = ParseData.formatData(dataList)
            keyList.forEach {
                // Keys with no loaded row are padded after the formatted rows, with enable 0 and
                // an empty value.
                if(!dataList.containsKey(it)){
                    val data = Arguments.createMap()
                    data.putString("key",it)
                    data.putInt("enable",0)
                    data.putString("value","")
                    data.putString("hasContain","0")
                    // When formatData returns null, no padding is added and the callback receives
                    // null.
                    array?.pushMap(data)
                }
            }
            launch(Dispatchers.Main) {
                callback.invoke(0, "成功", array)
            }
        }
    }

    /*
    * 根据协议开始地址和结束地址 读取字段参数
    * */
    fun readByAddress(startAddress: Int, endAddress: Int, tableName: String, callback: Callback) {
        GlobalScope.launch(Dispatchers.IO) {
            val dataList =
                DbManager.loadDataByStartAddress(startAddress, endAddress, tableName = tableName)
            val array = ParseData.formatData(dataList)
            // Unlike readByKeyList, the callback here runs on the IO thread instead of the main
            // thread.
            callback.invoke(0, "成功", array)
        }
    }

}
