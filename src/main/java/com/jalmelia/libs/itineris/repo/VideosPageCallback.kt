package com.jalmelia.libs.itineris.repo

import com.jalmelia.libs.itineris.model.video.Video

/**
 * Receives a page of a category's video list (getVideosList), with its in-feeds and ads injected.
 */
internal class VideosPageCallback(
    enableRecommendations: Boolean,
    adTarget: String?,
    receivedItemCount: Int,
    successLambda: (List<Video>) -> Unit,
    failureLambda: (Throwable) -> Unit
) : AbsPageCallback<Video>(Video::class, enableRecommendations, adTarget, receivedItemCount, successLambda, failureLambda)
