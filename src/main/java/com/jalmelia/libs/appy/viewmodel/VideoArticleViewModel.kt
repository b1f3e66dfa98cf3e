/*
 * Feeds a video page from two sources, the video itself and a list of related videos, through one
 * MediatorLiveData. Where the related list comes from depends on the bundle: a non-zero category
 * id loads it at once, otherwise it is loaded after the video resolves, using the video's section.
 * Each source forwards its Resource unchanged and is recorded in listOfLiveDataProviders.
 */
package com.jalmelia.libs.appy.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.jalmelia.libs.appy.repository.VideoRepository
import com.jalmelia.libs.appy.vo.Resource
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.itineris.model.video.Video

/**
 * Load multiple sources to populate fragment view
 */
class VideoArticleViewModel : AbsMultipleDataSourceViewModel() {

    private var videoLiveData : LiveData<Resource<Video>>? = null
    private var relatedVideosLiveData : LiveData<Resource<List<Video>>>? = null

    override fun bindSourcesToMediator(mediatorLiveData: MediatorLiveData<Any> , bundle: Bundle, forceNetwork : Boolean) {

        // getLong returns 0L for a missing key, and 0L is treated as "no category given".
        val categoryId = bundle.getLong("category_id")
        videoLiveData = VideoRepository.loadVideo(bundle.getLong("video_id"))

        mediatorLiveData.addSource(videoLiveData!!) { resource: Resource<Video>? ->
            mediatorLiveData.value = resource

            // Without a category in the bundle, related videos come from the video's section
            if(resource?.status == Status.SUCCESS &&
                resource.data is Video && categoryId == 0L) {
                // Example: a bundle without category_id whose video succeeds with sectionId 12
                // loads the related list for category "12".
                loadRelatedVideoList(mediatorLiveData, resource.data.sectionId.toLong())
            }
        }
        listOfLiveDataProviders.add(videoLiveData!!)

        // With a category given, related videos load in parallel with the video instead of waiting
        // for it.
        if(categoryId != 0L){
            loadRelatedVideoList(mediatorLiveData, categoryId)
        }
    }

    private fun loadRelatedVideoList(mediatorLiveData: MediatorLiveData<Any> , categoryId : Long){
        // The category id is passed as its decimal string together with a fixed 0; the field is
        // replaced on each call, while every source that was added stays attached to the mediator.
        relatedVideosLiveData = VideoRepository.loadVideoList(categoryId.toString(), 0)
        mediatorLiveData.addSource(relatedVideosLiveData!!) { t: Resource<List<Video>>? ->
            mediatorLiveData.value = t
        }
        listOfLiveDataProviders.add(relatedVideosLiveData!!)
    }

}
