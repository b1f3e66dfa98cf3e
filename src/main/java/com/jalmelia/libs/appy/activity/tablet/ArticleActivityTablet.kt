package com.jalmelia.libs.appy.activity.tablet

import com.jalmelia.libs.appy.activity.common.AbsArticleActivityCommon

/**
 * Article screen for huge screens.
 * See [AbsArticleActivityCommon] for more info.
 */
open class ArticleActivityTablet : AbsArticleActivityCommon()
