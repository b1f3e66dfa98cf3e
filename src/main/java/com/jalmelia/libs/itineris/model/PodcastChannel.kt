package com.jalmelia.libs.itineris.model

import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Class model for a Podcast which is received from the backend. A Podcast program has
 * one or more of these podcast channels
 */
class PodcastChannel : Serializable {

    /**
     * Class to deserialize a list of PodcastChannel, skipping the items that lack a
     * `title` or a `url`
     */
    class PodcastChannelListDeserializer : AbsListDeserializer<PodcastChannel>() {
        /**
         * Items are parsed into this class after the mandatory-key filter has run.
         */
        override fun getGenericTypeClass(): Class<PodcastChannel> {
            return PodcastChannel::class.java
        }

        /**
         * Override the mandatory keys to contain both the `title` and the `url` fields
         *
         * @return an array with values "title" and "url"
         */
        override fun getOtherMandatoryKeys(): Array<String> {
            // These lateinit fields must be present, or reading them later would throw
            // UninitializedPropertyAccessException.
            return arrayOf("title", "url")
        }
    }

    /**
     * This is the parent program's title, this value is set at runtime
     */
    lateinit var parentProgramTitle: String

    /**
     * This is the link/url of the channel we must query the server for
     */
    @SerializedName("url")
    lateinit var url: String

    /**
     * Optional fields; they stay null when the keys are absent.
     */
    @SerializedName("image_url")
    var imageUrl: String? = null
        private set

    @SerializedName("summary")
    var summary: String? = null
        private set

    @SerializedName("title")
    lateinit var title: String

    /**
     * This is the list of all the podcast items that a channel contains
     */
    var podcastItems: ArrayList<PodcastItem>? = null

    /**
     * Linear search by url; it returns null when the items were never loaded or nothing matches.
     */
    fun getItem(itemUrl: String): PodcastItem? {
        return podcastItems?.firstOrNull { it.url == itemUrl }
    }
}
