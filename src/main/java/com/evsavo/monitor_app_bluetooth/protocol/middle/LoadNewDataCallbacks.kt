/*
 * Chains two Bluetooth steps for loading data. LoadNewDataReadCallback waits for a prior result
 * and, if its code is 0, writes the command built by ModBusProtocol.getCode for the start address.
 * LoadNewDataStoreCallback then saves the returned data to the database on an IO coroutine. The
 * caller's callback gets either the first non-zero code with its message, or a default
 * CallbackBean after saving.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.db.bean.FunctionAboutBean
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.BluetoothSource
import com.evsavo.monitor_app_bluetooth.utils.ModBusProtocol
import com.evsavo.monitor_app_bluetooth.utils.ParseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 回调
 */
private class LoadNewDataReadCallback(
    private val callback: (callbackBean: CallbackBean) -> Unit,
    private val startAddress: String,
    private val modeAboutList: List<FunctionAboutBean>,
) : (ResultBean) -> Unit {

    override fun invoke(resultBean: ResultBean) {
        if (resultBean.code != 0) {
            //获取数据失败
            callback.invoke(CallbackBean(resultBean.code, resultBean.message))
            return
        }
        //发送读指令
        val protocol = ModBusProtocol()
        // getCode receives the start address and the list size; only the size of modeAboutList is
        // used here, not its contents.
        val code = protocol.getCode(startAddress, modeAboutList.size)
        BluetoothSource.getInstance().write(
            order = code,
            protocol = DeviceInfo.getInstance().currProtocol,
            callback = LoadNewDataStoreCallback(callback, startAddress)
        )
    }
}

/**
 * 读指令回调，成功后把数据写入数据库
 */
private class LoadNewDataStoreCallback(
    private val callback: (callbackBean: CallbackBean) -> Unit,
    private val startAddress: String,
) : (ResultBean) -> Unit {

    override fun invoke(resultBean: ResultBean) {
        if (resultBean.code != 0) {
            //读取数据失败
            callback.invoke(CallbackBean(resultBean.code, resultBean.message))
            return
        }
        // The database write runs off the caller's thread, and success is reported only after
        // updateValue returns, inside the coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            // The table name is picked by isG4, the same test loadNewData uses to pick addresses.
            DbManager.updateValue(
                ParseUtil.hexStringToDecimal(startAddress),
                if (DataConversionManager.isG4()) "four_energyParameter" else "three_remoteControl",
                resultBean.data
            )
            callback(CallbackBean())
        }
    }
}
