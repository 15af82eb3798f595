package example

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.net.DhcpInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import com.evsavo.monitor.wificonfig.WifiPackage
import com.evsavo.monitor_app_bluetooth.AppInstallModule
import com.evsavo.monitor_app_bluetooth.BluetoothPackage
import com.evsavo.monitor_app_bluetooth.protocol.four.DbManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWifiInfo
import standin.DataLoggerDevice
import standin.FileServer
import standin.InverterFiles
import standin.G3Registers
import standin.InverterDevice
import standin.SmartLinkDevice
import java.io.File
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * The example host: does React Native's part for one script (-Dcalls=examples/x.json). It creates both
 * packages, starts the stand-in devices the script names, calls module methods by name with the
 * script's arguments (callbacks and promises print what they get), prints every event sent to JS, and
 * runs the main looper between calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppUpdateManagerFactory::class], instrumentedPackages = ["com.google.android.play.core.appupdate"])
class ExampleHost {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val closers = mutableListOf<AutoCloseable>()
    private val inverters = mutableMapOf<String, InverterDevice>()
    /** "{name}" in a script's arguments stands for these (stand-in addresses, folders). */
    private val vars = mutableMapOf("externalFiles" to app.getExternalFilesDir(null)!!.path, "year" to java.time.Year.now().toString())
    private var updateFlowShown = false
    /** The file side of the inverter stand-ins that have one: what they received is printed at the end. */
    private val inverterFiles = mutableMapOf<String, InverterFiles>()

