/*
 * Reads text from classloader resources or from app assets into strings, and deletes files by
 * path. None of the methods throws. A failed delete returns false. A missing resource gives an
 * empty string. A read error gives an empty string for classloader resources and whatever was read
 * so far for assets. EmbedHelper loads its HTML templates through getAssetFileContent.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import android.util.Log
import com.jalmelia.libs.appy.utils.Loggable
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * Helper usage to manipulate files
 *
 */
object FileHelper: Loggable {

    /**
     * Deletes the file at [filePath]
     *
     * @param filePath the path of the file.
     */
    fun deleteFile(filePath : String) : Boolean {
        // Returns false when the file is absent, when delete fails, or when an exception such as a
        // SecurityException occurs.
        return try {
            val file = File(filePath)
            file.exists() && file.delete()
        } catch (e: Exception) {
            Log.e(logTag(), "Could not delete file : $filePath", e)
            false
        }
    }

    fun getFileContent(clazz: Class<*>, filePath: String): String {
        // Returns an empty string when the class has no classloader or the resource is not found.
        val classLoader = clazz.classLoader ?: return ""
        val inputRead = classLoader.getResourceAsStream(filePath)?:return ""
        var fileContent = ""
        try {
            BufferedReader(
                    InputStreamReader(inputRead, Charset.forName("UTF-8"))).use { reader ->
                val sb = StringBuilder()

                var line = reader.readLine()
                while (line != null) {
                    sb.append(line)
                    // A newline is appended after every line, including the last, so CRLF input
                    // comes back with LF endings and a trailing newline.
                    sb.append('\n')
                    line = reader.readLine()
                }

                // fileContent is assigned only after the whole read succeeds, so an IOException
                // partway through leaves it as an empty string.
                fileContent = sb.toString()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return fileContent
    }


    /**
     * The filename is relative to the app's assets folder, for example www/html/embed.html.
     */
    fun getAssetFileContent(context: Context, filename: String): String {
        val sb = StringBuilder()
        try {
            // The stream is closed after reading. Reads use the platform default charset, and any failure
            // returns whatever was read so far.
            val `is` = context.assets.open(filename)
            BufferedReader(InputStreamReader(`is`)).use { br ->
                var ch = br.read()
                while (ch != -1) {
                    sb.append(ch.toChar())
                    ch = br.read()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb.toString()
    }

}
