/*
 * Wraps an InFeed as an Article that is also an InjectedItem.
 */
package com.jalmelia.libs.itineris.model.recommendation

import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.article.Article

class InFeedArticle(val inFeed: InFeed) : Article(), InjectedItem
