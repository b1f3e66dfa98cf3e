/*
 * Base class that lets config helpers read a whole asset file as text. readFileFromAssetsFolder
 * returns the content, or null after logging why the read failed, with separate messages for I/O
 * errors, runtime errors and any other Throwable. Subclasses such as CategoryHelper treat null as
 * "cannot read".
 */
package com.torlalia.io.libs.cmp.helpers

import android.content.Context
import android.util.Log

import com.torlalia.io.libs.cmp.CMPManager

import java.io.IOException

open class ConfigHelper {

    private val tag: String = ConfigHelper::class.java.name

    fun readFileFromAssetsFolder(context: Context, filename: String): String? {
        var fileString: String? = null
        try {
            // use closes the reader and its underlying asset stream even when readText throws.
            fileString = context.assets.open(filename).bufferedReader().use {
                it.readText()
            }
        } catch (e: IOException) {
            Log.e(
                tag,
                "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: Cannot open file " + filename + ", please check your assets/ folder. Config files must be stored in it."
            )
        } catch (e: RuntimeException) {
            Log.e(
                tag,
                "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: Cannot read file " + filename + ", please check your config file."
            )
        } catch (e: Throwable) {
            // Any other Throwable, including Errors, is logged with its message, and null is
            // returned.
            Log.e(
                tag,
                "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: Cannot read file " + filename + ", " + e.message
            )
        }
        return fileString
    }
}
