/*
 * Serves the child items of a slideshow Item passed in a Bundle, wrapped by ResourceCall as
 * LiveData.
 */
package com.jalmelia.libs.appy.repository

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.page.Item

object DetailedSlideshowRepository {

    fun getListItems(bundle: Bundle): LiveData<Resource<List<Item>>> {
        return object : ResourceCall<List<Item>>() {
            override fun callImpl(): List<Item> {
                val item = bundle.getSerializable("slideshowItemExtra") as Item
                // Null child items become an empty list, so this result is never null.
                return item.items ?: emptyList()
            }
        }.call()
    }
}
