package com.evsavo.monitor_app_bluetooth

import android.view.View
import com.evsavo.monitor_app_bluetooth.bridge.rn.GatheringStickBleModule
import com.evsavo.monitor_app_bluetooth.bridge.rn.MqttModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes the Bluetooth, inverter, firmware, download, install, logger and near-field modules to
 * React Native. One instance is built per React context.
 */
class BluetoothPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(
            BluetoothModule(reactContext),
            ModBusModule(reactContext),
            FirmwareUpdateModule(reactContext),
            FileDownloadModule(reactContext),
            AppInstallModule(reactContext),
            GatheringStickBleModule(reactContext),
            MqttModule(reactContext)
        )
    }

    /**
     * This package provides no native views, only the modules.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return ArrayList()
    }
}
