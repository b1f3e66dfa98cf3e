package com.jalmelia.libs.appy.activity.tablet.landscape

import com.jalmelia.libs.appy.activity.common.AbsArticleDetailedImageActivity

/**
 * See [AbsArticleDetailedImageActivity].
 */
class ArticleDetailedImageActivityTabletLand : AbsArticleDetailedImageActivity()
