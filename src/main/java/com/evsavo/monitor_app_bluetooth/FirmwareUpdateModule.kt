/*
 * Exposes firmware update to React Native as SFRNFirmwareUpdate and routes each call by the
 * protocol stored in the DeviceInfo singleton. Starting an update works under protocol THREE
 * through BaseSetting or under FOUR through FirmwareUpdate4; the query and drive-upgrade calls act
 * only under FOUR. Every call builds a new BaseSetting or FirmwareUpdate4, so this module keeps no
 * update state of its own between calls.
 */
package com.evsavo.monitor_app_bluetooth

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.evsavo.monitor_app_bluetooth.protocol.four.action.FirmwareUpdate4
import com.evsavo.monitor_app_bluetooth.protocol.three.action.BaseSetting
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.Protocol

class FirmwareUpdateModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule() {
    private val TAG = "FirmwareUpdateModule"

    @ReactMethod
    fun startFirmwareUpdateWithContent(
        content: String,
        type: Int,
        isImmediately: Boolean,
        fileType: Int
    ) {
        // The protocol is read at call time, so DeviceInfo must hold it before JS starts an
        // update; any other value only logs an error.
        when (DeviceInfo.getInstance().currProtocol) {
            Protocol.THREE -> {
                BaseSetting().startFirmwareUpdateWithContent(reactContext,content, type, isImmediately, fileType)
            }
            Protocol.FOUR -> {
                // fileType is passed on only on the THREE path; FirmwareUpdate4 receives just the
                // content, type and isImmediately.
                FirmwareUpdate4(reactContext).startFirmwareUpdateWithContent(content, type, isImmediately)
            }
            else -> {
                LogUtil.e(TAG, "协议版本不支持 currProtocol=${DeviceInfo.getInstance().currProtocol}")
            }
        }
    }

    @ReactMethod
    fun queryCurrentUpdateAllType(callback: Callback) {
        // Under any protocol other than FOUR the callback is never invoked, so a JS caller waiting
        // on it gets no reply; the query methods below follow the same rule.
        if (DeviceInfo.getInstance().currProtocol == Protocol.FOUR) {
            FirmwareUpdate4(reactContext).getContainBinTargetId(callback)
        }
    }

    @ReactMethod
    fun queryCurrentUpdateTypeProgress(type: Int, callback: Callback) {
        if (DeviceInfo.getInstance().currProtocol == Protocol.FOUR) {
            FirmwareUpdate4(reactContext).getTargetBinUpdateProgress(type, callback)
        }
    }

    @ReactMethod
    fun queryFirmwareUpdateWithFiletype(fileType: Int, chipType: Int, callback: Callback) {
        if (DeviceInfo.getInstance().currProtocol == Protocol.FOUR) {
            FirmwareUpdate4(reactContext).queryFirmwareUpdateWithFiletype(fileType, chipType, callback)
        }
    }

    @ReactMethod
    fun lashDriveUpgradeWithType(type: Int, callback: Callback) {
        if (DeviceInfo.getInstance().currProtocol == Protocol.FOUR) {
            FirmwareUpdate4(reactContext).lashDriveUpgradeWithType(type, callback)
        }
    }

    override fun getName(): String {
        return "SFRNFirmwareUpdate"
    }
}
