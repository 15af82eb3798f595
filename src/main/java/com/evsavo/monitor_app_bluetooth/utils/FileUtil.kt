/*
 * Moves bytes and text between strings and files. decoderBase64File runs base64Decode and writes
 * the result to a path. Asset or disk files are read whole and turned into hex through
 * ParseUtil.byte2Hex. Text files are read back with normalized line breaks, and text is written
 * into a folder created on demand. Most failures come back as false or "", though some
 * IOExceptions still reach the caller.
 */
package com.evsavo.monitor_app_bluetooth.utils

import android.content.Context
import android.util.Base64
import android.util.Log
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream

object FileUtil {


    /**
     * 解码base64文件并保存
     */
    fun decoderBase64File(
        base64Code: String,
        targetPath: String
    ): Boolean {
        // The stream is declared outside try so finally can close it. Because decoding runs first,
        // a bad Base64 string returns false without creating the target file.
        var out: OutputStream? = null
        try {
            Log.e("FilUtil","targetPath=$targetPath")
            val buffer = base64Decode(base64Code)
            out = FileOutputStream(targetPath)
            out.write(buffer)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            if (out != null) {
                out.close()
            }
        }
    }

    /**
     * Base64解码
     */
    fun base64Decode(input: String): ByteArray {
        // Empty input returns an empty array without calling Android's Base64.
        return if (0 == input.length) {
            ByteArray(0)
        } else {
            Base64.decode(input, Base64.NO_WRAP)
        }
    }

    @Throws(IOException::class)
    fun getHexFromFile(context: Context, fileName: String) : String{
        // Reads from the app's assets, not the file system, and a missing asset throws IOException
        // to the caller.
        val inputStream = context.assets.open(fileName)//打开指定资源对应的输入流
        val buffer = inputStream.use { it.readBytes() }
        return ParseUtil.byte2Hex(buffer)
    }

    /**
     * Only FileNotFoundException is caught and mapped to ""; any other read error still
     * propagates.
     */
    fun getHexFromFile(filePath: String) : String{
        try{
            val file = File(filePath)
            val inputStream = FileInputStream(file)
            val buffer = inputStream.use { it.readBytes() }
            return ParseUtil.byte2Hex(buffer)

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        }
    }

    @Throws(IOException::class)
    fun getContentFromFile(filePath: String): String{
        try{
            val stringBuilder = StringBuilder()
            val file = File(filePath)
            val inputStream = FileInputStream(file)
            val reader = BufferedReader(InputStreamReader(inputStream))
            reader.use {
                // readLine strips both \n and \r\n, and "\n" is added only between lines. For
                // example, "a\r\nb\n" comes back as "a\nb", with no trailing newline.
                var line = reader.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = reader.readLine()
                    if (line != null) {
                        stringBuilder.append("\n")
                    }
                }
            }
            return stringBuilder.toString()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        }
    }

    @Throws(IOException::class)
    fun saveFile(content:String ,fileFolder:String?, fileName:String) :String{
        var fileWriter: FileWriter? = null
        var bw: BufferedWriter? = null

        val file = File(fileFolder)
        if(!file.exists()) {
            file.mkdirs()
        }

        // FileWriter replaces any existing file at this path. The method returns this path on
        // success and "" when writing throws an IOException.
        val filePath = file.toString() + "/" + fileName
        val newFile = File(filePath)
        try {
            fileWriter = FileWriter(newFile)
            bw = BufferedWriter(fileWriter)
            bw.write(content)
            return filePath
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        } finally {
            // Closing the BufferedWriter flushes its buffer into fileWriter and closes that too,
            // so the second close acts on an already closed writer.
            if (bw != null) {
                bw.close()
            }
            if (fileWriter != null) {
                fileWriter.close()
            }
        }
    }
}
