package com.jalmelia.libs.itineris.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

/**
 * Class model for a Podcast Program
 */
class PodcastProgram : Serializable {

    /**
     * Class to deserialize a list of PodcastProgram, skipping the items that lack a `title`
     */
    class PodcastProgramListDeserializer : AbsListDeserializer<PodcastProgram>() {
        override fun getGenericTypeClass(): Class<PodcastProgram> {
            return PodcastProgram::class.java
        }

        /**
         * Override the mandatory keys to contain only the `title` field
         *
         * @return an array with only the value "title"
         */
        override fun getOtherMandatoryKeys(): Array<String> {
            return arrayOf("title")
        }
    }

    /**
     * The list deserializer guarantees this key, but a program parsed by another path may leave
     * title uninitialized.
     */
    @SerializedName("title")
    lateinit var title: String

    @SerializedName("image_url")
    var imageUrl: String? = null
        private set

    @SerializedName("summary")
    var summary: String? = null
        private set

    /**
     * Property that will contain the "podcasts" list of channels from the received json data.
     * A channel would be a link to a list of podcast episodes.
     */
    @SerializedName("podcasts")
    private var podcastChannels: List<PodcastChannel> = arrayListOf()

    /**
     * A map to easier search a channel by its lowercased title, populated from
     * `podcastChannels` when it is empty
     */
    private var channelsMap = HashMap<String, PodcastChannel>()

    /**
     * The show id
     */
    var showId: Int = 0

    /**
     * Whether the current program contains only one channel
     *
     * @return true if the program contains only one channel, false otherwise
     */
    fun hasSingleChannel(): Boolean {
        // Callers should check this before the single-channel getters, which index the list
        // directly.
        return podcastChannels.size == 1
    }

    /**
     * Returns the podcast's single channel title. If this channel contains only one channel
     * then this functions returns that title. If this channel contains more than one channel,
     * then this functions always returns the first one, nothing more.
     *
     * @return the podcast single channel title
     */
    val singleChannelTitle: String get() = getSingleChannelTitle()

    @JvmName("getSingleChannelTitleAlias") fun getSingleChannelTitle(): String {
        // Throws IndexOutOfBoundsException when the program has no channels; with several channels
        // the first is returned.
        return podcastChannels[0].title
    }

    /**
     * Returns the podcast single channel url. If this channel contains only one channel
     * then this functions returns that url. If this channel contains more than one channel,
     * then this functions always returns the first one, nothing more.
     *
     * @return the podcast single channel url
     */
    val singleChannelUrl: String get() = getSingleChannelUrl()

    @JvmName("getSingleChannelUrlAlias") fun getSingleChannelUrl(): String {
        // Same precondition as getSingleChannelTitle: at least one channel must exist.
        return podcastChannels[0].url
    }

    /**
     * Gets the channels list
     *
     * @return the list of channels
     */
    val channels: List<PodcastChannel>
        get() {
            // Reading the list also stamps each channel with its parent title, so channels taken
            // from here have parentProgramTitle set.
            fillChannelsMapIfEmpty()
            return podcastChannels
        }

    /**
     * Gets a channel object given its title
     *
     * @param title the title of the channel we are looking for
     *
     * @return the channel whose title is the same as the one given, `null` if there is no channel
     * whose title matches the given one
     */
    fun getChannel(title: String): PodcastChannel? {
        fillChannelsMapIfEmpty()
        // Lookup is case-insensitive through the default locale, which must match the locale used
        // when the map was filled.
        val searchableTitle = title.lowercase(Locale.getDefault())
        return channelsMap[searchableTitle]
    }

    fun asShow(): Show {
        // Only the image and title are carried over; the other fields are left null and the two
        // flags are fixed.
        return Show(null, imageUrl, title, null, null, null, null, null, null, null, true, false)
    }

    /**
     * The map is built lazily because Gson bypasses constructors and fills only podcastChannels.
     * With no channels the map stays empty, so the loop runs again on every call, at no cost.
     * Channels with titles equal apart from case collapse to one key, and the last one wins.
     */
    private fun fillChannelsMapIfEmpty() {
        // fill the channels map if it is empty so we can easily search for a channel by title
        if (channelsMap.isEmpty()) {
            for (aPodcastChannel in podcastChannels) {
                // each channel gets this program's title as its parent program title
                aPodcastChannel.parentProgramTitle = title
                channelsMap[aPodcastChannel.title.lowercase(Locale.getDefault())] = aPodcastChannel
            }
        }
    }
}
