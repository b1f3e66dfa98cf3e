package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.jalmelia.libs.appy.repository.DetailedSlideshowRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.itineris.model.page.Item

/**
 * ViewModel that interfaces with a list of items, which should
 * be handled as a whole, to create a slideshow in which the items
 * can never be retrieved individually, by themselves
 *
 * @see AbsResourceViewModel
 */
class DetailedSlideshowViewModel : AbsResourceViewModel<List<Item>>() {
    override fun loadResourceFromRepo(
        bundle: Bundle,
        forceNetwork: Boolean
    ): LiveData<Resource<List<Item>>> {
        // forceNetwork is ignored and the bundle goes through unchanged, so refresh loads the same
        // way as the first load.
        return DetailedSlideshowRepository.getListItems(bundle)
    }
}
