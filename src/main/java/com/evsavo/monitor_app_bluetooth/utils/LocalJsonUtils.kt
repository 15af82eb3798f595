package com.evsavo.monitor_app_bluetooth.utils

import android.content.Context
import com.evsavo.monitor_app_bluetooth.enums.JsonFile
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.lang.reflect.Type

/**
 * Reads the JSON files bundled as assets (enums/JsonFile names them). Every call reads the file
 * again and returns a new object, so callers may change what they get.
 */
class LocalJsonUtils {

    companion object {
        @get:JvmName("instance")
        val instance: LocalJsonUtils by lazy { LocalJsonUtils() }

        fun getInstance(): LocalJsonUtils = instance
    }

    private val gson = Gson()

    // for the readers that are given no Context
    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun fromJson(json: String?, type: Type): Any? = gson.fromJson(json, type)

    /**
     * The keys of a page's entries, in file order: {"info":[{"key":...}, ...]}.
     */
    fun getKeyList(context: Context, jsonFile: JsonFile): List<String> {
        val info = JsonParser.parseString(readAsset(context, jsonFile.fileName))
            .asJsonObject.getAsJsonArray("info")
        return info.map { it.asJsonObject.get("key").asString }
    }

    /**
     * The model names, keyed by the model code that characters 3 to 5 of the serial number give.
     */
    fun getDeviceModel(context: Context): DeviceModelList? =
        gson.fromJson(readAsset(context, JsonFile.deviceModel.fileName), DeviceModelList::class.java)

    private fun readAsset(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}

class DeviceModelList(val info: ArrayList<DeviceModel?>? = null)

data class DeviceModel(val key: String? = null, val value: String? = null, val deviceId: String? = null)
