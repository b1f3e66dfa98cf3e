/*
 * Builds the article screen from its launch intent. createArticleFragment reads either a
 * serialized item or a bare id and type, and picks the video, media or simple article fragment.
 * The toolbar menu is kept once it is created, so toolbar styles the fragment asks for, before or
 * after that point, are applied to the share and zoom items. Share and zoom taps go to the current
 * fragment if it implements ArticleToolbarListener. The companion sends slideshow items to their
 * own screen and builds the push intent that carries an id and a type.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.ArticleActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.ArticleActivityTabletLand
import com.jalmelia.libs.appy.fragment.MediaArticleFragment
import com.jalmelia.libs.appy.fragment.SimpleArticleFragment
import com.jalmelia.libs.appy.fragment.VideoArticleFragment
import com.jalmelia.libs.appy.fragment.host.ArticleFragmentHost
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.model.page.Item
import com.jalmelia.libs.itineris.model.video.Video
import java.io.Serializable

/**
 * Article screen: a simple, media or video article as the item's type implies, with share and
 * zoom in the toolbar, forwarded to the article fragment.
 */
abstract class AbsArticleActivityCommon : AbsActivity(), ArticleFragmentHost {

    /**
     * Null until onCreateOptionsMenu runs; applyToolbarStyle does nothing while it is null.
     */
    private var toolbarMenu: Menu? = null
    /**
     * Holds the last style asked for, so a style set before the menu exists is applied once the
     * menu is created.
     */
    private var toolbarType = AppActionBarHelper.ToolbarType.SIMPLE_ARTICLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setUpBackToolbar()
        showFragmentIfNone { createArticleFragment() }
    }

    private fun createArticleFragment(): Fragment {
        val item = intent.getSerializableExtra(BUSINESS_OBJECT_EXTRA) as? NimApiItem
        // Without an item the extras decide, defaulting to an article type and an id of 0.
        val type = item?.type ?: intent.getIntExtra(ITEM_TYPE_EXTRA, Item.TYPE_ARTICLE)
        val id = item?.id ?: intent.getLongExtra(ITEM_ID_EXTRA, 0L)
        // A page item's own id prefers its video: the article fragments need the article's id.
        val articleId = if (item is Item && item.article > 0) item.article else id
        // Examples: a push with id 42 and TYPE_VIDEO gives VideoArticleFragment(42); an Item with
        // id 5, article 17 and media gives MediaArticleFragment(17); an item without media, or no
        // item at all, gives SimpleArticleFragment.
        return when {
            // A video keeps the item's own id, not articleId.
            item is Video || type == Item.TYPE_VIDEO -> VideoArticleFragment.newInstance(id)
            item != null && item.hasMedia() -> MediaArticleFragment.newInstance(articleId)
            else -> SimpleArticleFragment.newInstance(articleId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.article_toolbar, menu)
        toolbarMenu = menu
        applyToolbarStyle()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val listener = currentFragment as? ArticleToolbarListener
        return when (item.itemId) {
            R.id.articleToolbarShare -> {
                // The tap is consumed even when no fragment is listening.
                listener?.onShareButtonClick()
                true
            }
            R.id.articleToolbarZoom -> {
                // Each tap goes to the next text size, back to the smallest after the largest.
                val next = PreferencesHelper.getZoomRatioIndex(this) + 1
                // The new index is saved before the fragment is told, so the fragment can read the
                // updated size.
                PreferencesHelper.setZoomRatioIndex(this,
                    if (next > PreferencesHelper.MAX_ZOOM_RATIO_INDEX) PreferencesHelper.MIN_ZOOM_RATIO_INDEX else next)
                listener?.onZoomButtonClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun updateToolbarStyle(toolbarType: AppActionBarHelper.ToolbarType) {
        this.toolbarType = toolbarType
        applyToolbarStyle()
    }

    private fun applyToolbarStyle() {
        val menu = toolbarMenu ?: return
        AppActionBarHelper.updateSupportActionBarStyle(this, toolbarType,
            arrayOf(menu.findItem(R.id.articleToolbarShare), menu.findItem(R.id.articleToolbarZoom)))
    }

    companion object {
        private const val BUSINESS_OBJECT_EXTRA = "businessObjectExtra"
        private const val ITEM_ID_EXTRA = "itemIdExtra"
        private const val ITEM_TYPE_EXTRA = "itemTypeExtra"

        private fun getStartIntent(context: Context): Intent = context.screenIntent(
            context.tabletScreenClass(ArticleActivityTablet::class.java, ArticleActivityTabletLand::class.java))

        /**
         * Opens the item (a NimApiItem of a list or page); a slideshow item opens the slideshow.
         */
        fun start(context: Context, item: Serializable) {
            // Slideshow items never reach this screen's intent.
            if (item is Item && item.type == Item.TYPE_SLIDESHOW) {
                AbsArticleSlideShowActivity.start(context, item)
            } else {
                context.startActivity(getStartIntent(context).putExtra(BUSINESS_OBJECT_EXTRA, item))
            }
        }

        /**
         * For links: itemType 106 (Item.TYPE_ARTICLE) or 110 (Item.TYPE_VIDEO).
         */
        fun getStartIntentForPush(context: Context, id: Long, itemType: Int): Intent =
            getStartIntent(context)
                .putExtra(ITEM_ID_EXTRA, id)
                .putExtra(ITEM_TYPE_EXTRA, itemType)
                .putExtra(AbsActivity.LAUNCHED_FROM_PUSH_EXTRA, true)
    }
}
