/*
 * Captures a ReadableArray and a Callback; applying it to a ModBusModule4 forwards both to
 * setFactoryCalibrationCoefficientData and leaves the array's contents unread here.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.evsavo.monitor_app_bluetooth.protocol.four.ModBusModule4

internal class ModBusModuleSetFactoryCalibrationCoefficientData(val array: ReadableArray, val callback: Callback) :(ModBusModule4)->Unit{
    override fun invoke(module: ModBusModule4) {
        module.setFactoryCalibrationCoefficientData(array, callback)
    }
}
