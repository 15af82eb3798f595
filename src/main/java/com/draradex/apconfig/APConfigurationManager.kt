/*
 * Acts as the public entry point for configuring a device over its access point, forwarding every
 * request to the single shared ApServiceHolder instance. An init call hands it a context, app key
 * and result callback. Every start overload funnels into the eight-argument overload, which first
 * calls setup and then configure. exitAPConfigurationManager cancels the holder's jobs, and the
 * log getter reads from AppLogger. The Wi-Fi name getter returns an empty string unless the
 * location and nearby-Wi-Fi permissions that the running Android version requires have been
 * granted.
 */
package com.draradex.apconfig

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.draradex.apconfig.constant.EncryptionWayType
import com.draradex.apconfig.log.APDebugLog

object APConfigurationManager {
    fun initAPConfigurationManager(
        mContext: Context?,
        appKey: String?,
        callback: APConfigurationResultCallback?
    ) {
        // Passes the arguments straight to the shared holder without checking them here.
        ApServiceHolder.getInstance().init(mContext, appKey, callback)
    }

    fun startAPConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
        callback: APConfigurationResultCallback?
    ) {
        // Eight positional arguments select the overload that takes isRestart, so this path never
        // restarts and never reports progress.
        APConfigurationManager.startAPConfigurationManager(
            mContext, sn, ssid, password, encryptionWay, false, callback, null
        )
    }

    /**
     * 开始配置
     *
     * @param mContext Context
     * @param sn 需要配网的SN
     * @param ssid 需要配网的SSID
     * @param password 需要配网的密码
     * @param encryptionWay 需要配网的加密方式 目前只支持 OPEN（不加密） ，WEP_OPEN（WEP-OPEN） ，WEP_SHARED（WEP-SHARED）
     *                  ，WPA2PSK_AES（WPA2-PSK-AES） ，WPA2PSK_TKIP（WPA2-PSK-TKIP） ，WPASK_AES（WPA-PSK-AES） ，WPASK_TKIP（WPA-PSK-TKIP）
     */
    fun startAPConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
        callback: APConfigurationResultCallback?,
        progressCallback: APConfigurationProgressCallback?
    ) {
        // Same as the overload above, except that the caller's progress callback is passed
        // through.
        APConfigurationManager.startAPConfigurationManager(
            mContext, sn, ssid, password, encryptionWay, false, callback, progressCallback
        )
    }

    fun startAPConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
        isRestart: Boolean = false,
        callback: APConfigurationResultCallback?,
        progressCallback: APConfigurationProgressCallback?
    ) {
        // setup runs before configure so that the callbacks and restart flag are already on the
        // holder when configuration starts; this facade always passes null as the third argument.
        ApServiceHolder.getInstance()
            .setup(mContext, isRestart, null, callback, progressCallback)
        // Validation of sn, ssid, password and encryptionWay is left to the holder, since none is
        // done in this object.
        ApServiceHolder.getInstance().configure(sn, ssid, password, encryptionWay)
    }

    /**
     * 通过AP模式配置设备
     *
     * @param mContext 上下文
     * @param sn 需要配网的SN
     * @param ssid 需要配网的SSID
     * @param password 需要配网的密码
     * @param encryptionWay 需要配网的加密方式，目前只支持 OPEN（不加密），WEP_OPEN（WEP-OPEN），WEP_SHARED（WEP-SHARED），WPA2PSK_AES（WPA2-PSK-AES），WPA2PSK_TKIP（WPA2-PSK-TKIP），WPASK_AES（WPA-PSK-AES），WPASK_TKIP（WPA-PSK-TKIP）
     * @param isRestart 是否重新启动服务
     * @param methodList 未使用
     * @param callback 回调函数，用于接收配网结果
     */
    fun startAPConfigurationManager(
        mContext: Context,
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
        isRestart: Boolean = false,
        methodList: ArrayList<Int>?,
        callback: APConfigurationResultCallback?,
        progressCallback: APConfigurationProgressCallback?
    ) {
        // methodList is dropped here and is not passed on to the holder.
        APConfigurationManager.startAPConfigurationManager(
            mContext, sn, ssid, password, encryptionWay, isRestart, callback, progressCallback
        )
    }

    /**
     * 停止设备配置进程。
     * 调用此函数以终止正在进行的设备配置。
     */
    fun exitAPConfigurationManager() {
        // Stopping is done only through the holder's jobs; this object keeps no state of its own
        // to reset.
        ApServiceHolder.getInstance().cancelJobs()
    }

    /**
     * Retrieves the log of last configuration.
     *
     * @return a list of [APDebugLog]s.
     */
    fun getLogsOfLastConfiguration(): MutableList<APDebugLog> {
        // Falls back to a new empty list, so callers never receive null even before any
        // configuration has run.
        return AppLogger.instance.logs ?: ArrayList()
    }

    /**
     * 获取当前连接的wifi名称，缺少定位权限（Android 13 及以上还需附近 Wi-Fi 设备权限）时返回空字符串。
     *
     * @param mContext context
     */
    fun getCurrentWifiName(mContext: Context): String {
        // Below Android 13 only fine location is needed; from Android 13 onward, nearby Wi-Fi
        // devices must also be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return ""
            }
        } else {
            if ((ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.NEARBY_WIFI_DEVICES
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                return ""
            }
        }
        // Reached only once every permission required for this SDK level has been granted.
        return WifiNameReader.read(mContext)
    }

}
