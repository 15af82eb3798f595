/*
 * Checks the download module end to end against a local FileServer. Three downloads start
 * together, and the test waits for one emitted event per file. It then calls the query,
 * folder-listing and content methods on what was saved, and the missing third file shows the
 * failure path through each of them.
 */
package com.evsavo.monitor_app_bluetooth

import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.FileServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileDownloadModuleTest {
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    private val module = BluetoothPackage().createNativeModules(context).first { it.name == "SFRNDownloadFile" } as FileDownloadModule

    /**
     * Runs a callback-taking module method and returns the arguments that method passed to the
     * callback. The callback must fire before the method returns, otherwise args is still null and
     * the !! throws.
     */
    private fun answer(call: (Callback) -> Unit): Array<out Any?> {
        var args: Array<out Any?>? = null
        call(Callback { args = it })
        return args!!
    }

    @Test
    fun downloadsFilesThenFindsListsAndReadsThem() {
        FileServer(mapOf("fw.bin" to byteArrayOf(0x01, 0x2A, 0xFF.toByte()), "rule.txt" to "CS:1,2".toByteArray())).use { server ->
            val config = { id: String, file: String, type: String -> mapOf("fileId" to id, "fileUrl" to "${server.address}/$file", "fileType" to type) }
            module.startDownloadWithConfigs(Arguments.makeNativeArray(listOf(
                config("fw-1", "fw.bin", "2"), config("rule-1", "rule.txt", "1"), config("fw-2", "missing.bin", "2"))))
            val end = System.currentTimeMillis() + 10_000
            // Each round sleeps 20 ms and drains the Robolectric main looper so posted work runs.
            // The loop stops at three events or after 10 s, and a shortfall then shows up below as
            // a missing key.
            while (context.emittedEvents.size < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // The second item of each emitted event is its payload map. Events are keyed by fileId,
        // and a repeated id keeps the last event.
        val events = context.emittedEvents.map { it[1] as ReadableMap }.associateBy { it.getString("fileId") }
        assertEquals(listOf(true, true, false), listOf("fw-1", "rule-1", "fw-2").map { events.getValue(it).getBoolean("isSuccess") })
        val firmware = events.getValue("fw-1").getString("filePath")
        // The saved name is the fileId with the served file's extension: fw-1 plus .bin.
        assertEquals("fw-1.bin", File(firmware).name)

        assertEquals(listOf(true, firmware), answer { module.queryDownloadSuccessWithFileId("fw-1", "2", it) }.toList())
        assertEquals(listOf(false, ""), answer { module.queryDownloadSuccessWithFileId("fw-2", "2", it) }.toList())
        // Only fw-1.bin is listed under type "2", because the failed fw-2 left no file.
        assertEquals(listOf("fw-1.bin"), (answer { module.getCurrentFolderDataWithFileType("2", it) }[0] as ReadableArray).toArrayList())
        // Binary content comes back as uppercase hex, so bytes 0x01, 0x2A and 0xFF give "012AFF".
        // The .txt rule file on the next line comes back as its text.
        assertEquals("012AFF", answer { module.getContentWithFilePath(firmware, it) }[0])
        assertEquals("CS:1,2", answer { module.getContentWithFilePath(events.getValue("rule-1").getString("filePath"), it) }[0])
        // A path with no file behind it yields an empty string, not an error.
        assertEquals("", answer { module.getContentWithFilePath(File(File(firmware).parent, "fw-2.bin").path, it) }[0])
    }
}
