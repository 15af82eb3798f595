/*
 * Drives AP-mode Wi-Fi provisioning: while the phone is joined to a device's own hotspot, it sends
 * the target network's credentials to the device as framed AT commands over a TCP client (with
 * helpers for the device's web pages as well), and reports numeric progress and result codes
 * through callbacks. Callers run initialize, then setup (context, restart flag, method list,
 * callbacks), then configure, which validates inputs and permissions before beginConfig starts
 * beginConfigBlock on GlobalScope. That block tries AT+IGCPW first and otherwise falls back to
 * runCommandFlow (AT+YWFPW, then an LPT or LPB command sequence chosen by AT+YZNETCHECK). The run
 * shares the volatile flags, lastErrorCode and apSsid with a Wi-Fi NetworkCallback that can end it
 * early with code 0. Every run ends in finish, which releases the network binding and the TCP
 * client, calls the result callback, then cancels the jobs and clears the context and callback.
 */
package com.draradex.apconfig

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.core.app.ActivityCompat
import com.draradex.apconfig.constant.ConfigMethodType
import com.draradex.apconfig.constant.EncryptionWayType
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.net.URL
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * AP模式配网核心配置器
 *
 * 负责处理通过AP模式进行设备网络配置的主要流程，包括：
 * - 设备连接检查和网络状态监测
 * - WiFi配置信息的发送和验证
 * - 配置方法的检测和支持性验证
 * - 网络变化的监听和处理
 * - TCP连接管理和数据传输
 */
class ApConfigurator {
    /**
     * instance is created on first access under a lock, so every caller shares one configurator
     * and its run state; webBase is read again on each access, so changing the property takes
     * effect on the next request.
     */
    companion object {
        /** 获取ApConfiguration单例实例 */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApConfigurator() }

        /** Pause between two AT+WANN polls of the network check. */
        private const val NETWORK_CHECK_INTERVAL = 500L

