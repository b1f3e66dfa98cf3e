/*
 * Builds a network-backed paged list of videos from bundle arguments, with the category kept as a
 * string.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData

import com.jalmelia.libs.appy.repository.VideoRepository
import com.jalmelia.libs.appy.vo.NetworkPagedList
import com.jalmelia.libs.itineris.model.video.Video

class PagedVideoListViewModel : AbsPagedViewModel<Video>() {

    override fun loadPagedResourceFromRepo(bundle: Bundle): LiveData<NetworkPagedList<Video>> {
        // Bundle.getString with a default returns "0" when the key is absent or maps to null, so
        // the !! that follows does not throw.
        val category = bundle.getString("category", "0")
        return VideoRepository.loadVideoPagedList(category!!, bundle.getBoolean("enable_recommendations"), bundle.getString("ad_target"))
    }
}
