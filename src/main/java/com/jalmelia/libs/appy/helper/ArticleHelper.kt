package com.jalmelia.libs.appy.helper

import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spanned
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.safety.Whitelist
import org.xml.sax.XMLReader

object ArticleHelper {

    fun fromHtml(html: String): Spanned {
        // Html.fromHtml handles li, ol and ul itself, so renaming them routes every list tag to
        // tagHandler below.
        val formatted = html
            .replace("<li>",  "<customli>")
            .replace("</li>", "</customli>")
            .replace("<ol>", "<customol>")
            .replace("</ol>", "</customol>")
            .replace("<ul>", "<customul>")
            .replace("</ul>", "</customul>")
		var parent : String = ""
		var olValue : Int = 1
		var firstElement : Boolean = true
		// parent, olValue and firstElement are shared by every list in this html; olValue is
		// reset to 1 at each ol tag.
		val tagHandler = object : Html.TagHandler {

			override fun handleTag(opening: Boolean, tag: String?, output: Editable, xmlReader: XMLReader?) {
				if (tag == "customul")
				{
					parent = "ul"
				} else if (tag == "customol") {
					parent = "ol"
					olValue = 1
				}
				if((tag == "customul" || tag == "customol"))
				{
					output.trim()
				}
				if (tag == "customli")
				{
					// Without a preceding ul or ol, parent is empty and the item is treated as an
					// ol item.
					if(parent.compareTo("ul") == 0){
						// handleTag fires on both the opening and closing tag, so firstElement
						// toggles and only every other call adds a marker; opening is not checked.
						if(firstElement == true)
						{
							output.append("\n\t" + "•" + "  ")
							firstElement = false
						} else {
							firstElement = true
						}
					} else {
						if(firstElement == true)
						{
							// With three items the markers read "1. ", "2. " and "3. ".
							output.append("\n\t" + olValue + ". ")
							olValue += 1
							firstElement = false
						} else {
							firstElement = true
						}
					}
				}
			}
		}
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             Html.fromHtml(formatted, Html.FROM_HTML_MODE_LEGACY, null, tagHandler)
        } else {
            @Suppress("DEPRECATION")
             Html.fromHtml(formatted, null, tagHandler)
        }
    }

	/**
	 * Trims the specified htmlContent and cleans it with the whitelist matching [cellType].
	 *
	 * @param htmlContent the HTML content to transform
	 * @param cellType the cell type
	 * @return the formatted HTML String
	 */
	fun transformHtmlContent(htmlContent: String, cellType: Int): String {
		var startIndex = 0
		var endIndex = htmlContent.length - 1
		var startIndexFound = false

		while (startIndex <= endIndex) {
			// Scans forward from the start until a non-padding char, then backward from the end,
			// like String.trim.
			val padChar = if (!startIndexFound) startIndex else endIndex
			// Any char up to a space counts as padding, which includes all control chars.
			val isPadding = htmlContent[padChar] <= ' '

			if (!startIndexFound) {
				if (!isPadding) {
					startIndexFound = true
				} else {
					startIndex++
				}
			} else {
				if (!isPadding) {
					break
				} else {
					endIndex--
				}
			}

		}

		// For an all-padding or empty input, startIndex ends at length and endIndex at length - 1,
		// giving an empty string.
		var transformedHtml = htmlContent.subSequence(startIndex, endIndex + 1).toString()
		transformedHtml = Jsoup.clean(transformedHtml, getWhitelist(cellType))
		// The parsed Document is not kept, so transformedHtml is not changed by this line.
		Jsoup.parse(transformedHtml).outputSettings(Document.OutputSettings().prettyPrint(false))
		// The cleaned HTML keeps its entities, so escaped markup stays text for Html.fromHtml.
		return transformedHtml
	}

	// Cell type 121 keeps the full basic whitelist, every other type drops p, blockquote and em
	private fun getWhitelist(cellType: Int): Whitelist =
		if (cellType != 121) {
			paragraphWhitelist
		} else {
			encadreWhitelist
		}

	/**
	 * A fresh Whitelist is built on each read, so removeTags never changes a shared instance.
	 */
	private val paragraphWhitelist: Whitelist
		get() = Whitelist.basic().removeTags("p", "blockquote", "em")

	private val encadreWhitelist: Whitelist
		get() = Whitelist.basic()
}
