package com.jalmelia.libs.itineris.repo

import com.jalmelia.libs.itineris.model.article.Article

/**
 * Receives a page of a category's article list (getArticlesList), with its in-feeds and ads injected.
 */
internal class ArticlesPageCallback(
    enableRecommendations: Boolean,
    adTarget: String?,
    receivedItemCount: Int,
    successLambda: (List<Article>) -> Unit,
    failureLambda: (Throwable) -> Unit
) : AbsPageCallback<Article>(Article::class, enableRecommendations, adTarget, receivedItemCount, successLambda, failureLambda)
