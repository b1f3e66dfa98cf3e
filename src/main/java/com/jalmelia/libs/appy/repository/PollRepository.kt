package com.jalmelia.libs.appy.repository

import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.itineris.repo.RemoteDataSource

object PollRepository {
    /**
     * Load the live audio poll page and converts it to an item object
     *
     * @return A live data object containing item
     */
    fun loadLiveAudioPoll(): LiveData<Resource<Item>> {
        return object : ResourceCall<Item>() {

            /**
             * Only the first item of the first element of the first content block counts, and only
             * when its type is 104.
             */
            override fun callImpl(): Item {

                var pollItem: Item? = null

                val page = RemoteDataSource.apiGetLiveAudioPollPage(false)

                val contents = page.contents
                if(!contents.isNullOrEmpty()) {
                    val elements = contents[0].elements
                    if(!elements.isNullOrEmpty()) {
                        val items = elements[0].items
                        // Any other type at that spot is treated as no poll, even when items
                        // exist.
                        if(!items.isNullOrEmpty() && items[0].type == 104) {
                            pollItem = items[0]
                        }
                    }
                }

                // fall back to an error/empty item when no poll was found
                return pollItem ?: Item.NonJsonItemFactory.createItemFromType(111)
            }
        }.call()
    }
}
