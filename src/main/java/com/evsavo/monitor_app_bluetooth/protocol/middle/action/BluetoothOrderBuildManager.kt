package com.evsavo.monitor_app_bluetooth.protocol.middle.action

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.db.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.four.util.ParseData
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.protocol.pauseAndResume
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager as FourDbManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reads and writes lists of register rows on the device of the current protocol, the polling
 * loop paused meanwhile: contiguous rows go in one frame (at most 112 registers), values written
 * are stored as the loop stores what it polls.
 */
object BluetoothOrderBuildManager {

    private const val MAX_REGISTERS = 112

    private fun protocol() = DeviceInfo.getInstance().currProtocol

    /** Rows of consecutive addresses, split where a gap is or a frame would grow too long. */
    private fun blocks(list: List<BaseInfoBean>): List<List<BaseInfoBean>> {
        val blocks = arrayListOf<ArrayList<BaseInfoBean>>()
        list.filter { it.startAddress != null }.sortedBy { it.startAddress }.forEach { bean ->
            val last = blocks.lastOrNull()
            if (last != null && last.last().startAddress!! + 1 == bean.startAddress && last.size < MAX_REGISTERS) {
                last.add(bean)
            } else {
                blocks.add(arrayListOf(bean))
            }
        }
        return blocks
    }

    private suspend fun send(frame: String) = suspendCoroutine<ResultBean> { c ->
        BluetoothSource.getInstance().write(frame, protocol = protocol()) { c.resume(it) }
    }

    /** Reads every row from the device, block by block; the first failure ends it. */
    private suspend fun readRows(rows: List<BaseInfoBean>): CallbackBean {
        var result = CallbackBean()
        pauseAndResume {
            for (block in blocks(rows)) {
                val answer = send(ModBusProtocol().getCode(block[0].startAddress!!, block.size))
                if (!answer.isSuccess()) {
                    result = CallbackBean(answer.code, answer.message)
                    break
                }
                block.forEachIndexed { i, bean -> bean.value = answer.data?.getOrNull(i) }
                block[0].tableName?.let { DbManager.updateValue(block[0].startAddress!!, it, answer.data) }
            }
        }
        if (result.code == 0) result.data = ParseData.formatData(rows).toArrayList()
        return result
    }

    /** Reads the rows of these keys from the device: data is what ParseData.formatData makes of them (a fault word's events). */
    fun readByKeyList(keys: List<String>, callback: (CallbackBean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            callback(readRows(FourDbManager.loadDataByKeys(keys)))
        }
    }

    /** Reads these addresses (decimal text); an address with no row is read as a plain U16. */
    fun readByAddressList(addresses: List<String>, callback: (CallbackBean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val stored = DbManager.loadDataByStartAddressList(addresses, protocol())
            val rows = addresses.mapNotNull { it.toIntOrNull() }.map { address ->
                stored.firstOrNull { it.startAddress == address } ?: BaseInfoBean().apply {
                    startAddress = address
                    dataType = "U16"
                    parsingType = 0
                }
            }
            callback(readRows(rows))
        }
    }

    /** Writes the display values of the rows (turned to register hex first). */
    fun writeForBeanList(list: List<BaseInfoBean>, callback: (CallbackBean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            callback(write(ParseData.unFormatDataList(list)))
        }
    }

    /** Writes rows whose values are register hex already; a row's value may span several registers. */
    fun writeForBeanListNoFormat(list: List<BaseInfoBean>, callback: (CallbackBean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            callback(write(list))
        }
    }

    private suspend fun write(list: List<BaseInfoBean>): CallbackBean {
        var result = CallbackBean()
        pauseAndResume {
            for (block in blocks(list)) {
                val data = block.joinToString("") { it.value ?: "" }
                val answer = send(ModBusProtocol().getCode(block[0].startAddress!!, data.length / 4, data))
                if (!answer.isSuccess()) {
                    result = CallbackBean(answer.code, answer.message)
                    break
                }
                block[0].tableName?.let { table ->
                    DbManager.updateValue(block[0].startAddress!!, table, data.chunked(4).toTypedArray())
                }
            }
        }
        return result
    }
}
