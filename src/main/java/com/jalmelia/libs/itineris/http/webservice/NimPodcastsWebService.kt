/*
 * Downloads an RSS podcast feed and turns up to maxItems of its item elements into PodcastItem
 * objects. loadChannelItemsFromUrl opens a connection wrapped for Firebase Performance and sets a
 * Cache-Control header chosen by RemoteDataSource. It then parses the stream with a DOM parser and
 * reads the channel image once, so every item shares it. A failure in one item is logged and that
 * item skipped, while a failure to connect or parse leaves the method by exception. The stream is
 * closed in every case, and the WorkerThread annotation marks the method for background threads
 * because it blocks on network I/O.
 */
package com.jalmelia.libs.itineris.http.webservice

import android.util.Log
import androidx.annotation.WorkerThread
import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import com.jalmelia.libs.itineris.utils.Loggable
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlin.math.min
import org.w3c.dom.Element
import org.w3c.dom.Node

object NimPodcastsWebService : Loggable {

    @WorkerThread
    fun loadChannelItemsFromUrl(channelUrl: String, maxItems: Int, forceNetwork: Boolean): ArrayList<PodcastItem> {
        val connection = FirebasePerfUrlConnection.instrument(URL(channelUrl).openConnection()) as URLConnection
        // forceNetwork only selects which header value to request; RemoteDataSource decides what
        // that value is.
        connection.setRequestProperty("Cache-Control", RemoteDataSource.getCacheControlHeader(forceNetwork))
        var inputStream: InputStream? = null

        try {
            // Throws IOException when the connection fails; the exception leaves the method after
            // the finally block runs.
            inputStream = connection.inputStream
            if (inputStream == null) {
                throw Exception("Cannot read stream from the url $channelUrl")
            }

            val factory = DocumentBuilderFactory.newInstance()
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: ParserConfigurationException) {
                // The platform parser does not support these features
            }
            val doc = factory.newDocumentBuilder().parse(inputStream)
            // Only the first channel is read; a feed with none makes the cast of null to Element
            // throw, which ends the whole call.
            val channel = doc.documentElement.getElementsByTagName("channel").item(0) as Element
            var imageUrl: String? = null
            // The nullable cast lets a feed without an image leave imageUrl null for every item.
            val image = channel.getElementsByTagName("image").item(0) as Element?
            if (image != null) {
                image.getElementsByTagName("url").item(0)?.let {
                    imageUrl = it.textContent
                }
            }
            val items = channel.getElementsByTagName("item")
            // For example, maxItems 10 with 25 items reads the first 10, and maxItems 0 or less
            // reads none.
            val loopCount = min(maxItems, items.length)
            val podcastItems = ArrayList<PodcastItem>()

            // Items without a url are dropped, so the returned list can be shorter than loopCount.
            for (i in 0 until loopCount) {
                try {
                    val node = items.item(i)
                    if (node.nodeType == Node.ELEMENT_NODE) {
                        val elem = node as Element
                        val title = elem.getElementsByTagName("title").item(0)?.textContent ?: ""
                        val guid = elem.getElementsByTagName("guid").item(0)?.textContent ?: ""
                        val description = elem.getElementsByTagName("description").item(0)?.textContent ?: ""
                        // getElementsByTagName never returns null, so the cast always runs; an
                        // item with no enclosure fails it and is skipped by the catch below.
                        val enclosure = elem.getElementsByTagName("enclosure")?.let { it.item(0) as Element }
                        // Duration comes as "hours:minutes:seconds", "minutes:seconds" or seconds
                        val duration = elem.getElementsByTagName("itunes:duration").item(0)?.textContent
                        // For example "12:30" gives (12*60+30)*1000 = 750000 ms and "1:02:03" gives
                        // ((1*60+2)*60+3)*1000 = 3723000 ms; an empty value gives null.
                        val durationInMillis = duration
                                ?.split(":".toRegex(), 0)
                                ?.dropLastWhile { it.isEmpty() }
                                ?.toTypedArray()
                                ?.run {
                                    try {
                                        // Folds left to right, multiplying the running total by 60
                                        // before adding each part. A non-numeric part such as
                                        // "1a:30" throws NumberFormatException, and the duration
                                        // becomes null.
                                        map { it.toLong() }.reduce { total, part -> total * 60L + part } * 1000L
                                    } catch (e: Exception) {
                                        Log.e(logTag(), "Failed to get podcast duration", e)
                                        null
                                    }
                                }
                        // getAttribute returns an empty string, not null, when the attribute is
                        // missing.
                        val url = enclosure?.getAttribute("url")
                        val link = elem.getElementsByTagName("link").item(0)?.textContent ?: ""
                        // A missing or non-numeric length makes valueOf throw, which skips the
                        // whole item.
                        val size = enclosure?.let { java.lang.Long.valueOf(it.getAttribute("length")) }
                        // The publication date is kept as an unparsed string.
                        val dateString = elem.getElementsByTagName("pubDate").item(0)?.textContent ?: ""
                        if (url != null) {
                            podcastItems.add(PodcastItem(title, description, url, size, dateString,
                                    durationInMillis, link, imageUrl, guid))
                        }
                    }
                } catch (e: Exception) {
                    // Caught per item, so one malformed entry does not lose the rest of the feed.
                    Log.e(logTag(), "Error while deserializing item $i from channel url $channelUrl", e)
                }
            }

            return podcastItems
        } finally {
            // A close failure is only logged, so it cannot replace the returned list or an
            // exception already in flight.
            inputStream?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    Log.e(logTag(), "failed to close the input stream !", e)
                }
            }
        }
    }
}
