/*
 * Exposes file download and local file lookup to React Native as SFRNDownloadFile. JS passes a
 * list of configs to startDownloadWithConfigs, which builds one OkDownload task per entry in the
 * external files folder for that entry's type and enqueues them all with one shared listener. When
 * a task completes, taskEnd renames the file from its hash-based temporary name to fileId.suffix
 * and reports the result as an SFDownloadFiles event. The query methods then find files by that
 * final name.
 */
package com.evsavo.monitor_app_bluetooth

import android.net.Uri
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import com.evsavo.monitor_app_bluetooth.utils.FileUtil
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.sendEvent
import java.io.File
import java.io.IOException

class FileDownloadModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule() {
    private val TAG = "FileDownloadModule"
    /**
     * Cap on downloads running at the same time, handed to OkDownload's dispatcher in init.
     */
    private val MAX_THREAD = 5

    init {
        // The setter is static on DownloadDispatcher, so it applies to every OkDownload task in
        // the process, not only the ones this module enqueues, and it runs again each time a
        // module instance is created.
        DownloadDispatcher.setMaxParallelRunningCount(MAX_THREAD)
    }

    @ReactMethod
    @Throws(IOException::class)
    fun getContentWithFilePath(filePath: String, callback: Callback) {
        // Firmware files (suffix bin or sofar) come back as hex text through
        // FileUtil.getHexFromFile, and any other file, such as a txt safety rule, is read as plain
        // content; only the end of the path is compared against the bare suffix.
        val content: String =
            if (filePath.endsWith(FileType.firmware.suffix)
                || filePath.endsWith(FileType.G4_Firmware.suffix)
            ) {
                FileUtil.getHexFromFile(filePath)
            } else {
                FileUtil.getContentFromFile(filePath)
            }
        callback.invoke(content)
    }

    @ReactMethod
    fun getAppFlolderPath(callback: Callback) {
        // The callback always gets an empty string, and no folder is looked up.
        callback.invoke("")
    }

    @ReactMethod
    fun queryDownloadSuccessWithFileId(fileId: String, fileType: String, callback: Callback) {
        // An unknown fileType reports false with an empty path, as a missing file does.
        val type = FileType.values().firstOrNull { it.type == fileType } ?: return callback.invoke(false, "")
        // getExternalFilesDir returns null when external storage is unavailable, so listFiles is
        // skipped and the result is false with an empty path.
        val parent: File? = reactContext.getExternalFilesDir(type.folder)
        // This matches only the final name that taskEnd gives a completed download, so a file
        // still under its temporary hash name is not found; for example, fileId "abc" with
        // fileType "2" looks for abc.bin in the firmware folder.
        val fileList = parent?.listFiles { dir: File?, name: String -> name == "$fileId." + type.suffix }
        val isSuccess = !(fileList == null || fileList.isEmpty())
        val filePath = if (fileList == null || fileList.isEmpty()) "" else fileList[0].path
        callback.invoke(isSuccess, filePath)
    }

    @ReactMethod
    fun getCurrentFolderDataWithFileType(fileType: String, callback: Callback) {
        // The result holds bare file names, not paths, and can include downloads still under their
        // temporary hash names; it stays empty when the type is unknown, the folder is unavailable
        // or the folder has no files.
        val params: WritableArray = Arguments.createArray()
        val type = FileType.values().firstOrNull { it.type == fileType }
        // An unknown type must not fall back to the root files directory
        val parent: File? = type?.let { reactContext.getExternalFilesDir(it.folder) }
        val files = parent?.listFiles()
        if (files != null) {
            for (file in files) {
                params.pushString(file.name)
            }
        }
        callback.invoke(params)
    }

    @ReactMethod
    fun startDownloadWithConfigs(configs: ReadableArray?) {
        val list: MutableList<FileInfo> = ArrayList()
        if (configs != null) {
            for (i in 0 until configs.size()) {
                val map: ReadableMap = configs.getMap(i)
                // A null string becomes an empty string, and the entry is still added to the list
                // rather than skipped.
                val fileId: String = map.getString("fileId") ?: ""
                val fileUrl: String = map.getString("fileUrl") ?: ""
                val fileType: String = map.getString("fileType") ?: ""
                list.add(FileInfo(fileId, fileUrl, fileType))
            }
        }
        if (list.isNotEmpty()) {
            // All tasks are enqueued in one call and run in parallel up to MAX_THREAD; this method
            // returns at once, and results arrive later only as SFDownloadFiles events from the
            // listener's taskEnd.
            DownloadTask.enqueue(getDownloadTask(list), listener)
        } else {
            LogUtil.e(TAG, "download list is empty")
        }
    }

