/*
 * Shows a slideshow item: start serializes the Item under the fragment's own extra key, and
 * onCreate reads it back for the toolbar title and for DetailedSlideshowFragment.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.fragment.DetailedSlideshowFragment
import com.jalmelia.libs.itineris.model.page.Item

/**
 * An article's slideshow, swiped. No tablet subclass exists: this class is the screen.
 */
open class AbsArticleSlideShowActivity : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        // The item is read on every creation, even when the fragment is restored, because the
        // toolbar title comes from it.
        val item = intent.getSerializableExtra(DetailedSlideshowFragment.SLIDESHOW_ITEM_EXTRA) as Item
        setUpBackToolbar(item.title)
        showFragmentIfNone { DetailedSlideshowFragment.newInstance(item) }
    }

    companion object {
        fun start(context: Context, item: Item) {
            context.startActivity(context.screenIntent(AbsArticleSlideShowActivity::class.java)
                .putExtra(DetailedSlideshowFragment.SLIDESHOW_ITEM_EXTRA, item))
        }
    }
}
