/*
 * Offers safety-rule register operations to the React Native side. These are block reads and
 * writes chosen from rulesOrder, get and set by key built on a block read, and whole-file read and
 * write driven by an index into rulesOrder. Each device operation is given to pauseLoop as a
 * callback object, so it runs while the regular polling loop is paused. Results return through
 * React Native Callbacks, with the code first and the message second, or through sendEvent events.
 * hexDataToRuleData turns each block's hex words into one numbered text line for the rule file.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.action

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.evsavo.monitor_app_bluetooth.protocol.four.pauseLoop
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil
import com.evsavo.monitor_app_bluetooth.utils.mapToBean
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.evsavo.monitor_app_bluetooth.utils.SaftyRuleUtlis

object SafetyRule4 {
    private const val TAG = "SafetyRule4"
    /**
     * 获取安规 寄存器范围
     */
    fun getSafetyRegionWithOffsetAddress(startInfoId: Int, callback: Callback) {
        //获取根据地址函数
        val safetyRule = rulesOrder.filter { it.bean.infoId == startInfoId }[0]
        val oBean = safetyRule.bean
        // startInfoId must exactly match the start of a rulesOrder block, because the filter above
        // takes element [0] and throws when nothing matches, before the loop is paused.
        pauseLoop(SafetyRegionWithOffsetAddressLambda(oBean, callback))
    }

    fun getSafetyValueByKey(startInfoId: Int, key: String, callback: Callback) {
        // The lambda acts as a Callback. args[0] is the code, args[1] the message and, on success,
        // args[2] the block's rows as an array of maps.
        getSafetyRegionWithOffsetAddress(startInfoId) { args ->
            if (args[0] == 0) {
                val data: ReadableArray = args[2] as WritableArray
                val list = arrayListOf<BaseInfoBean>()
                for (i in 0 until data.size()) {
                    val map = data.getMap(i)
                    list.add(mapToBean(map))
                }
                // A key that is not in the block, or a row whose value is null, gives "0" rather
                // than an error.
                var value = "0"
                val baseInfoBean =
                    if (list.isNotEmpty()) list.firstOrNull { it.key == key } else null
                if (baseInfoBean != null) {
                    value = baseInfoBean.value ?: "0"
                }
                callback.invoke(args[0], args[1], value)
            } else {
                callback.invoke(args[0], args[1])
            }
        }
    }

    fun setSafetyValueByKey(startInfoId: Int, keyMap: Map<String, Any>, callback: Callback) {
        getSafetyRegionWithOffsetAddress(startInfoId) { args ->
            if (args[0] == 0) {
                val data: ReadableArray = args[2] as WritableArray
                val list = arrayListOf<BaseInfoBean>()
                for (i in 0 until data.size()) {
                    val map = data.getMap(i)
                    list.add(mapToBean(map))
                }
                // Only rows whose key is in keyMap change, and others keep the value just read, so
                // the whole block is written back. For example, keyMap {"a": 5} sets row a to "5"
                // through toString.
                list.forEach {
                    if ((keyMap[it.key] != null)) {
                        it.value = keyMap[it.key].toString()
                    }
                }
                writeSafetyRegionWithList(list, callback)
            } else {
                callback.invoke(args[0], args[1])
            }
        }
    }

    /**
     * 写入函数  操作listj集合写入
     */
    private fun writeSafetyRegionWithList(infoList: List<BaseInfoBean>, callback: Callback) {
        pauseLoop(SafetyRuleWriteRegionListLambda(callback, infoList))
    }

    /**
     * 写入安规 范围
     */
    fun writeSafetyRegionWithData(array: ReadableArray, callback: Callback) {
        val infoList = arrayListOf<BaseInfoBean>()
        for (i in 0 until array.size()) {
            val map = array.getMap(i)
            val bean = mapToBean(map)
            infoList.add(bean)
        }

        // An empty input array only logs and returns, and the callback is never invoked.
        if (infoList.isNullOrEmpty()) {
            LogUtil.e(TAG, "writeSafetyRegionWithData: infoList isNullOrEmpty")
            return
        }
        writeSafetyRegionWithList(infoList, callback)
    }

    /**
     * 写入函数  操作手动指定寄存器写入数据
     */
    fun writeSafetyRegionWithData(dataList: List<String>, infoId: Int, callback: Callback) {

        // No rulesOrder lookup is made here: the caller picks the starting register directly.
        pauseLoop(SafetyRegionDataCallback(infoId, dataList, callback))
    }


    /**
     * 读取安规规则文件
     */
    fun readSafetyRule(reactContext: ReactApplicationContext) {
        // Both builders are filled by ReadSafetyRuleCallback.
        val payload = StringBuilder()
        val body = StringBuilder()
        pauseLoop(ReadSafetyRuleCallback(reactContext, payload, body))
    }

    // 读取设备安规文件
    internal fun readDeviceRules(
        reactContext: ReactApplicationContext,
        index: Int, fileCode: String, ver: String,
        payload: StringBuilder,
        body: StringBuilder,
        callback: (Int) -> Unit,
    ) {
        val count = rulesOrder.size
        // Once index reaches rulesOrder.size every block has been read and the callback gets 0.
        // Otherwise block index is read, and ReadDeviceRulesLambda carries the index, builders and
        // fileCode forward.
        if (index < count) {
            val oBean = rulesOrder[index].bean
            RWFile.read(
                fileCode = fileCode,
                offset = 2 * oBean.infoId!!,
                count = (oBean.registerCount!!) * 2,
                callback = ReadDeviceRulesLambda(
                    index,
                    body,
                    payload,
                    oBean,
                    ver,
                    reactContext,
                    fileCode,
                    callback
                )
            )
        } else {
            callback.invoke(0)
        }
    }

    //从16进制数据转换成安规数据
    internal fun hexDataToRuleData(
        index: Int,
        body: StringBuilder,
        payload: StringBuilder,
        dataList: kotlin.collections.List<String?>?,
        startInfoId: Int,
    ) {
        // Each block becomes one body line numbered from 1, so index 0 starts with "1:" followed
        // by comma-separated values.
        body.append(index + 1).append(":")
        // The inner index shadows the block index, so infoId is startInfoId plus the position in
        // dataList. Null entries are skipped and add nothing to either builder.
        dataList?.forEachIndexed { index, s ->
            if (s != null) {
                payload.append(s)
                val infoId = startInfoId + index
                // Only these register ids are decoded as signed 16-bit values and all others as
                // unsigned, so a negative number can appear only at these ids.
                val signed =
                    (infoId in 199..201) || (infoId == 261) || (infoId in 265..273) || (infoId in 385..394) || (infoId == 405)
                val value = if (signed) ParseUtil.hexStringToShort(s).toInt()
                else ParseUtil.hexStringToDecimal(s)
                body.append(value).append(',')
            }
        }
        if (dataList != null) {
            // Each line is padded to 64 entries. A block of 60 words gets four "65535," in body
            // and four "ffff" in payload. Null entries still count toward the size, and a list
            // longer than 64 gets no padding.
            for (i in 0 until 64 - dataList.size) {
                body.append("65535,")
                payload.append("ffff")
            }
        }
        body.append("\n")
    }

    /**
     * 获取安规json
     */
    fun getSaftyJsonForData(
        content: String,
        callback: (code: Int, msg: String, data: WritableMap) -> Unit,
    ) {
        val ruleData = SaftyRuleUtlis.getRuleData(content) ?: listOf()
        // The parsed content needs exactly one entry per rulesOrder block. Otherwise code 16 is
        // returned with an empty map and no IO work starts.
        if (ruleData.size != rulesOrder.size) {
            callback.invoke(16, "安规信息不正确", Arguments.createMap())
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            saftyJsonForData(callback, ruleData, content)
        }
    }

    /**
     * 批量写入文件系统
     */
    fun setSafetyAllData(config: ReadableMap, callback: Callback) {
        val header = StringBuilder()
        val body = StringBuilder()
        var headerArr: String? = null
        // The header string is captured into headerArr through also. When present, it becomes the
        // first body line and its parsed form seeds header.
        if (config.getString("header")?.also { headerArr = it } != null) {
            body.append(headerArr).append("\n")
            header.append(SaftyRuleUtlis.getHeader(headerArr!!))
        }
        GlobalScope.launch(Dispatchers.IO) {
            fillSafetyAllData(body, header, callback, config)
        }
    }

    fun writeRuleFile(reactContext: ReactApplicationContext, text: String) {
        val verificationCS = SaftyRuleUtlis.verificationCS(text)
        // The checksum result is sent to JS as SFCheckSatftyRuleFile in both branches: code 0 just
        // before the device write starts, or code 21 with no write.
        if (verificationCS) {
            val localCheckInfo = Arguments.createMap().apply {
                putInt("code", 0)
                putString("msg", "本地校验通过")
            }
            sendEvent(reactContext, "SFCheckSatftyRuleFile", localCheckInfo)
            val header = SaftyRuleUtlis.getHeader(text)
            // The parsed header is encoded by ModBusProtocol with the arguments 42000 and 2. The
            // result goes to WriteRuleFileLoop together with the full text.
            val code = ModBusProtocol().getCode(42000, 2, header!!)
            pauseLoop(WriteRuleFileLoop(code, reactContext, text))
        } else {
            val localCheckInfo = Arguments.createMap().apply {
                putInt("code", 21)
                putString("msg", "安规文件校验错误")
            }
            sendEvent(reactContext, "SFCheckSatftyRuleFile", localCheckInfo)
        }
    }

    // 写入设备安规文件
    internal fun writeRules(
        reactContext: ReactApplicationContext,
        fileCode: String, splitRegisterAddrList: ArrayList<String>?,
        index: Int, callback: (Int) -> Unit,
    ) {
        // A null or empty list gives count 0, so the callback gets 0 at once with nothing written.
        val count = splitRegisterAddrList?.let {
            if (it.isNotEmpty()) it.size else 0
        } ?: 0
        if (index < count) {
            // The list position also picks the rulesOrder block, so entry i must belong to block
            // i. Each entry is cut to four hex characters per register, so 8 registers take the
            // first 32 characters, and substring throws if the entry is shorter.
            val oBean = rulesOrder[index].bean
            RWFile.write(
                fileCode = fileCode,
                offset = 2 * oBean.infoId!!,
                data = splitRegisterAddrList!![index].substring(
                    0,
                    4 * oBean.registerCount!!
                ),
                callback = WriteRulesCallback(
                    reactContext,
                    fileCode,
                    splitRegisterAddrList,
                    index,
                    callback
                )
            )
        } else {
            callback.invoke(0)
        }
    }
}
