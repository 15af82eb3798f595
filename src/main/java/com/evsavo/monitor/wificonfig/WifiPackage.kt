/*
 * Registers WifiConfigModule with React Native. Each createNativeModules call returns a new list
 * holding one module bound to the given context, and createViewManagers returns an empty list, so
 * the package provides no UI components.
 */
package com.evsavo.monitor.wificonfig

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class WifiPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {

        val mListModules = mutableListOf<NativeModule>()
        mListModules.add(WifiConfigModule(reactContext))
        return mListModules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return ArrayList()
    }

}
