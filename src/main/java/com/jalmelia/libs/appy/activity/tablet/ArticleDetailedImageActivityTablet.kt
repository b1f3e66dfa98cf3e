package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsArticleDetailedImageActivity

/**
 * See [AbsArticleDetailedImageActivity].
 */
class ArticleDetailedImageActivityTablet : AbsArticleDetailedImageActivity()
