/*
 * Turns every top-level entry of the pages definition JSON into a Page that holds its
 * PageElements. parsePages hands off to buildPagesObjects, which checks the filename and reads the
 * asset; parsePagesFromFileString then parses the JSON, and createPage converts each entry.
 * Failures never come back as null: a missing name or an unreadable or malformed file yields an
 * empty list, while a single bad page is dropped and the rest are kept. The "globalStyle" entry,
 * which GlobalStyleHelper parses, is still returned here as a Page with no elements.
 */
package com.torlalia.io.libs.cmp.helpers

import android.content.Context
import android.util.Log
import com.torlalia.io.libs.cmp.CMPManager
import com.torlalia.io.libs.cmp.R
import com.torlalia.io.libs.cmp.objects.Page
import com.torlalia.io.libs.cmp.objects.PageElement
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * Utility class to parse pages property
 * from pages definition file
 */
object PageHelper : ConfigHelper() {

    private val tag = PageHelper::class.java.simpleName

    /**
     * Parse Pages from pages definition file
     * @param context Current Context
     * @param pagesFilename path to pages definition file
     * @return generated [ArrayList] of [Page] objects
     */
    fun parsePages(context: Context, pagesFilename: String): ArrayList<Page> {
        return buildPagesObjects(context, pagesFilename)
    }

    /**
     * Build Pages List from pages definition file
     * @param context Current Context
     * @param pagesFilename path to pages definition file
     * @return generated [ArrayList] of [Page] objects
     */
    private fun buildPagesObjects(context: Context, pagesFilename: String): ArrayList<Page> {
        if (pagesFilename.isEmpty()) {
            Log.e(
                tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            "Config filename is null or empty, cannot get it from assets/ folder."
            )
            // Returns a new empty list rather than null, so callers can iterate without checks.
            return arrayListOf()
        }

        // Null means the asset could not be read.
        val fileString = readFileFromAssetsFolder(context, pagesFilename)
        return if (fileString != null) {
            parsePagesFromFileString(context, pagesFilename, fileString)
        } else {
            Log.e(
                tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            "Cannot read $pagesFilename from assets/ folder."
            )
            arrayListOf()
        }

    }


    /**
     * Parse Array of Pages
     * @param context Current Context
     * @param filename path to pages definition file
     * @param fileString content of pages definition file
     * @return generated [ArrayList] of [Page] objects
     */
    private fun parsePagesFromFileString(context: Context, filename: String, fileString: String?): ArrayList<Page> {
        val pages = arrayListOf<Page>()
        // An empty file is logged and falls through to return the still-empty list.
        if (fileString.isNullOrEmpty()) {
            Log.e(
                tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            "Cannot build config from assets/$filename which is a null or empty file"
            )
        } else {
            try {
                val obj = JsonParser().parse(fileString)
                // Pages keep the order of the JSON entries; a null from createPage skips only that
                // page.
                for (jsonPage in obj.asJsonObject.entrySet()) {
                    val page = createPage(jsonPage)
                    page?.let { pages.add(it) }
                }
            } catch (e: Exception) {
                Log.e(
                    tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            context.getString(R.string.error_parsing, filename)
                )
                // A parse error or a top level that is not an object discards everything,
                // including pages already added before the failure.
                return arrayListOf()
            }
        }

        return pages
    }

    /**
     * Helper method to generate Pages from pages/configuration json file
     */
    private fun createPage(jsonPage: Map.Entry<String, JsonElement>): Page? {
        val pageTitle = jsonPage.key
        val elements = arrayListOf<PageElement>()
        // The globalStyle entry skips element parsing, so it comes back as a Page titled
        // "globalStyle" with an empty element list, not as null.
        if (pageTitle != "globalStyle") {
            try {
                val pageElements = jsonPage.value.asJsonObject.entrySet()
                for ((elementTitle, elementValue) in pageElements) {
                    // A plain value is shorthand for an element that has only a style: "header":
                    // "bigTitle" gives title "header" and style "bigTitle". Numbers and booleans
                    // become their string form through asString.
                    if (elementValue.isJsonPrimitive) {
                        val pageElement = PageElement()
                        pageElement.title = elementTitle
                        pageElement.style = elementValue.asString
                        elements.add(pageElement)
                    } else if (elementValue.isJsonObject) {
                        // An object value may carry text, style, titleStyle and subTitleStyle;
                        // other keys are ignored, and absent ones leave PageElement's defaults.
                        // Arrays and JSON nulls match neither branch and are skipped without
                        // error.
                        val pageElement = PageElement()
                        pageElement.title = elementTitle
                        for ((key, value) in elementValue.asJsonObject.entrySet()) {
                            if (key == "text") {
                                pageElement.text = value.asString
                            }
                            if (key == "style") {
                                pageElement.style = value.asString
                            }
                            if (key == "titleStyle") {
                                pageElement.titleStyle = value.asString
                            }
                            if (key == "subTitleStyle") {
                                pageElement.subTitleStyle = value.asString
                            }

                        }
                        elements.add(pageElement)
                    }
                }
            } catch (e: Exception) {
                // A page value that is not an object, or any element value that cannot be read as
                // a string, drops the whole page.
                Log.e(
                    tag, "${CMPManager.ErrorType.ERROR} - ${CMPManager.ErrorCode.INIT_ERROR}: " +
                            "Cannot parse globalStyle as jsonObject"
                )
                return null
            }

        }
        return Page(pageTitle, elements)
    }
}
