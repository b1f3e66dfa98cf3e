/*
 * Loads a list of Category objects from a JSON array in an asset file, reading the text through
 * ConfigHelper and parsing it with Gson. An empty filename, an unreadable file, empty content and
 * a parse failure each log an INIT_ERROR and return an empty list instead of throwing, so callers
 * get the same result for a failure as for an empty array.
 */
package com.torlalia.io.libs.cmp.helpers

import android.content.Context
import android.util.Log

import com.torlalia.io.libs.cmp.CMPManager
import com.torlalia.io.libs.cmp.R
import com.torlalia.io.libs.cmp.objects.Category
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object CategoryHelper : ConfigHelper() {

    private val tag: String = CategoryHelper::class.java.simpleName

    fun parseCategories(context: Context, categoriesFilename: String): ArrayList<Category> {
        return buildCategoryObjects(context, categoriesFilename)
    }

    private fun buildCategoryObjects(
        context: Context,
        categoriesFilename: String
    ): ArrayList<Category> {
        if (categoriesFilename.isEmpty()) {
            Log.e(
                tag,
                "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: Config filename is null or empty, cannot get it from assets/ folder."
            )
            return arrayListOf()
        }

        // The inner function has a non-null return type, so once the read succeeds this returns
        // from it. The log below is reached only when the file could not be read.
        readFileFromAssetsFolder(context, categoriesFilename)?.apply {
            buildCategoryObjectsFromFileString(context, categoriesFilename, this)?.apply {
                return this
            }
        }

        Log.e(
            tag,
            "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: Cannot read " + categoriesFilename + " from assets/ folder."
        )
        return arrayListOf()
    }

    private fun buildCategoryObjectsFromFileString(
        context: Context, filename: String, fileString: String?
    ): ArrayList<Category> {
        return if (fileString == null || fileString.isEmpty()) {
            Log.e(
                tag,
                "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: Cannot build config from assets/" + filename + " which is a null or empty file"
            )
            arrayListOf()
        } else {
            try {
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds Category
                // elements rather than untyped maps.
                val typeToken = object : TypeToken<ArrayList<Category>>() {}.type
                // fromJson can yield null, for example for the JSON literal null, and that case
                // becomes an empty list.
                Gson().fromJson<ArrayList<Category>>(fileString, typeToken) ?: arrayListOf()
            } catch (e: Exception) {
                Log.e(
                    tag,
                    "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " + context.getString(
                        R.string.error_parsing, filename
                    )
                )
                arrayListOf()
            }
        }
    }
}
