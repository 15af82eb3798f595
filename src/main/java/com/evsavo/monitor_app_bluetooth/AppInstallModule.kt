/*
 * Connects Android app updates to React Native. On Google Play builds, checkUpdate fetches the
 * update info and keeps it with the update manager. startUpdate uses both of these, so a
 * successful checkUpdate has to come first. Download and install progress then reaches JavaScript
 * as GoogleInstallState events, each with a state and an event field. For a downloaded APK,
 * installApp checks its SHA-256 digest and then the install-unknown-apps permission. Without that
 * permission it opens settings and resumes in onActivityResult through requestResultCallback.
 */
package com.evsavo.monitor_app_bluetooth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.evsavo.monitor_app_bluetooth.utils.AppUtil
import com.evsavo.monitor_app_bluetooth.utils.EncryptUtil
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.sendEvent

class AppInstallModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    companion object{
        const val TAG = "AppInstallModule"
        /**
         * The two request codes let onActivityResult tell the unknown-sources settings result
         * apart from the Play update flow result.
         */
        const val REQUEST_INSTALL_CODE = 1021
        const val GOOGLE_REQUEST_UPDATE_CODE = 1022
        /**
         * This is shared by every instance and starts empty, so test takes the server branch until
         * something assigns "google".
         */
        var CHANNEL = ""
    }
    /**
     * This holds the rest of the work for the most recent installApp call that had to open
     * settings. A later call replaces it, and onActivityResult invokes it with the permission
     * state read again.
     */
    var requestResultCallback: ((Boolean) -> Unit)? = null
    //创建一个更新管理器对象
    var mAppUpdateManager: AppUpdateManager? = null
    /**
     * A successful checkUpdate fills this, and startUpdate clears it once the flow is launched, so
     * each update flow needs its own check.
     */
    var mAppUpdateInfo: AppUpdateInfo? = null

    init{
        // Without this registration, results of activities started through reactContext would
        // never reach onActivityResult here.
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String {
        // JavaScript reaches this module under this name through the React Native module registry.
        return "SFRNAppInstall"
    }

    /**
     * 检查软件更新
     */
    @ReactMethod
    fun test(callback: Callback){
        // Each lambda gets the values passed to invoke as an array, so index 0 is the first value,
        // such as the channel string or the Boolean from googlePlayIsInstall. Only the "google"
        // channel, with the Play Store present and UPDATE_AVAILABLE reported, reaches startUpdate.
        getPackageChannel { channel ->
            if((channel[0]) == "google"){
                googlePlayIsInstall { installed ->
                    if(installed[0] == true){
                        checkUpdate {
                            if(it[0] == UpdateAvailability.UPDATE_AVAILABLE){
                                // checkUpdate stores the info before it calls back, so both fields
                                // are set when startUpdate runs here.
                                startUpdate()
                            }else{
                                LogUtil.i(TAG,"无需更新")
                            }
                        }
                    }else{
                        LogUtil.e(TAG,"请先安装google play")
                    }
                }
            }else{
                LogUtil.i(TAG,"执行服务器更新逻辑")
            }
        }
    }

    /**
     * 获取包渠道 google/官网
     */
    @ReactMethod
    fun getPackageChannel(callback: Callback){
        // The channel is the only argument. It stays empty until CHANNEL is assigned.
        callback(CHANNEL)
    }


    /**
     * 判断谷歌商店是否安装
     * 回调 false：未找到 com.android.vending，或其各安装路径均包含 "Services"；否则回调 true
     * @param callback Callback 结果回调
     */
    @ReactMethod
    fun googlePlayIsInstall(callback: Callback) {
        val packageManager = reactContext.packageManager
        val result: Boolean
        // For example, a Play Store whose sourceDir lacks "Services" makes the last term true, so
        // the callback gets true even if the other two paths contain it.
        result = try {
            val info = packageManager.getPackageInfo(
                "com.android.vending",
                0
            ).applicationInfo
            //info 为 null 或任一路径不包含 "Services" 时返回 true
            (info == null || info.nativeLibraryDir == null
                || !info.nativeLibraryDir.contains("Services") || info.publicSourceDir == null ||
                    !info.publicSourceDir.contains("Services") ||
                info.sourceDir == null || !info.sourceDir.contains("Services"))
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        callback(result)
    }

    /**
     * check App update form google play STORE service
     * 当前仅仅实现了立即更新，未实现灵活更新模式
     */
    @ReactMethod
    fun checkUpdate(callback: Callback) {
        //得到应用内更新更新管理器实例，这里称为更新管理器
        mAppUpdateManager = AppUpdateManagerFactory.create(reactContext)
        // A failed update info task (no network, no store) answers UNKNOWN with version code 0.
        val appUpdateInfoTask = mAppUpdateManager?.appUpdateInfo
        // The info is stored before the callback fires, so JavaScript can call startUpdate from
        // inside its callback. The arguments are the availability constant and then the available
        // version code.
        appUpdateInfoTask?.addOnSuccessListener{appUpdateInfo ->
            LogUtil.i(TAG,
                "checkUpdate...appUpdateInfo.updateAvailability()=${appUpdateInfo.updateAvailability()} " +
                        "versionCode=${appUpdateInfo.availableVersionCode()}")
            mAppUpdateInfo = appUpdateInfo
            callback.invoke(appUpdateInfo.updateAvailability(),appUpdateInfo.availableVersionCode())
        }
        appUpdateInfoTask?.addOnFailureListener {
            callback.invoke(UpdateAvailability.UNKNOWN, 0)
        }
    }


    /**
     * start update APP Immediate
     */
    @ReactMethod
    fun startUpdate(){
        // With no prior successful checkUpdate there is nothing to launch, so JavaScript gets
        // state -1 with PROCESS_ERROR instead of an exception.
        if(mAppUpdateManager == null || mAppUpdateInfo == null){
            val writableMap = Arguments.createMap()
            writableMap.putInt("state", -1)
            writableMap.putString("event", "PROCESS_ERROR")
            sendEvent(reactContext,"GoogleInstallState",writableMap)
            return
        }
        LogUtil.i("AppUpdateService","开始更新")
        //监听
        mAppUpdateManager?.registerListener(object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                //返回代码包含安装过程的生命周期的各个阶段,比如InstallStatus.DOWNLOADED/CANCELED/PENDING...
                when(installState.installStatus()){
                    InstallStatus.DOWNLOADED ->{
                        //下载完成
                        LogUtil.i(TAG,"下载完成")
                        mAppUpdateManager?.unregisterListener(this)//取消监听
                        mAppUpdateManager?.completeUpdate()  //触发安装
                        // Once the manager is cleared, later startUpdate calls report
                        // PROCESS_ERROR until checkUpdate creates a new one.
                        mAppUpdateManager = null
                        val writableMap = Arguments.createMap()
                        // Each branch sends its InstallStatus constant as the state, as the else
                        // branch sends the raw status.
                        writableMap.putInt("state", InstallStatus.DOWNLOADED)
                        writableMap.putString("event", "DOWNLOADED")
                        sendEvent(reactContext,"GoogleInstallState",writableMap)
                    }
                    InstallStatus.DOWNLOADING ->{
                        // 当前下载字节
                        val bytesDownloaded = installState.bytesDownloaded();
                        //下载总字节
                        val totalBytesToDownload = installState.totalBytesToDownload();
                        LogUtil.i(TAG,"下载进度 bytesDownloaded=$bytesDownloaded   totalBytesToDownload=$totalBytesToDownload")
                        val writableMap = Arguments.createMap()
                        writableMap.putInt("state", InstallStatus.DOWNLOADING)
                        writableMap.putString("event", "DOWNLOADING")
                        // Progress in percent; 0 while the total size is not known yet.
                        writableMap.putInt("progress", if (totalBytesToDownload > 0) (bytesDownloaded * 100 / totalBytesToDownload).toInt() else 0)
                        sendEvent(reactContext,"GoogleInstallState",writableMap)
                    }
                    InstallStatus.FAILED ->{
                        mAppUpdateManager?.unregisterListener(this)
                        val writableMap = Arguments.createMap()
                        writableMap.putInt("state", InstallStatus.FAILED)
                        writableMap.putString("event", "FAILED")
                        sendEvent(reactContext,"GoogleInstallState",writableMap)
                        LogUtil.e(TAG,"下载失败 installState.installStatus()=${installState.installStatus()}")
                    }
                    InstallStatus.CANCELED->{
                        mAppUpdateManager?.unregisterListener(this)
                        val writableMap = Arguments.createMap()
                        writableMap.putInt("state", InstallStatus.CANCELED)
                        writableMap.putString("event", "CANCELED")
                        sendEvent(reactContext,"GoogleInstallState",writableMap)
                        LogUtil.i(TAG,"下载失败 installState.installStatus()=${installState.installStatus()}")
                    }
                    else ->{
                        val writableMap = Arguments.createMap()
                        writableMap.putInt("state", installState.installStatus())
                        writableMap.putString("event", "OTHER_STATUS")
                        sendEvent(reactContext,"GoogleInstallState",writableMap)
                        LogUtil.i(TAG,"installState.installStatus()=${installState.installStatus()}")
                    }
                }
            }
        })
        // The guard above makes the info assertion hold, but a current activity must also exist,
        // or the second assertion throws.
        mAppUpdateManager?.startUpdateFlowForResult(
            mAppUpdateInfo!!,
            AppUpdateType.IMMEDIATE,
            reactContext.currentActivity!!,
            GOOGLE_REQUEST_UPDATE_CODE
        )
        //重置
        mAppUpdateInfo  = null
    }

    /**
     * 安装软件 先验证SHA256 再进行权限判断 （真正调用安装）
     * 10000 sha256 verify failed
     * 0 start install
     * 10002 no permission
     */
    @ReactMethod
    fun installApp(filePath: String,SHA256: String,callback: Callback){
        // The expected and computed digests are compared as plain strings, so letter case and
        // formatting must match what EncryptUtil returns.
        val localSHA256 = EncryptUtil.encryptSHA256File2String(filePath)
        if(SHA256 != localSHA256){
            callback.invoke(10000,"SHA256 verification failed! SHA256="+SHA256 +
                    " localSHA256="+ localSHA256)
            return
        }
        val install = AppUtil.getInstallAppIntent(reactContext,filePath)
        if(install != null){
            // When permission is already there, the install starts at once. Otherwise the result
            // waits until the user comes back from the settings screen.
            checkPer(reactContext){it->
                if (it) {
                    //通过
                    callback.invoke(0,"start install")
                    reactContext.startActivity(install)
                } else {
                    //弹窗未授予权限，请先授予权限
                    // Setting settingsintentto get results
                    val pkgURI = Uri.parse("package:" + reactContext.packageName)
                    val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, pkgURI)
                    // REQUEST_INSTALL_CODE routes this result to the matching branch of
                    // onActivityResult.
                    reactContext.startActivityForResult(settingsIntent, REQUEST_INSTALL_CODE,Bundle())
                    /**
                     * reactContext.startActivityForResult 结果返回，执行回调。
                     */
                    requestResultCallback = { granted ->
                        if (granted) {
                            callback.invoke(0,"start install")
                            reactContext.startActivity(install)
                        } else {
                            callback.invoke(10002,"No permission")
                        }
                    }
                }
            }
        }

    }


    /**
     * 校验APP所需权限是否已经授予
     * @param permission String 例如：Manifest.permission.CAMERA
     * @param minVersionCode Int 最小的系统版本库
     *                           例如：Build.VERSION_CODES.LOLLIPOP     // API 21
     * @param callback ((Boolean) -> Unit)? 权限授予回调
     * @return Boolean 是否已授权
     *
     */
    private fun checkPermission(permission: String, minVersionCode: Int = 21, callback: ((Boolean) -> Unit)? = null): Boolean {
        // Below minVersionCode the permission counts as granted without a check. With the default
        // of 21, a device on API 19 gets true.
        val isGrant = if (Build.VERSION.SDK_INT >= minVersionCode) {
            ContextCompat.checkSelfPermission(reactContext,
                permission) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
        if (callback != null) {
            // The callback, when given, receives the same value that is returned.
            callback(isGrant)
        }
        return isGrant
    }

    /**
     * 判断是否有安装的权限 ：高于android O 安装权限是否打开 需要单独处理
     * @param context Context
     * @param callback (Boolean) -> Unit
     */
   private fun checkPer(context: Context, callback: (Boolean) -> Unit) {
        // canRequestPackageInstalls is consulted from API 26 on. Below API 26, install
        // permission is treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            callback(context.packageManager.canRequestPackageInstalls())
        } else {
            callback(true)
        }
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            REQUEST_INSTALL_CODE ->{
                /**
                 * 权限判断完成回调
                 * The settings screen returns RESULT_CANCELED on back, so the permission itself is checked.
                 */
                checkPer(reactContext) { requestResultCallback?.invoke(it) }
            }
            GOOGLE_REQUEST_UPDATE_CODE ->{
                // This is only logged. The update outcome reaches JavaScript through the install
                // state listener registered in startUpdate.
                LogUtil.e("Update","resultCode=${resultCode}")
            }
        }
    }

    /**
     * ActivityEventListener requires this method, and new intents are ignored here.
     */
    override fun onNewIntent(intent: Intent?) {
    }
}