    /**
     * Shared by every task from startDownloadWithConfigs; only taskStart and taskEnd act, so no
     * progress is reported to JS.
     */
    private val listener = object : DownloadListener {

        override fun taskStart(task: DownloadTask) {
            LogUtil.i(TAG, "taskStart")
        }

        override fun connectTrialStart(task: DownloadTask, requestHeaderFields: Map<String, List<String>>) {
        }

        override fun connectTrialEnd(
            task: DownloadTask,
            responseCode: Int,
            responseHeaderFields: Map<String, List<String>>
        ) {

        }

        override fun downloadFromBeginning(
            task: DownloadTask,
            info: BreakpointInfo,
            cause: ResumeFailedCause
        ) {
        }

        override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
        }

        override fun connectStart(
            task: DownloadTask,
            blockIndex: Int,
            requestHeaderFields: Map<String, List<String>>
        ) {
        }

        override fun connectEnd(
            task: DownloadTask,
            blockIndex: Int,
            responseCode: Int,
            responseHeaderFields: Map<String, List<String>>
        ) {
        }

        override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
        }

        override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        }

        override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
            // Only tasks that carry a FileInfo tag, as set in getDownloadTask, produce an event;
            // any other task is only logged.
            if (task.tag is FileInfo) {
                val params: WritableMap = Arguments.createMap()
                val fileInfo: FileInfo = task.tag as FileInfo
                when (cause) {
                    EndCause.COMPLETED -> {
                        val type = FileType.values().firstOrNull { it.type == fileInfo.fileType }
                        val parentDir: File = task.parentFile!!
                        // The final name is fileId plus the type suffix; for example, fileId "abc"
                        // of type "1" becomes abc.txt inside the safety-rule folder and replaces
                        // the temporary hash name.
                        val newPath: String = parentDir.path + File.separator + "${fileInfo.fileId}." + type?.suffix
                        // fileId comes from JS, so a value with separators or .. could point
                        // outside the download folder; such a target is refused and reported as a
                        // failure.
                        if (isInsideFolder(parentDir, File(newPath))) {
                            task.file?.renameTo(File(newPath))
                            params.putBoolean("isSuccess", true)
                            params.putString("filePath", newPath)
                        } else {
                            LogUtil.e(TAG, "invalid fileId for download target")
                            params.putBoolean("isSuccess", false)
                            params.putString("filePath", "")
                        }
                    }
                    else -> {
                        // Any end cause other than COMPLETED, such as ERROR or CANCELED, is
                        // reported as a failure with an empty path.
                        params.putBoolean("isSuccess", false)
                        params.putString("filePath", "")
                    }
                }
                // fileId and fileType are sent back so JS can match each event to the config it
                // sent, because every task uses the same event name.
                params.putString("fileId", fileInfo.fileId)
                params.putString("fileType", fileInfo.fileType)
                params.putString("event", "SFDownloadFiles")
                sendEvent(reactContext, "SFDownloadFiles", params)
            }
            LogUtil.i(TAG, "taskEnd endCause=$cause realCause=$realCause")
        }
    }

    private fun isInsideFolder(parent: File, child: File): Boolean {
        return try {
            val basePath = parent.canonicalPath
            // The appended separator rejects a sibling that shares a prefix: with parent
            // /x/firmware, /x/firmware2/a.bin fails and /x/firmware/a.bin passes. canonicalPath
            // resolves .. first, the parent itself fails, and an IOException also yields false.
            child.canonicalPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    private fun getDownloadTask(fileInfoList: List<FileInfo>): Array<DownloadTask> {
        val droidTaskList = ArrayList<DownloadTask>(fileInfoList.size)
        for (fileInfo in fileInfoList) {
            val type: FileType? = FileType.values().firstOrNull { it.type == fileInfo.fileType }
            // The target folder is chosen per task from its fileType.
            val parent: File = reactContext.getExternalFilesDir(type?.folder)!!
            val uri: Uri = Uri.fromFile(parent)
            // Each task downloads under a temporary name made from fileId's hashCode plus the
            // suffix over one connection; for example, fileId "a" as firmware becomes 97.bin, and
            // taskEnd later renames it to a.bin.
            val droidTask: DownloadTask = DownloadTask.Builder(fileInfo.fileUrl, uri)
                .setFilename(fileInfo.fileId.hashCode().toString() + "." + type?.suffix)
                .setPassIfAlreadyCompleted(false) // 是否忽略已经完成的下载
                .setConnectionCount(1).build()
            // taskEnd uses this tag to recover the FileInfo for this task.
            droidTask.tag = fileInfo
            droidTaskList.add(droidTask)
        }
        return droidTaskList.toTypedArray()
    }

    override fun getName(): String {
        // JS reaches this module under this name in NativeModules.
        return "SFRNDownloadFile"
    }
}
