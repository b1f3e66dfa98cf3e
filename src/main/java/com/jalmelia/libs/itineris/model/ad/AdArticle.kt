/*
 * Holds an Ad in an Article subtype that also implements InjectedItem.
 */
package com.jalmelia.libs.itineris.model.ad

import com.jalmelia.libs.itineris.model.InjectedItem
import com.jalmelia.libs.itineris.model.article.Article

class AdArticle(val ad: Ad): Article(), InjectedItem