        /** The device's web server; the setting apconfig.web points it elsewhere. */
        private val webBase: String get() = System.getProperty("apconfig.web", "http://${TcpClient.host}")
    }

    private var appKey: String? = null
    /**
     * configure ends with -1000 unless this is true; launch and authorizeBlock only ever set it to
     * false.
     */
    private var initialized: Boolean = false
    /**
     * Set by setup and cleared by reset after every finish, so setup must run again before each
     * configure; configure dereferences it with !! for the permission checks.
     */
    private var context: Context? = null
    /**
     * ConfigMethodType keys that restrict runCommandFlow; null or empty allows every method.
     */
    private var methodList: ArrayList<Int>? = null
    /**
     * When true, checkNetworkReady sends AT+Z to the device after its address check succeeds.
     */
    private var restart: Boolean = false
    /**
     * Cleared by reset after it is called, so each run delivers at most one result through it;
     * progressCallback is not cleared there.
     */
    private var resultCallback: APConfigurationResultCallback? = null
    private var progressCallback: APConfigurationProgressCallback? = null
    /**
     * Replaced on each registerNetwork; unregisterNetwork removes whichever callback this holds at
     * that moment.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * configJob runs the authorisation and mainJob runs the configuration; cancelJobs cancels both
     * and reset nulls them.
     */
    private var configJob: Job? = null
    private var mainJob: Job? = null
    /**
     * -1 is the neutral value. Each LPB/LPT step stores its own code (-3001..-3003, -4001..-4003)
     * before sending, so a run that ends early reports the step it stopped at, and
     * WifiNetworkCallback does not report success while that range is set.
     */
    private var lastErrorCode = -1
    /**
     * Hotspot name derived from the serial number in beginConfig; every command and web request
     * first checks that the phone is still connected to it.
     */
    private var apSsid: String? = null

    /**
     * Blocks setup and configure while a run is active; beginConfig sets it and cancelJobs clears
     * it.
     */
    @Volatile
    private var running = false

    /**
     * Lets WifiNetworkCallback report code 0 at most once per run; beginConfig resets it.
     */
    @Volatile
    private var configDone = false

    @Volatile
    private var aborted = false

    /** 连接管理器 */
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Rejects a missing key or package name with -1000 on the caller's thread; otherwise launch
     * starts the asynchronous authorisation, whose result reaches the same callback.
     */
    fun initialize(
        mContext: Context?,
        appKey: String?,
        callback: APConfigurationResultCallback?
    ) {
        val appPackage = DeviceEnvironment.getAppPackageName(mContext)
        if (appKey.isNullOrEmpty() || appPackage.isNullOrEmpty()) {
            initialized = false
            callback?.onResult(-1000)
            return
        }
        // Only stored here; the authorisation receives the key directly as an argument.
        this.appKey = appKey

        launch(appKey, appPackage, callback)
    }

    /**
     * Ignored while a run is active, so values from the earlier run stay in force. Because
     * mIsRestart has a default but later parameters do not, callers either pass every argument or
     * name the later ones.
     */
    fun setup(
        mContext: Context?,
        mIsRestart: Boolean = false,
        mMethodList: ArrayList<Int>?,
        callback: APConfigurationResultCallback?,
        progressCallback: APConfigurationProgressCallback?,
    ) {
        if (running) return
        context = mContext
        restart = mIsRestart
        methodList = mMethodList
        this.resultCallback = callback
        this.progressCallback = progressCallback
    }

    /**
     * Repeats initialize's argument check, then runs authorizeBlock on GlobalScope; the job is
     * kept so cancelJobs can stop it.
     */
    private fun launch(appKey: String?, applicationId: String?, callback: APConfigurationResultCallback?) {
        if (appKey.isNullOrEmpty() || applicationId.isNullOrEmpty()) {
            initialized = false
            callback?.onResult(-1000)
            return
        }
        configJob = GlobalScope.launch {
            authorizeBlock(appKey, callback)
        }
    }

    /**
     * 开始AP模式配网主流程
     *
     * 执行完整的AP模式配网流程，包括：
     * 1. 参数验证和环境检查
     * 2. 权限检查（位置权限和Wi-Fi权限）
     * 3. 设备连接状态验证
     * 4. 启动异步配置任务
     *
     * 配置流程将在后台协程中执行，结果通过回调函数返回。
     *
     * @param sn 设备序列号，用于构造AP名称和设备标识
     * @param ssid 目标WiFi网络的SSID名称
     * @param password WiFi网络的密码，开放网络可为空
     * @param encryptionWay WiFi网络的加密方式
     *
     * @see APConfigurationResultCallback 用于接收配网结果的回调接口
     * @see APConfigurationProgressCallback 用于接收配网进度的回调接口
     */
    fun configure(
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
    ) {
        // A second call during a run is ignored and produces no callback.
        if (running) return
        // Clears the log so each attempt starts a fresh record.
        AppLogger.instance.clear()
        AppLogger.instance.log("------------start check------------")
        // Progress 1 is delivered on the caller's thread, before any check can fail.
        notifyProgress(1)
        // Checks run in this order, and the first failure decides the code: -1000 not initialised,
        // -1003 serial number, -1001 SSID, -1004 encryption, -1002 password. Each failure goes
        // through finish, which also clears the context and callbacks.
        if (!initialized) {
            finish(-1000)
            return
        }
        if (!ApUtils.isValidSn(sn)) {
            finish(-1003)
            return
        }
        if (!ApUtils.isValidSsid(ssid)) {
            finish(-1001)
            return
        }
        if (!ApUtils.isSupportedEncryption(encryptionWay)) {
            finish(-1004)
            return
        }
        if (!ApUtils.isValidPassword(password, encryptionWay)) {
            finish(-1002)
            return
        }
        // The password is masked, so the log shows only whether one was given.
        AppLogger.instance.log(
            "Device SN: $sn" +
                    "\nAP SSID: ${ApUtils.buildApName(sn)}" +
                    "\nWiFi SSID: $ssid" +
                    "\nWiFi Password: ${if (password.isEmpty()) "" else "******"}" +
                    "\nWiFi Encryption Way: ${encryptionWay.value}" +
                    "\nCurrent Connect WIFI: ${WifiNetworkUtils.getCurrentSsid(context)}" +
                    "\nConfig Method: ${methodList?.takeIf { it.isNotEmpty() }?.joinToString(",") ?: "Default"}"
        )
        // Missing fine-location permission ends with -1007; context must have been set by setup,
        // or the !! throws.
        if (ActivityCompat.checkSelfPermission(
                this.context!!, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            finish(-1007)
            return
        }
        // From Android 13 the nearby-Wi-Fi-devices permission is also required and reports the
        // same -1007.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(
                this.context!!,
                Manifest.permission.NEARBY_WIFI_DEVICES
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            finish(-1007)
            return
        }
        // Location services switched off ends with -1008.
        if (!DeviceEnvironment.isLocationEnabled(this.context)) {
            finish(-1008)
            return
        }
        // The phone must already be on the device hotspot named from the serial number; otherwise
        // -1006, the same code sendCommand uses when the hotspot is left mid-run.
        val ap = ApUtils.buildApName(sn)
        if (!WifiNetworkUtils.isConnectedToSsid(this.context, ap)) {
            finish(-1006)
            return
        }

        AppLogger.instance.log("------------end check------------")
        AppLogger.instance.log("------------start config------------")
        beginConfig(sn, ssid, password, encryptionWay)
    }

    /**
     * 通过设备网页接口发送WiFi配置信息
     *
     * @param authorization 网页接口的认证信息
     * @param ssid 要配置的WiFi网络名称
     * @param password WiFi网络的密码
     * @param encryptionWay WiFi网络的加密方式
     * @return 配置结果，失败或已离开设备热点时为null
     */
    private suspend fun sendWebConfig(
        authorization: String,
        ssid: String?,
        password: String?,
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
    ): ConfigResult? {
        // Returns null as soon as the phone is off the device hotspot, so callers treat that the
        // same way as a failed request.
        if (!WifiNetworkUtils.isConnectedToSsid(context, apSsid)) {
            AppLogger.instance.log("leave ap wifi, when configuring")
            return null
        }
        var result: ConfigResult? = null
        try {
            // An OPEN network switches the auth and encryption fields to their open values and
            // blanks the WPA key; any other type is sent as WPA2PSK/AES.
            val open = encryptionWay == EncryptionWayType.OPEN
            AppLogger.instance.log("send web config info")
            val headers = hashMapOf<String, String>()
            headers["Authorization"] = authorization
            headers["Accept"] =
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7"
            // Host and Referer are fixed; postWebForm takes the page path from Referer and the
            // host from webBase, so this request goes to the wireless page.
            headers["Host"] = "10.10.100.254"
            headers["Referer"] = "http://10.10.100.254/wireless.html"
            // A JSONObject holds the form fields; how they are encoded on the wire is up to
            // WifiNetworkUtils.httpPost. SSID and password are URL-encoded here first.
            val urlEncodedFormData = JSONObject()
            urlEncodedFormData.put("sta_setting_encry", if (open) "NONE" else "AES")
            urlEncodedFormData.put("sta_setting_auth", if (open) "OPEN" else "WPA2PSK")
            urlEncodedFormData.put("wifi_mode", "APSTA")
            urlEncodedFormData.put("sta_setting_ssid", ApUtils.urlEncode(ssid))
            urlEncodedFormData.put("sta_setting_auth_sel", if (open) "OPENNONE" else "WPA2PSK")
            urlEncodedFormData.put("sta_setting_encry_sel", "AES")
            urlEncodedFormData.put("sta_setting_wepkey", "")
            urlEncodedFormData.put("sta_setting_wpakey", if (open) "" else ApUtils.urlEncode(password))
            urlEncodedFormData.put("wan_setting_dhcp", "DHCP")
            // If the 10 s limit expires, the block is cancelled and result stays null.
            withTimeoutOrNull(10_000) {
                result = postWebForm(headers, urlEncodedFormData)
            }
        } catch (e: Exception) {
            // Any request error is logged and returned as null, like a timeout.
            AppLogger.instance.log("send web config info error", e)
            result = null
        }
        return result
    }

    /**
     * Reports progress 5, then polls for a DHCP address for at most 60 s in total whatever
     * retryCount is; if the limit expires, success stays false.
     */
    private suspend fun checkNetworkReady(
        sn: String?,
        retryCount: Int = 15,
    ): Boolean {
        postProgress(5)
        var success = false
        withTimeoutOrNull(60_000) {
            success = networkCheckBlock(sn, retryCount, "0.0.0.0")
        }
        // A failed check, or a run without the restart flag, returns at once; otherwise AT+Z is
        // sent and its reply does not change the returned value.
        if (!success || !restart) {
            return success
        }
        postProgress(4)
        val restartCmd = ApUtils.buildCommand("AT+Z", sn!!)
        sendWithRetry(SendCommand(restartCmd, -1, 0, false, false, arrayOf("+ok", "+OK")))
        return success
    }

    /**
     * 检查设备是否支持CSA方式配网
     *
     * @return 0表示不支持，1表示配网成功，-1表示设备未联网
     */
    private suspend fun checkCsaSupport(
        sn: String?,
        ssid: String?,
        password: String? = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES
    ): Int {
        // 0 means the device did not accept AT+IGCPW, so beginConfigBlock falls back to the
        // command flow; 1 means the device reported an address; -1 means it accepted the
        // credentials but no address appeared within the check.
        val sent = sendWifiConfig(sn, ssid, password, encryptionWay)
        AppLogger.instance.log("check support for csa: $sent")
        if (!sent) return 0
        return if (checkNetworkReady(sn, 30)) 1 else -1
    }

    /**
     * 发送WiFi密码
     *
     * 通过AT指令（AT+YWFPW）发送WiFi配置信息，包括：
     * - 构造WiFi配置AT命令
     * - 处理特殊字符编码
     * - 验证发送结果
     */
    private suspend fun sendWifiPassword(
        sn: String?,
        ssid: String?,
        password: String? = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
    ): Boolean {
        // Resets the code so a failure here is not mistaken for an LPB/LPT step by the network
        // callback.
        lastErrorCode = -1

        // Open networks send auth type 0 with the literal password none; all others send 1 and the
        // given password, which is then encoded. For example, OPEN with SSID Home gives
        // AT+YWFPW=0,<processed Home>,<encoded none>.
        val authType = if (encryptionWay == EncryptionWayType.OPEN) "0" else "1"
        val rawPwd = if (encryptionWay == EncryptionWayType.OPEN) "none" else password
        val sanitizedPwd = ApUtils.encodePassword(rawPwd)
        val cmdTemplate = "AT+YWFPW=%s,%s,%s"
        val builtCmd = String.format(cmdTemplate, authType, ApUtils.processSsid(ssid, true), sanitizedPwd)

        postProgress(4)
        val cmd = ApUtils.buildCommand(builtCmd, sn!!)
        // Code 1 only comes from a received reply; the +ok test on the parsed text is
        // case-sensitive here, unlike in sendWifiConfig.
        val rec = sendWithRetry(SendCommand(cmd, -1, 0, false, true, arrayOf("+ok", "+OK")))
        val normalized = ApUtils.parseResponse(rec?.content)
        return rec?.code == 1 && normalized?.contains("+ok") == true
    }

    /**
     * 发送WiFi配置信息
     *
     * 通过AT指令（AT+IGCPW）一次性发送完整的WiFi配置信息
     *
     * @param sn 设备序列号，用于构造完整的AT指令
     * @param ssid 要连接的WiFi网络SSID
     * @param password WiFi网络密码
     * @param encryptionWay 加密方式
     */
    private suspend fun sendWifiConfig(
        sn: String?,
        ssid: String?,
        password: String? = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES
    ): Boolean {
        // Same auth-type and password rules as sendWifiPassword, but under the AT+IGCPW command,
        // whose text ends in CR LF.
        lastErrorCode = -1
        val authType = if (encryptionWay == EncryptionWayType.OPEN) "0" else "1"
        val credential = ApUtils.encodePassword(
            if (encryptionWay == EncryptionWayType.OPEN) "none" else password
        )
        val message = String.format(
            "AT+IGCPW=%s,%s,%s\r\n", authType,
            ApUtils.processSsid(ssid, true), credential
        )
        val cmd = ApUtils.buildCommand(message, sn!!)
        // +err is listed as unexpected, which matters to matchResult when retries are decided;
        // success below still needs code 1 and +ok in any case.
        val rec = sendWithRetry(
            SendCommand(
                cmd, -1, 0, false, true,
                arrayOf("+ok", "+OK"), arrayOf("+err", "+ERR")
            )
        )
        val normalized = ApUtils.parseResponse(rec?.content)
        return rec?.code == 1 && normalized?.contains("+ok", true) == true
    }

    /**
     * 发送AT+YZNETCHECK查询命令
     *
     * 向配网设备发送AT+YZNETCHECK命令，用于确定设备使用的配网方式
     *
     * @param sn 设备序列号，用于构造AT指令
     * @return 配置方法枚举，设备应答+ok时为LPT，否则为LPB
     */
    private suspend fun detectMethod(sn: String?): ConfigMethod {
        // Any outcome other than a received +ok, including a timeout or leaving the hotspot,
        // selects LPB.
        lastErrorCode = -1
        val cmd = ApUtils.buildCommand("AT+YZNETCHECK", sn!!)
        val rec = sendWithRetry(SendCommand(cmd, -1, 0, false, true, arrayOf("+ok", "+OK")))
        val normalized = ApUtils.parseResponse(rec?.content)
        return if (rec?.code == 1 && normalized?.contains("+ok") == true) {
            ConfigMethod.LPT
        } else {
            ConfigMethod.LPB
        }
    }

    /** 监听WiFi网络变化 */
    private fun registerNetwork() {
        // Without a context nothing is registered, so no code-0 shortcut can happen during the
        // run.
        if (context == null) return
        networkCallback = WifiNetworkCallback(this)

        // The manager is cached and survives reset, so later runs reuse it.
        if (connectivityManager == null) {
            connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        val connectivityManager = connectivityManager
        if (connectivityManager == null) return
        val networkCallback = networkCallback
        if (networkCallback == null) return
        try {
            // Only trusted, unrestricted Wi-Fi networks are watched; Android also calls
            // onAvailable for a matching network that is already connected when the callback is
            // registered.
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        } catch (e: Exception) {
            AppLogger.instance.log("register network", e)
            e.printStackTrace()
        }
    }

    /**
     * Binds the whole process to each Wi-Fi network that becomes available, then may end the run
     * with code 0 if the phone is still on the device hotspot and that network has internet
     * access.
     */
    private class WifiNetworkCallback(private val configurator: ApConfigurator) :
        ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {//网络可用
            super.onAvailable(network)

            // From Android M the instance method is used; older releases use the static
            // setProcessDefaultNetwork.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                configurator.connectivityManager?.bindProcessToNetwork(network)
            } else {
                ConnectivityManager.setProcessDefaultNetwork(network)
            }
            // The context is read before the coroutine starts, because finish may clear the field
            // in the meantime.
            val ctx = configurator.context
            GlobalScope.launch {
                // Returns unless the network has internet access and the phone is still on the
                // device hotspot.
                if (!WifiNetworkUtils.isInternetConnectivity(
                        ctx,
                        network
                    ) || !WifiNetworkUtils.isConnectedToSsid(
                        ctx,
                        configurator.apSsid
                    )
                ) {
                    return@launch
                }
                // Skipped once already reported or while an LPB/LPT step code is set. For example,
                // during AT+WSKEY in LPT the code is -4001, so no report; during AT+YWFPW it is
                // -1, so finish(0) follows on the main thread.
                if (!configurator.configDone && configurator.lastErrorCode !in -4003..-3001) {
                    configurator.configDone = true
                    configurator.postCode(0)
                }
            }
        }
    }

    private fun unregisterNetwork() {
        // Needs the context to fetch the manager; finish calls this before reset clears the
        // context.
        val ctx = context ?: return
        if (connectivityManager == null) {
            connectivityManager =
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        val connectivityManager = connectivityManager ?: return
        val networkCallback = networkCallback ?: return
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            AppLogger.instance.log("unregister network", e)
            e.printStackTrace()
        }
    }

    /**
     * Runs on whatever thread calls it; postProgress and dispatchProgress move it to the main
     * thread first.
     */
    private fun notifyProgress(code: Int) {
        progressCallback?.onProgress(code)
    }

    /**
     * Public entry that skips configure's checks. Flags and apSsid are set before the coroutine
     * starts, because every send compares the current SSID with apSsid and the network callback
     * reads the flags.
     */
    fun beginConfig(
        sn: String?,
        ssid: String?,
        password: String = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
    ) {
        configDone = false
        aborted = false
        running = true
        apSsid = ApUtils.buildApName(sn)
        mainJob = GlobalScope.launch {
            beginConfigBlock(sn, ssid, password, encryptionWay)
        }
    }

    /**
     * Stand-in for the SDK vendor's authorisation of the app key, a licence check whose service
     * cannot be had here: it always refuses, so the SDK stays uninitialised and -1000 is reported on
     * the main thread (1001 would be an authorised key).
     */
    private suspend fun authorizeBlock(appKey: String, callback: APConfigurationResultCallback?) {
        // Runs on the main thread, so the callback and the initialized flag are updated there.
        withContext(Dispatchers.Main) {
            initialized = false
            AppLogger.instance.log("authorization refused")
            callback?.onResult(-1000)
        }
    }

    /**
     * Watches Wi-Fi changes, then tries CSA (AT+IGCPW, confirmed by the device's DHCP address: 2000);
     * a device that does not take it gets the single command or the LPT/LPB sequence (1000).
     */
    private suspend fun beginConfigBlock(
        sn: String?,
        ssid: String?,
        password: String,
        encryptionWay: EncryptionWayType,
    ) {
        // Registered before the first command so that network changes during the AT+IGCPW attempt
        // are seen. On -1 the result is whatever lastErrorCode holds, normally -1 from
        // sendWifiConfig.
        registerNetwork()
        when (checkCsaSupport(sn, ssid, password, encryptionWay)) {
            1 -> postResult(2000)
            -1 -> postResult(lastErrorCode)
            else -> runCommandFlow(sn, ssid, password, encryptionWay)
        }
    }

    /** Polls AT+WANN up to [retryCount] times until the device reports an address other than [expected]. */
    private suspend fun networkCheckBlock(sn: String?, retryCount: Int, expected: String): Boolean {
        // The shared BooleanRef is handed to each DhcpCheckTask, and its element is read after
        // every run.
        val result = Ref.BooleanRef()
        // A failed attempt, including the last one, is followed by a 500 ms pause: 15 attempts add
        // 7.5 s of pauses and 30 add 15 s, on top of the time the checks take.
        for (attempt in 1..retryCount) {
            DhcpCheckTask(sn, 0, expected, this, result).run()
            if (result.element) return true
            delay(NETWORK_CHECK_INTERVAL)
        }
        return false
    }

    /** The device's web pages: check the login, send the form, restart. */
    private suspend fun configureDeviceBlock(
        authorization: String,
        auth: String,
        ssid: String?,
        password: String?,
        encryptionWay: EncryptionWayType,
    ): ConfigResult? {
        // Stops with null unless the page check reports status true; a failed form post is
        // returned as is; a null restart result leaves the form's result.
        if (checkWebConfig(authorization)?.status != true) return null
        val sent = sendWebConfig(authorization, ssid, password, encryptionWay)
        if (sent?.status != true) return sent
        return restartDevice(authorization) ?: sent
    }

    /** Posts [form] to the page its Referer header names, on the device's web server. */
    private suspend fun postWebForm(headers: HashMap<String, String>, form: JSONObject): ConfigResult? =
        withContext(Dispatchers.IO) {
            // Only the Referer's path is kept and appended to webBase; a Referer ending in
            // /wireless.html targets /wireless.html, and with no Referer the root page is posted
            // to.
            val page = URL(headers["Referer"] ?: "http://${TcpClient.host}/").path
            WifiNetworkUtils.httpPost(webBase + page, HashMap<String, String?>(headers), null, form)
        }

    private suspend fun getWebPage(headers: HashMap<String, String>): ConfigResult? =
        withContext(Dispatchers.IO) {
            // Fetches the root page over IO with the given headers.
            WifiNetworkUtils.httpGet("$webBase/", HashMap<String, String?>(headers))
        }

    /** Sends one framed command over the device AP's TCP service; a reply arrives with code 1. */
    private suspend fun sendCommandBlock(command: SendCommand): ReceiveData = withContext(Dispatchers.IO) {
        // Turns the client's socket callbacks into one suspending result; when a timeout in
        // sendCommand cancels this, the client is closed.
        suspendCancellableCoroutine { continuation ->
            val client = TcpClient.instance
            continuation.invokeOnCancellation { client.close() }
            // The first event wins; later events are dropped because the continuation is no longer
            // active.
            fun answer(data: ReceiveData) {
                if (continuation.isActive) continuation.resume(data)
            }
            client.sendCommand(command.command, command.waitReceive, command.timeout.toInt(), object : SocketCallback {
                override fun onConnected() {}
                override fun onConnectError(e: Exception) = answer(ReceiveData(null, command.errorCode, e.toString()))
                override fun onSent() {
                    // A command that does not wait for a reply completes on send with code 0;
                    // otherwise it waits for onReceive, which gives code 1 with the reply text.
                    // Errors carry the command's error code.
                    if (!command.waitReceive) answer(ReceiveData(null, 0, "sent"))
                }
                override fun onSendError(e: Exception) = answer(ReceiveData(null, command.errorCode, e.toString()))
                override fun onReceive(data: String) = answer(ReceiveData(data, 1, "receive"))
                override fun onReceiveError(e: Exception) = answer(ReceiveData(null, command.errorCode, e.toString()))
            })
        }
    }

    private suspend fun postProgress(code: Int) {
        withContext(Dispatchers.Main) {
            notifyProgress(code)
        }
    }

    private suspend fun postResult(code: Int) {
        withContext(Dispatchers.Main) {
            finish(code)
        }
    }

    /**
     * Sends at most retryLimit + 1 times, pausing 1 s before each retry. With retryLimit 2 and no
     * matching reply: sends 1, 2 and 3, then 3 > 2 returns the last reply; with 0 there is one
     * send.
     */
    internal suspend fun sendWithRetry(command: SendCommand): ReceiveData? {
        var attempt = 0
        while (true) {
            attempt++
            if (attempt > 1) {
                AppLogger.instance.log("this is ${attempt - 1} retry send command")
                delay(1000)
            }
            val rec = sendCommand(command)
            if (!shouldRetry(command, rec) || attempt > command.retryLimit) return rec
        }
    }

    /**
     * With a positive limit, a reply is retried only if matchResult rejects it; -1006 (hotspot
     * left) is never retried, since resending cannot succeed.
     */
    private fun shouldRetry(command: SendCommand, receiveData: ReceiveData?): Boolean {
        return if (command.retryLimit > 0) {
            if (receiveData?.code == -1006) {
                return false
            }
            val success = matchResult(receiveData, false, command.expected, command.unexpected)
            !success
        } else {
            false
        }
    }

    /** 判断指令是否执行失败，失败时需要结束配网 */
    private fun isCommandFailed(command: SendCommand, receiveData: ReceiveData?): Boolean {
        // With neither checkApLeave nor checkResult set, a command never fails, whatever came
        // back.
        if (command.checkApLeave && receiveData?.code == -1006) {
            return true
        }
        return command.checkResult && !matchResult(receiveData, false, command.expected, command.unexpected)
    }

    /** 设备返回了非成功的状态码时使用该状态码，否则使用指令自身的错误码 */
    private fun getErrorCode(receiveData: ReceiveData?, errorCode: Int): Int {
        // A reply without code 1 supplies its own code, for example -1006 after leaving the
        // hotspot or 0 for send-only; a received but rejected reply such as +ERR gives the step
        // code, for example -3002.
        return if (receiveData != null && receiveData.code != 1) receiveData.code else errorCode
    }

    fun matchResult(
        receiveData: ReceiveData?,
        isEquals: Boolean? = false,
        expectedResultList: Array<String>? = arrayOf("+ok", "+OK"),
        unexpectedResultList: Array<String>? = null,
    ): Boolean {
        // Only received replies (code 1) can match. Unexpected entries are checked first, so text
        // holding both +ok and +err is rejected; matching is substring and case-insensitive, or
        // whole-text when isEquals is true.
        val normalized = ApUtils.parseResponse(receiveData?.content)
        if (receiveData != null && receiveData.code == 1) {
            if (unexpectedResultList != null && unexpectedResultList.isNotEmpty()) {
                for (item in unexpectedResultList) {
                    if (isEquals == true) {
                        if (normalized!!.equals(item, true)) return false
                    } else if (normalized!!.contains(item, true)) {
                        return false
                    }
                }
            }
            if (expectedResultList != null && expectedResultList.isNotEmpty()) {
                for (item in expectedResultList) {
                    if (isEquals == true) {
                        if (normalized!!.equals(item, true)) return true
                    } else if (normalized!!.contains(item, true)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /** 配置方法列表为空时允许所有配置方法 */
    private fun isMethodAllowed(method: Int): Boolean {
        if (methodList.isNullOrEmpty()) {
            return true
        }
        if (methodList != null && methodList!!.isNotEmpty()) {
            return methodList!!.contains(method)
        }
        return true
    }

    private suspend fun sendCommand(command: SendCommand): ReceiveData? {
        var receiveData: ReceiveData? = null
        // Checked before each send, so the retry loop also stops as soon as the hotspot is left.
        if (!WifiNetworkUtils.isConnectedToSsid(context, apSsid)) {
            receiveData = ReceiveData(null, -1006, "leave ap wifi, when configuring")
            AppLogger.instance.log("leave ap wifi, when configuring")
            return receiveData
        }
        try {
            // 超时时间不超过2秒时按8秒处理
            val timeout = if (command.timeout <= 2000L) 8000L else command.timeout
            val finished = withTimeoutOrNull(timeout) {
                receiveData = sendCommandBlock(command)
            }
            // withTimeoutOrNull returns null only when the limit expired; then the command's own
            // error code is used.
            if (finished == null) {
                receiveData = ReceiveData(null, command.errorCode, "command timeout")
                AppLogger.instance.log("command timeout")
            }
        } catch (e: Exception) {
            // Other exceptions also become a result with the command's error code, so callers
            // always get a value.
            e.printStackTrace()
            receiveData = ReceiveData(null, command.errorCode, e.toString())
        }
        return receiveData
    }

    private suspend fun checkWebConfig(
        authorization: String,
    ): ConfigResult? {
        // Fetches the device's root page with Basic authorisation; configureDeviceBlock goes on
        // only if the result reports status true.
        if (!WifiNetworkUtils.isConnectedToSsid(context, apSsid)) {
            AppLogger.instance.log("leave ap wifi, when configuring")
            return null
        }
        var result: ConfigResult? = null
        try {
            AppLogger.instance.log("check web config")
            val headers = hashMapOf<String, String>()
            headers["Authorization"] = authorization
            headers["Accept"] =
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7"
            headers["Host"] = "10.10.100.254"
            headers["Referer"] = "http://10.10.100.254/"
            withTimeoutOrNull(10_000) {
                result = getWebPage(headers)
            }
        } catch (e: Exception) {
            AppLogger.instance.log("check web config error", e)
            result = null
        }
        return result
    }

    private suspend fun restartDevice(
        authorization: String,
    ): ConfigResult? {
        if (!WifiNetworkUtils.isConnectedToSsid(context, apSsid)) {
            AppLogger.instance.log("leave ap wifi, when configuring")
            return null
        }
        var result: ConfigResult? = null
        try {
            AppLogger.instance.log("send web config restart device")
            val headers = hashMapOf<String, String>()
            headers["Authorization"] = authorization
            headers["Accept"] =
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7"
            headers["Host"] = "10.10.100.254"
            headers["Referer"] = "http://10.10.100.254/autorestart.html"
            val urlEncodedFormData = JSONObject()
            // The only form field asks the device's autorestart page to restart it.
            urlEncodedFormData.put("HF_PROCESS_CMD", "RESTART")
            withTimeoutOrNull(10_000) {
                result = postWebForm(headers, urlEncodedFormData)
            }
        } catch (e: Exception) {
            AppLogger.instance.log("send web config restart device error", e)
            result = null
        }
        return result
    }

    private suspend fun checkWifiNetwork(
        account: String = "admin",
        auth: String = "admin",
        sn: String?,
        ssid: String?,
        password: String? = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
    ): Boolean {
        // The 10 s limit covers all three web requests together, although each also has its own 10
        // s limit.
        if (ssid.isNullOrEmpty()) {
            return false
        }
        if (!WifiNetworkUtils.isConnectedToSsid(context, apSsid)) {
            AppLogger.instance.log("leave ap wifi, when configuring")
            return false
        }
        val authorization = ApUtils.buildBasicAuth(account, auth)
        var configResult: ConfigResult? = null
        withTimeoutOrNull(10_000) {
            configResult = configureDeviceBlock(authorization, auth, ssid, password, encryptionWay)
        }
        return configResult?.status == true
    }

    /** LPB方式配网：依次设置工作模式、WiFi密钥和SSID后重启设备 */
    private suspend fun configureByLpb(
        sn: String?,
        ssid: String?,
        password: String? = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
    ) {
        // Order is AT+WMODE=STA, AT+WSKEY, AT+WSSSID, then AT+Z. lastErrorCode is set before each
        // step so the network callback stays quiet, and a failure finishes on the main thread with
        // that step's code.
        lastErrorCode = -3001
        val modeCmd = ApUtils.buildCommand(String.format("AT+WMODE=%s", "STA"), sn!!)
        var command = SendCommand(modeCmd, -3001, 0, true, true, arrayOf("+ok", "+OK"))
        var receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        lastErrorCode = -3002
        // Open networks send OPEN with key NONE; other types send encryptionWay.value with the
        // encoded password.
        val keyType = if (encryptionWay == EncryptionWayType.OPEN) "OPEN" else encryptionWay.value
        val key = if (encryptionWay == EncryptionWayType.OPEN) "NONE" else password
        val keyCmd = ApUtils.buildCommand(
            String.format("AT+WSKEY=%s,%s", keyType, ApUtils.encodePassword(key)), sn
        )
        command = SendCommand(keyCmd, -3002, 0, true, true, arrayOf("+ok", "+OK"))
        receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        lastErrorCode = -3003
        // The SSID is processed with false here, while the AT+YWFPW and AT+IGCPW commands pass
        // true.
        val ssidCmd = ApUtils.buildCommand(
            String.format("AT+WSSSID=%s", ApUtils.processSsid(ssid, false)), sn
        )
        command = SendCommand(ssidCmd, -3003, 0, true, true, arrayOf("+ok", "+OK"))
        receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        // Progress 4 marks the restart, and the reset code lets the network callback report 0
        // again while the device restarts.
        postProgress(4)
        lastErrorCode = -1
        val restartCmd = ApUtils.buildCommand("AT+Z", sn)
        command = SendCommand(restartCmd, -1, 0, false, false, arrayOf("+ok", "+OK"))
        receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        // Success 1000 is reported after 200 ms, without waiting for the device to join the
        // network.
        postProgress(5)
        delay(200)
        postResult(1000)
    }

    /** LPT方式配网：依次设置WiFi密钥、工作模式、重启计数和SSID后重启设备 */
    private suspend fun configureByLpt(
        sn: String?,
        ssid: String?,
        password: String? = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
    ) {
        // Same commands as LPB, but the key goes first and AT+RSTCOUNT=214028,0 is sent before the
        // SSID; failures report -4001..-4003, or -1 for the count and restart steps.
        lastErrorCode = -4001
        val keyType = if (encryptionWay == EncryptionWayType.OPEN) "OPEN" else encryptionWay.value
        val key = if (encryptionWay == EncryptionWayType.OPEN) "NONE" else password
        val keyCmd = ApUtils.buildCommand(
            String.format("AT+WSKEY=%s,%s", keyType, ApUtils.encodePassword(key)), sn!!
        )
        var command = SendCommand(keyCmd, -4001, 0, true, true, arrayOf("+ok", "+OK"))
        var receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        lastErrorCode = -4002
        val modeCmd = ApUtils.buildCommand(String.format("AT+WMODE=%s", "STA"), sn)
        command = SendCommand(modeCmd, -4002, 0, true, true, arrayOf("+ok", "+OK"))
        receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        lastErrorCode = -1
        val countCmd = ApUtils.buildCommand("AT+RSTCOUNT=214028,0", sn)
        command = SendCommand(countCmd, -1, 0, false, true, arrayOf("+ok", "+OK"))
        receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        lastErrorCode = -4003
        val ssidCmd = ApUtils.buildCommand(
            String.format("AT+WSSSID=%s", ApUtils.processSsid(ssid, false)), sn
        )
        command = SendCommand(ssidCmd, -4003, 0, true, true, arrayOf("+ok", "+OK"))
        receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        postProgress(4)
        lastErrorCode = -1
        val restartCmd = ApUtils.buildCommand("AT+Z", sn)
        // The restart command gives no expected replies, unlike the LPB restart.
        command = SendCommand(restartCmd, -1, 0, false, false)
        receiveData = sendWithRetry(command)
        if (isCommandFailed(command, receiveData)) {
            withContext(Dispatchers.Main) {
                finish(getErrorCode(receiveData, command.errorCode))
            }
            return
        }

        postProgress(5)
        delay(200)
        postResult(1000)
    }

    /** 先尝试单指令配网，失败后按设备支持的方式（LPT/LPB）配网 */
    private suspend fun runCommandFlow(
        sn: String?,
        ssid: String?,
        password: String? = "",
        encryptionWay: EncryptionWayType = EncryptionWayType.WPA2PSK_AES,
    ) {
        // AT+YWFPW is tried only if the Single method is allowed; if it is not, the flow goes
        // straight on to LPT/LPB.
        val sent = if (isMethodAllowed(ConfigMethodType.Single.key)) {
            sendWifiPassword(sn, ssid, password, encryptionWay)
        } else {
            false
        }
        if (sent) {
            postProgress(5)
            delay(200)
            postResult(1000)
            return
        }
        // When LPT/LPB is not allowed, the run ends with the last code, normally -1; for example,
        // a list holding only the Single key with a rejected AT+YWFPW ends with -1.
        if (!isMethodAllowed(ConfigMethodType.LPT_LPB.key)) {
            withContext(Dispatchers.Main) {
                finish(lastErrorCode)
            }
            return
        }
        when (detectMethod(sn)) {
            ConfigMethod.LPB -> configureByLpb(sn, ssid, password, encryptionWay)
            ConfigMethod.LPT -> configureByLpt(sn, ssid, password, encryptionWay)
            else -> withContext(Dispatchers.Main) {
                finish(lastErrorCode)
            }
        }
    }

    /**
     * The network is released first, while the context still exists, then the TCP client is
     * closed; only 1000 and 2000 are logged as success. The callback runs before cancelJobs, so it
     * fires even when finish is reached from inside mainJob.
     */
    private fun finish(code: Int) {
        unbindNetwork()
        stopHeartbeat()
        val label = if (code == 1000 || code == 2000) "success" else "failed"
        AppLogger.instance.log("config result: $label, code: $code")
        AppLogger.instance.log("------------end config------------")
        resultCallback?.onResult(code)
        cancelJobs()
    }

    /**
     * Public as well: cancels both jobs, clears state through reset, and clears running last so a
     * new run may start.
     */
    fun cancelJobs() {
        if (configJob?.isActive == true) {
            try {
                configJob?.cancel()
            } catch (_: Exception) {
            }
        }
        if (mainJob?.isActive == true) {
            try {
                mainJob?.cancel()
            } catch (_: Exception) {
            }
        }
        reset()
        running = false
    }

    /**
     * Clears the context and result callback but keeps progressCallback, methodList and restart,
     * so setup must supply a context again.
     */
    private fun reset() {
        stopHeartbeat()
        unbindNetwork()
        lastErrorCode = -1
        configJob = null
        mainJob = null
        resultCallback = null
        context = null
    }

    /**
     * Hands finish to the main thread without waiting; used by the network callback.
     */
    fun postCode(code: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            finish(code)
        }
    }

    private fun stopHeartbeat() {
        // Closes the shared client that every command uses.
        TcpClient.instance.close(true)
    }

    private fun unbindNetwork() {
        // Undoes the binding made in onAvailable so that app traffic goes back to the default
        // network, then drops the listener.
        connectivityManager?.bindProcessToNetwork(null)
        unregisterNetwork()
    }

    /**
     * Main-thread progress report for callers outside the coroutines here.
     */
    fun dispatchProgress(code: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            notifyProgress(code)
        }
    }
}
