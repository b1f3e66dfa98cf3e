package com.jalmelia.libs.itineris.repo

import com.jalmelia.libs.itineris.model.video.Video

/**
 * Receives a page of the latest videos (getLastVideosList), with its in-feeds and ads injected.
 */
internal class LastVideosPageCallback(
    enableRecommendations: Boolean,
    adTarget: String?,
    receivedItemCount: Int,
    successLambda: (List<Video>) -> Unit,
    failureLambda: (Throwable) -> Unit
) : AbsPageCallback<Video>(Video::class, enableRecommendations, adTarget, receivedItemCount, successLambda, failureLambda)
