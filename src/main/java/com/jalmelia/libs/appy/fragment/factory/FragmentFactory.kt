/*
 * Turns a configured MenuItem into the Fragment that shows it. createFragmentFromMenuItem
 * dispatches on the item's numeric intType to one private builder per kind. Each builder passes
 * the item's title, URL, category and feed flag to that fragment's newInstance. It adds an SAS
 * target string only when isSasEnabled is set. Unknown types, and multi-pane items without exactly
 * two sub-items, throw IllegalArgumentException rather than returning a fallback.
 */
package com.jalmelia.libs.appy.fragment.factory

import android.app.Activity

import androidx.fragment.app.Fragment

import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.fragment.ArticleListFragment
import com.jalmelia.libs.appy.fragment.DirectStudioFragment
import com.jalmelia.libs.appy.fragment.DualPaneFragment
import com.jalmelia.libs.appy.fragment.FrequenciesFragment
import com.jalmelia.libs.appy.fragment.GetPageFragment
import com.jalmelia.libs.appy.fragment.LiveAudioPlayerFragment
import com.jalmelia.libs.appy.fragment.LiveVideoDailymotionFragment
import com.jalmelia.libs.appy.fragment.LiveVideoFragment
import com.jalmelia.libs.appy.fragment.MenuFragment
import com.jalmelia.libs.appy.fragment.PodcastProgramListFragment
import com.jalmelia.libs.appy.fragment.RadioFragment
import com.jalmelia.libs.appy.fragment.SettingsFragment
import com.jalmelia.libs.appy.fragment.VideoListFragment
import com.jalmelia.libs.appy.helper.RemoteConfigValuesHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.config.MenuItem
import com.jalmelia.libs.itineris.model.page.Item

import org.apache.commons.lang.StringUtils

object FragmentFactory : Loggable {

    /**
     * Read once from the application instance when the object is first touched, so
     * AbsApplication.appInstance must already be set by then; supplies the SAS home and replay
     * targets.
     */
    private val configProvider: AbsConfigProvider

    init {
        this.configProvider = AbsApplication.appInstance.configProvider
    }

    /**
     * Picks the builder by intType. For example, type 26 goes through the two-pane check, while
     * type 7 builds the audio player directly. Any type outside the thirteen listed throws, so a
     * new menu type needs its own branch here.
     */
    fun createFragmentFromMenuItem(activity: Activity, menuItem: MenuItem): Fragment {
        return when (menuItem.intType) {
            2 -> createArticlesFragment(menuItem)
            3 -> createParamsFragment()
            5 -> createVideosFragment(menuItem)
            6 -> createReplayFragment(activity, menuItem)
            4 -> createLiveVideoFragment(menuItem)
            7 -> LiveAudioPlayerFragment.newInstance(menuItem.menuTitle)
            8 -> createFrequenciesFragment(menuItem)
            13 -> PodcastProgramListFragment.newInstance(menuItem.menuTitle)
            12 -> createGetPageFragment(activity, menuItem)
            22 -> createMenuFragment(menuItem)
            26 -> createMultiPaneFragment(menuItem)
            17 -> createDirectStudioFragment(menuItem)
            25 -> createLiveRadioFragment(menuItem)
            else -> throw IllegalArgumentException("MenuItem type not recognized : " + menuItem.intType)
        }
    }

    /**
     * Accepts only an item with exactly two sub-items. A null list, one sub-item or three all
     * throw, so DualPaneFragment is only built for two panes.
     */
    private fun createMultiPaneFragment(item: MenuItem): DualPaneFragment {
        val subItems = item.subItems

        if (subItems == null || subItems.size != 2) {
            throw IllegalArgumentException("Only dual pane items are supported !")
        } else {
            return DualPaneFragment.newInstance(item)
        }
    }

