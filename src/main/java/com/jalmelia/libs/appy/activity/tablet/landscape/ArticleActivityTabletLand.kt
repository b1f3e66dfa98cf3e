package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.tablet.ArticleActivityTablet

/**
 * Article screen for huge screens placed on their side (landscape).
 * See [ArticleActivityTablet] for more info.
 */
class ArticleActivityTabletLand : ArticleActivityTablet()
