/*
 * Sends a battery configuration write over Bluetooth. It reads the "BatteryConfig" function rows,
 * picks register start addresses by device generation, and loads the matching data rows. It then
 * fills them from params, forces the control flag on, trims them to the parameter count and writes
 * them, passing the result to the caller on the main thread.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.DeviceInfo
import com.evsavo.monitor_app_bluetooth.db.DbManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.BluetoothOrderBuildManager
import com.evsavo.monitor_app_bluetooth.protocol.middle.bean.CallbackBean
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun setBatteryConfigAsync(params: HashMap<String, String>, callback: (CallbackBean) ->Unit){
    val queryFunctionAbout = DbManager.queryFunctionAboutByName("BatteryConfig")
    val mutableStartAddressList = mutableListOf<String>()
    queryFunctionAbout.forEach { bean ->
        if (DataConversionManager.isG4()) {
            // A missing BatConfig_ID counts as "1" and takes the part before "_"; any other id
            // takes the part after it.
            val id = params["BatConfig_ID"] ?: "1"
            val split = bean.fourStartAddress.split("_")
            if (id == "1") {
                mutableStartAddressList.add(split[0])
            } else {
                mutableStartAddressList.add(split[1])
            }
        } else {
            mutableStartAddressList.add(bean.threeStartAddress)
        }
    }
    // On G3 the address list is ignored and rows load as a contiguous range, e.g. count 10 gives
    // 4164 to 4173.
    var loadData = if (DataConversionManager.isG3()) {
        val batteryParamsCount = DataConversionManager.getBatteryParamsCount(params)
        DbManager.loadDataByStartAddress(4164, 4164 + batteryParamsCount - 1, DeviceInfo.getInstance().currProtocol)
    } else {
        DbManager.loadDataByStartAddressList(mutableStartAddressList, DeviceInfo.getInstance().currProtocol)
    }
    var infoBeans = DataConversionManager.formatData( loadData)
    DataConversionManager.handleInfoBeanWithParams(infoBeans, queryFunctionAbout, params)
    // Set the battery configuration control flag so the written configuration takes effect
    infoBeans.forEach { info ->
        if (info.key == "BatConfig_Control") {
            info.value = "1"
        }
    }
    val count = DataConversionManager.getBatteryParamsCount(params)
    // Rows with a null startAddress count as 0, so they are always kept.
    val result = infoBeans.filter {
        (it.startAddress ?: 0) <= 4164 + count - 1
    }
    LogUtil.e("FunctionConversionFactory","result=$result")
    BluetoothOrderBuildManager.writeForBeanList(result, callback = {
        LogUtil.w(DataConversionManager.TAG, "setBatteryConfig=$it")
        GlobalScope.launch(Dispatchers.Main){
            callback.invoke(it)
        }
    })
}
