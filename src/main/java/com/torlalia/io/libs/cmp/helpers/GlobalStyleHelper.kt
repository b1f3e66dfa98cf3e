/*
 * Reads a pages definition JSON file from the app's assets and turns its top-level "globalStyle"
 * object into a GlobalStyle. Control runs from parseStyle to buildGlobalStyleObject, which checks
 * the filename and reads the file, then to parseGlobalStyleFromFileString, which parses the JSON
 * and finds the key, then to createGlobalStyle, which extracts the fields. Each stage logs an
 * INIT_ERROR and returns null when it fails, so callers only need to null-check the final result.
 * A file that parses but has no usable globalStyle entry yields a default GlobalStyle rather than
 * null.
 */
package com.torlalia.io.libs.cmp.helpers

import android.content.Context
import android.util.Log
import com.torlalia.io.libs.cmp.CMPManager
import com.torlalia.io.libs.cmp.R
import com.torlalia.io.libs.cmp.objects.GlobalStyle
import com.torlalia.io.libs.cmp.objects.Style
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * Utility class to parse globalStyle property
 * from pages definition file
 */
object GlobalStyleHelper {
    /**
     * Log messages from this object are tagged with PageHelper's fully qualified class name, not
     * with this object's own name.
     */
    private val tag = PageHelper::class.java.name

    /**
     * Parse GlobalStyle from pages definition file
     * @param context Current [Context]
     * @param pagesFilename path to pages definition file
     * @return generated [GlobalStyle] object
     */
    fun parseStyle(context: Context, pagesFilename: String): GlobalStyle? {
        // Null here means the name was empty, the file could not be read or its JSON could not be
        // parsed; each case is already logged further down, so only success is logged here.
        val globalStyle = buildGlobalStyleObject(context, pagesFilename)
        if (globalStyle != null) {
            Log.d(tag, "Style correctly initialized from assets/$pagesFilename")
        }

        return globalStyle
    }

    /**
     * Build globalStyle Object from pages definition file
     * @param context Current [Context]
     * @param pagesFilename path to pages definition file
     * @return generated [GlobalStyle] object
     */
    private fun buildGlobalStyleObject(context: Context, pagesFilename: String): GlobalStyle? {
        // An empty name is rejected before any asset access is attempted.
        if (pagesFilename.isEmpty()) {
            Log.e(
                tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            "Config filename is null or empty, cannot get it from assets/ folder."
            )
            return null
        }

        // The file is read through PageHelper, so both helpers load the assets file the same way;
        // a null result means it could not be read.
        val fileString = PageHelper.readFileFromAssetsFolder(context, pagesFilename)
        return if (fileString != null) {
            parseGlobalStyleFromFileString(context, pagesFilename, fileString)
        } else {
            Log.e(
                tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            "Cannot read $pagesFilename from assets/ folder."
            )
            null
        }
    }

    /**
     * Parse GlobalStyle
     * @param context Current [Context]
     * @param filename path to pages definition file
     * @param fileString content of pages definition file
     * @return generated [GlobalStyle] object
     */
    private fun parseGlobalStyleFromFileString(context: Context, filename: String, fileString: String?): GlobalStyle? {
        if (fileString.isNullOrEmpty()) {
            Log.e(
                tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            "Cannot build config from assets/$filename which is a null or empty file"
            )
            return null
        }

        return try {
            var globalStyle: GlobalStyle? = null

            // Malformed JSON throws here, and a top-level value that is not an object throws at
            // asJsonObject; both end in the catch and give null.
            val obj = JsonParser().parse(fileString)
            // Every top-level entry is scanned, but only the one keyed "globalStyle" is used; the
            // page entries beside it are ignored here.
            for (jsonPage in obj.asJsonObject.entrySet()) {
                if (jsonPage.key == "globalStyle") {
                    globalStyle = createGlobalStyle(jsonPage)
                }
            }
            // Null means either that there was no "globalStyle" key or that createGlobalStyle
            // failed; both fall back to a default GlobalStyle, so a successfully parsed file never
            // yields null.
            if(globalStyle == null) {
                Log.e(
                    tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            "Cannot build config from assets/$filename which is a null or empty file"
                )
                globalStyle = GlobalStyle()
            }
            globalStyle
        } catch (e: Exception) {
            // The message comes from string resources, which is why this method needs the Context.
            Log.e(
                tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                        context.getString(R.string.error_parsing, filename)
            )
            null
        }

    }

    /**
     * Helper method to generate GlobalStyle from pages/configuration json file
     */
    private fun createGlobalStyle(jsonGlobalStyle: Map.Entry<String, JsonElement>): GlobalStyle? {
        // The five top-level keys read below are required: get returns null for a missing one, so
        // asString or asBoolean throws, the catch returns null, and the caller substitutes a
        // default GlobalStyle. For example, leaving out "whiteStatusBar" also discards the colors
        // already read.
        try {
            val globalStyle = GlobalStyle()
            val globalStyleJsonObject = jsonGlobalStyle.value.asJsonObject

            globalStyle.headerBackgroundColorHex = globalStyleJsonObject.get("headerBackgroundColorHex").asString
            globalStyle.bodyBackgroundColorHex = globalStyleJsonObject.get("bodyBackgroundColorHex").asString
            globalStyle.footerBackgroundColorHex = globalStyleJsonObject.get("footerBackgroundColorHex").asString

            globalStyle.whiteStatusBar = globalStyleJsonObject.get("whiteStatusBar").asBoolean

            globalStyle.headerImageName = globalStyleJsonObject.get("headerImageName").asString

            // The "styles" object itself is required, and each of its entries becomes one Style
            // named by its key. Inside a style every property is optional and defaults to an empty
            // string, so {"title": {"fontSize": "18"}} yields Style("title", "", "18", "", "", "",
            // "", "").
            val styles = globalStyleJsonObject.get("styles").asJsonObject
            for ((title, value) in styles.entrySet()) {
                val style = value.asJsonObject
                globalStyle.styles.add(
                    Style(
                        title,
                        if (style.has("fontFamily")) style.get("fontFamily").asString else "",
                        if (style.has("fontSize")) style.get("fontSize").asString else "",
                        if (style.has("textHexColor")) style.get("textHexColor").asString else "",
                        if (style.has("backgroundHexColor")) style.get("backgroundHexColor").asString else "",
                        if (style.has("borderHexColor")) style.get("borderHexColor").asString else "",
                        if (style.has("cornerRadius")) style.get("cornerRadius").asString else "",
                        if (style.has("borderWidth")) style.get("borderWidth").asString else ""
                    )
                )
            }
            return globalStyle
        } catch (e: Exception) {
            Log.e(
                tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                        "globalStyle cannot be parsed as jsonObject"
            )
        }
        // Reached only after the catch has logged the failure.
        return null
    }
}