    @Test
    fun run() {
        val script = JSONObject(File(System.getProperty("example.script")!!).readText())
        context.setEventListener { name, data -> println("event    $name $data") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(activity)
        script.optJSONObject("phone")?.let { phone(it) }
        // The store channel the embedding app was built for (its build sets it).
        AppInstallModule.CHANNEL = script.optString("channel")
        script.optJSONObject("devices")?.let { devices -> devices.keys().forEach { startDevice(it, substitute(JSONArray().put(devices.getJSONObject(it))).getJSONObject(0)) } }
        val modules = (WifiPackage().createNativeModules(context) + BluetoothPackage().createNativeModules(context))
            .associateBy { it.name }
        try {
            val calls = script.getJSONArray("calls")
            for (i in 0 until calls.length()) {
                val step = calls.getJSONObject(i)
                when {
                    step.has("wait") -> pump(step.getLong("wait"))
                    step.has("phone") -> phone(step.getJSONObject("phone"))
                    // what a stand-in inverter holds: {"registers": ["A2E4"], "device": "inverter-g4"}
                    step.has("registers") -> step.getJSONArray("registers").let { r ->
                        val device = inverters.getValue(step.getString("device"))
                        println("holds    ${(0 until r.length()).joinToString(" ") { r.getString(it) + "=" + "%04X".format(device.register(r.getString(it).toInt(16))) }}")
                    }
                    step.has("advanceClock") -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step.getLong("advanceClock")))
                    step.has("activityResult") -> step.getJSONArray("activityResult").let {
                        println("result   request ${it.getInt(0)} result ${it.getInt(1)}")
                        context.onActivityResult(activity, it.getInt(0), it.getInt(1), null)
                    }
                    else -> call(modules.getValue(step.getString("module")), step.getString("method"), substitute(step.optJSONArray("args") ?: JSONArray()))
                }
                pump(step.optLong("then", 200))
                shadowOf(app).nextStartedActivity?.let { println("activity ${it.action}${it.data?.let { data -> " $data" } ?: ""}") }
                (ShadowAppUpdateManagerFactory.store as? FakeAppUpdateManager)?.takeIf { it.isImmediateFlowVisible && !updateFlowShown }?.let {
                    updateFlowShown = true
                    println("store    immediate update flow shown")
                }
            }
        } finally {
            inverterFiles.forEach { (name, files) ->
                println("device   $name received firmware ${files.firmware().size} bytes, checked whole ${files.complete()}, sha-256 ${sha256(files.firmware())}")
            }
            closers.forEach { it.close() }
            ShadowAppUpdateManagerFactory.store = null
        }
    }

    /** The phone's state, through Robolectric's shadows. */
    private fun phone(phone: JSONObject) {
        val wifi = app.getSystemService(WifiManager::class.java)
        phone.optJSONObject("wifi")?.let {
            val info: WifiInfo = ShadowWifiInfo.newInstance()
            shadowOf(info).setSSID(it.getString("ssid"))
            shadowOf(info).setBSSID(it.optString("bssid", null))
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
            shadowOf(wifi).setConnectionInfo(info)
            shadowOf(wifi).setDhcpInfo(DhcpInfo().apply {
                gateway = ipv4(it.getString("gateway"))
                ipAddress = ipv4(it.getString("ip"))
            })
        }
        phone.optJSONArray("permissions")?.let { granted ->
            shadowOf(app).grantPermissions(*Array(granted.length()) { granted.getString(it) })
        }
        if (phone.has("canRequestPackageInstalls")) {
            shadowOf(app.packageManager).setCanRequestPackageInstalls(phone.getBoolean("canRequestPackageInstalls"))
        }
        phone.optJSONObject("files")?.let { files ->
            files.keys().forEach { File(vars.getValue("externalFiles"), it).apply { parentFile!!.mkdirs() }.writeText(files.getString(it)) }
        }
        if (phone.has("bluetooth")) {
            val on = phone.getBoolean("bluetooth")
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
            app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
        }
        if (phone.optBoolean("locationPermission")) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (phone.has("gps")) {
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, phone.getBoolean("gps"))
        }
    }

    private fun ipv4(address: String) =
        ByteBuffer.wrap(InetAddress.getByName(address).address).order(ByteOrder.LITTLE_ENDIAN).int

    private fun startDevice(name: String, args: JSONObject) {
        println("device   $name $args")
        when (name) {
            "smartlink" -> {
                val device = SmartLinkDevice(args.getString("ssid"), args.getString("password"), args.getString("mac"), args.getString("ip"))
                System.setProperty("smartlink.host", "127.0.0.1")
                System.setProperty("smartlink.port", device.port.toString())
                closers += device
            }
            "logger" -> {
                val device = DataLoggerDevice(args.getString("sn"), args.getString("ssid"), args.getString("password"), args.getString("ip"))
                System.setProperty("apconfig.host", "127.0.0.1")
                System.setProperty("apconfig.port", device.port.toString())
                args.optJSONObject("ble")?.let { device.bluetooth(it.getString("name"), it.getString("mac")) }
                closers += device
            }
            "fileserver" -> {
                val files = args.getJSONObject("files")
                val server = FileServer(files.keys().asSequence().associateWith { files.getString(it).toByteArray() })
                vars["fileserver"] = server.address
                closers += server
            }
            "playstore" -> {
                shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
                ShadowAppUpdateManagerFactory.store = FakeAppUpdateManager(app).apply {
                    if (args.has("availableVersionCode")) setUpdateAvailable(args.getInt("availableVersionCode"), AppUpdateType.IMMEDIATE)
                }
            }
            // the inverter stand-ins (G3 or G4 by their name), registers as {"4E20": "0001"}
            "inverter-g3", "inverter-g4" -> {
                val device = InverterDevice(args.getString("name"), args.getString("mac"), args.getInt("rssi"))
                // a G4 inverter has every register the polling loop reads (0 unless the script says)
                if (name == "inverter-g4") runBlocking(Dispatchers.IO) {
                    DbManager.init(app)
                    DbManager.getAllInterface().forEach { (it.startAddress!! until it.startAddress!! + it.registerCount!!).forEach { a -> device.register(a, 0) } }
                }
                if (args.optBoolean("g3Pages")) G3Registers.fill(device)
                // files as {"event": "hex"}, energy as {"1/2026-03-01": 0.01 kWh}, identification objects as {"87": "1=model"}
                val files = args.optJSONObject("files")
                if (files != null || args.optBoolean("files")) inverterFiles[name] = InverterFiles.install(device).apply {
                    files?.keys()?.forEach { this.files[it] = files.getString(it).chunked(2).map { b -> b.toInt(16).toByte() }.toByteArray() }
                    args.optJSONObject("energy")?.let { e -> e.keys().forEach { energy[it] = e.getLong(it) } }
                    args.optJSONObject("identification")?.let { o -> o.keys().forEach { objects[it.toInt(16)] = o.getString(it) } }
                }
                args.optJSONObject("registers")?.let { r -> r.keys().forEach { device.register(it.toInt(16), r.getString(it).toInt(16)) } }
                closers += device.start()
                inverters[name] = device
            }
            else -> error("unknown device $name")
        }
    }

    /**
     * Also "{hex:path}" (a file's bytes as hex text, as JS reads a .bin file), "{text:path}" (a file's text) and
     * "{path:path}" (the file's absolute path, as JS hands a downloaded file on), the path relative to the script's folder.
     */
    private fun substitute(args: JSONArray) =
        JSONArray(Regex("\\{(hex|text|path):([^}]+)}").replace(vars.entries.fold(args.toString()) { text, (name, value) -> text.replace("{$name}", value.replace("/", "\\/")) }) {
            val path = it.groupValues[2].replace("\\/", "/")
            val file = File(File(System.getProperty("example.script")!!).parentFile, path)
            if (it.groupValues[1] == "path") return@replace file.absolutePath.replace("/", "\\/")
            val bytes = file.readBytes()
            println("file     $path ${bytes.size} bytes, sha-256 ${sha256(bytes)}")
            if (it.groupValues[1] == "hex") bytes.joinToString("") { b -> "%02X".format(b) } else JSONObject.quote(String(bytes)).drop(1).dropLast(1)
        })

    private fun sha256(bytes: ByteArray) =
        java.security.MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun call(module: NativeModule, name: String, args: JSONArray) {
        val method = module.javaClass.methods.first { it.name == name && it.isAnnotationPresent(com.facebook.react.bridge.ReactMethod::class.java) }
        var next = 0
        val values = method.parameterTypes.map { type ->
            when (type) {
                Callback::class.java -> Callback { println("callback $name ${Arguments.makeNativeArray(it.toList())}") }
                Promise::class.java -> Promise { println("promise  $name ${Arguments.makeNativeArray(listOf(it))}") }
                else -> convert(args.get(next++), type)
            }
        }
        // a file's content (hex) is shown by its start and size
        println("call     ${module.name}.$name ${args.toString().replace(Regex("[0-9A-F]{64,}")) { "${it.value.take(16)}...(${it.value.length / 2} bytes)" }}")
        method.invoke(module, *values.toTypedArray())
    }

    private fun convert(value: Any, type: Class<*>): Any? = when {
        value == JSONObject.NULL -> null
        type == ReadableMap::class.java -> Arguments.makeNativeMap(json(value) as Map<String, Any>)
        type == ReadableArray::class.java -> Arguments.makeNativeArray(json(value) as List<*>)
        type == Int::class.javaPrimitiveType -> (value as Number).toInt()
        type == Double::class.javaPrimitiveType -> (value as Number).toDouble()
        else -> value
    }

    private fun json(value: Any): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { json(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { json(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    /** Lets background threads work for [millis] while the main looper runs what they post. */
    private fun pump(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
