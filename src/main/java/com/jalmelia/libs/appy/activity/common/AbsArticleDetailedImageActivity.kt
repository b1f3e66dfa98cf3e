/*
 * Opens an article's image screen: start puts the article id into an intent for the screen class
 * chosen by tabletScreenClass, and onCreate hands that id to ArticleDetailedImageFragment.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.ArticleDetailedImageActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.ArticleDetailedImageActivityTabletLand
import com.jalmelia.libs.appy.fragment.ArticleDetailedImageFragment

/**
 * An article's image full size, with its caption and copyright.
 */
abstract class AbsArticleDetailedImageActivity : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setUpBackToolbar()
        // A missing id reaches the fragment as 0; on recreation the restored fragment is kept.
        showFragmentIfNone { ArticleDetailedImageFragment.newInstance(intent.getLongExtra(ARTICLE_ID_EXTRA, 0L)) }
    }

    companion object {
        private const val ARTICLE_ID_EXTRA = "articleIdExtra"

        fun start(context: Context, articleId: Long) {
            val screenClass = context.tabletScreenClass(
                ArticleDetailedImageActivityTablet::class.java, ArticleDetailedImageActivityTabletLand::class.java)
            context.startActivity(context.screenIntent(screenClass).putExtra(ARTICLE_ID_EXTRA, articleId))
        }
    }
}
