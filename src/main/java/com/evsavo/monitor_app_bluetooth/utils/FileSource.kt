package com.evsavo.monitor_app_bluetooth.utils

import com.evsavo.monitor_app_bluetooth.protocol.three.RegisterAddress
import com.evsavo.monitor_app_bluetooth.protocol.three.bean.ResultBean
import kotlin.LazyThreadSafetyMode

class FileSource {

    private val TAG = "FileSource"

    companion object {
        val instance: FileSource by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FileSource() }
    }


    /**
     * Cached register values of the safety rule block, kept between calls.
     */
    private var array: Array<String>? = null

    fun write(
        address: String,
        count: Int,
        content: String,
        callBack: ((ResultBean) -> Unit)? = null
    ) {
        // A write to the block's first register drops the cache so the content is parsed again;
        // writes to later addresses reuse that array.
        if (address == RegisterAddress.Safty_Rule) {
            array = null
        }
        if (array == null) {
            // Joins the nine rule parts and splits the result into 4-character register values
            array = SaftyRuleUtlis.getRuleContent(content).orEmpty()
                .takeIf { it.size == 9 }
                ?.reduce { acc, s -> acc + s }
                ?.let {
                    (it.indices step 4).map { index -> it.substring(index, index + 4) }
                        .toTypedArray()
                }
        }
        // Content that is not a rule file of nine rule lines answers code 21, as the G4 rule check does.
        val array = array
        if (array == null) {
            callBack?.invoke(ResultBean(21, "安规文件校验错误"))
            return
        }
        val bean = ResultBean()
        bean.code = 0
        bean.message = "成功"
        val requested =
            ParseUtil.hexStringToDecimal(address)
        val blockStart =
            ParseUtil.hexStringToDecimal(RegisterAddress.Safty_Rule)
        // Offset of the requested register relative to the start of the safety rule block
        val offset = requested - blockStart
        // If the block starts at hex 10, address hex 12 with count 3 returns entries 2, 3 and 4.
        bean.data = array.sliceArray(offset until offset + count)
        callBack?.invoke(bean)

    }

}