    /**
     * The SAS target is the provider's home target when the item enables SAS, otherwise null.
     */
    private fun createGetPageFragment(activity: Activity, menuItem: MenuItem): Fragment {
        return GetPageFragment.newInstance(
                activity,
                menuItem.url,
                menuItem.menuTitle,
                menuItem.isInFeedEnabled,
                menuItem.pageHeader,
                if (!menuItem.isSasEnabled)
                    null
                else
                    configProvider.sasHomeTarget)
    }

    private fun createMenuFragment(menuItem: MenuItem): Fragment {
        return MenuFragment.newInstance(menuItem.menuTitle)
    }

    private fun createReplayFragment(activity: Activity, menuItem: MenuItem): Fragment {
        // Try to recover the replay item passed to the activity
        val extra = activity.intent.getSerializableExtra("replayItemExtra")

        // If an item was provided, assume a parsed category and a title have been provided
        val itemCategory = if (extra is Item) extra.categories else null

        // The cast to Item holds because itemCategory is non-null only when the extra is an Item.
        // The SAS target then comes from that item's title, not the menu title. Without a usable
        // extra, both remaining branches fall back to createVideosFragment.
        return when {
            itemCategory != null -> {
                val sasTarget = if (menuItem.isSasEnabled) (extra as Item).title else null
                VideoListFragment.newInstance(itemCategory, menuItem.isInFeedEnabled, sasTarget, menuItem.menuTitle)
            }
            menuItem.intType == 6 -> createVideosFragment(menuItem)
            else -> createVideosFragment(menuItem)
        }
    }

    /**
     * The menu title serves both as SAS target, when SAS is enabled, and as the displayed title.
     */
    private fun createArticlesFragment(menuItem: MenuItem): Fragment {
        return ArticleListFragment.newInstance(
                menuItem.categoryId,
                menuItem.isInFeedEnabled,
                if (!menuItem.isSasEnabled) null else menuItem.menuTitle,
                menuItem.menuTitle)
    }

    private fun createParamsFragment(): Fragment {
        return SettingsFragment.newInstance()
    }

    /**
     * SAS target, traced: disabled gives null; enabled with a non-empty title gives the title.
     * Enabled with a null or empty title gives the provider's replay target for type 6 and null
     * for any other type.
     */
    private fun createVideosFragment(menuItem: MenuItem): Fragment {
        // The numeric category id reaches the list fragment as text.
        val categoryId = menuItem.categoryId.toString()
        val sasTarget = if (!menuItem.isSasEnabled)
            null
        else
            if (StringUtils.isNotEmpty(menuItem.menuTitle))
                menuItem.menuTitle
            else if (menuItem.intType == 6)
                configProvider.sasReplayTarget
            else
                null
        return VideoListFragment.newInstance(categoryId, menuItem.isInFeedEnabled, sasTarget, menuItem.menuTitle)
    }

    private fun createLiveVideoFragment(menuItem: MenuItem): Fragment {
        // Provider type 1 is Dailymotion, anything else is a plain stream
        return if (menuItem.intLiveVideoProviderType == 1) {
            // May return null, in which case the live id, title and subtitle all reach the
            // fragment as null.
            val dailymotionData = RemoteConfigValuesHelper.getDailymotionData()
            LiveVideoDailymotionFragment.newInstance(
                    menuItem.menuTitle,
                    dailymotionData?.liveId,
                    dailymotionData?.liveTitle,
                    dailymotionData?.liveSubtitle)
        } else {
            LiveVideoFragment.newInstance(menuItem.url, menuItem.menuTitle)
        }
    }

    private fun createFrequenciesFragment(menuItem: MenuItem): Fragment {
        return FrequenciesFragment.newInstance(menuItem.menuTitle)
    }

    private fun createDirectStudioFragment(menuItem: MenuItem): Fragment {
        return DirectStudioFragment.newInstance(menuItem.menuTitle)
    }

    private fun createLiveRadioFragment(menuItem: MenuItem): Fragment {
        return RadioFragment.newInstance(menuItem.menuTitle)
    }
}
