/*
 * Builds the home bottom bar from BottomBarRepository, using each item's list index as both its
 * menu id and its fragment tag suffix, and keeps one fragment for each visited tab, which
 * selectTab hides and shows. The tab opened first comes from saved state, else from the intent's
 * feature id, else from the default tab. onNewIntent switches tab when a new feature id arrives,
 * and onOpenLiveRequest lets fragments jump to the live tab. The companion builds the intents and
 * chooses the landscape or portrait tablet class.
 */
package com.jalmelia.libs.appy.activity.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.HomeActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.HomeActivityTabletLand
import com.jalmelia.libs.appy.analytics.TagHelper
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.GetPageFragment
import com.jalmelia.libs.appy.fragment.factory.FragmentFactory
import com.jalmelia.libs.appy.helper.AppActionBarHelper
import com.jalmelia.libs.appy.helper.ScreenTypeHelper
import com.jalmelia.libs.appy.repository.BottomBarRepository
import com.jalmelia.libs.appy.view.ExtendedBottomNavigationView
import com.jalmelia.libs.itineris.model.config.MenuItem

/**
 * Home screen: the bottom bar built from the remote configuration, each tab's screen from
 * FragmentFactory, the toolbar, and the host contract of the tabs' fragments.
 */
abstract class AbsHomeActivityCommon : AbsActivity(), GetPageFragment.GetPageFragmentHost {

    private var bottomBarItems: List<MenuItem> = emptyList()
    private lateinit var bottomNavigationView: ExtendedBottomNavigationView
    /**
     * -1 means no tab is shown yet; it never matches a real index, so the first selectTab call
     * always goes ahead.
     */
    private var selectedTab = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        AppActionBarHelper.setCustomSupportToolbar(this)

        bottomBarItems = BottomBarRepository.getBottomBarItems()
        // The !! makes a layout without homeBottomNavigation fail here rather than later.
        bottomNavigationView = findViewById<ExtendedBottomNavigationView>(R.id.homeBottomNavigation)!!
        val configProvider = AbsApplication.appInstance.configProvider
        bottomBarItems.forEachIndexed { index, item ->
            val menuItem = bottomNavigationView.menu.add(0, index, index, item.menuTitle)
            // The icon is set only when the item has an icon id and the provider returns a
            // non-zero resource.
            item.iconId?.let { configProvider.getBottomBarIcon(this, it) }?.takeIf { it != 0 }?.let { menuItem.setIcon(it) }
        }
        // Returning true marks the tapped item as selected in the bar.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            TagHelper.tagBottomBarClicked(it.title.toString())
            selectTab(it.itemId)
            true
        }

        // A saved index takes precedence over the intent, so recreation shows the same tab; -1
        // means none was saved.
        val restoredTab = savedInstanceState?.getInt(SELECTED_TAB_STATE, -1) ?: -1
        selectTab(if (restoredTab >= 0) restoredTab else tabToOpen(intent))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Intents without a feature id keep the current tab.
        if (intent.hasExtra(FEATURE_ID_EXTRA)) selectTab(tabToOpen(intent))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_TAB_STATE, selectedTab)
    }

    private fun tabToOpen(intent: Intent): Int {
        val featureId = intent.getStringExtra(FEATURE_ID_EXTRA)
        // A null feature id matches nothing. Example: items [news, live with isDefaultSelectedTab]
        // and no feature id give index 1; with no default tab, the result is 0.
        val byFeature = bottomBarItems.indexOfFirst { featureId != null && it.featureId == featureId }
        if (byFeature >= 0) return byFeature
        return bottomBarItems.indexOfFirst { it.isDefaultSelectedTab == true }.coerceAtLeast(0)
    }

    /**
     * Each tab keeps its fragment: switching hides the current one and shows (or creates) the other.
     */
    private fun selectTab(index: Int) {
        // Out-of-range indexes, such as -1 from onOpenLiveRequest or any index into an empty bar,
        // are ignored, as is the tab already shown.
        if (index !in bottomBarItems.indices || index == selectedTab) return
        val item = bottomBarItems[index]
        val transaction = supportFragmentManager.beginTransaction()
        // On the first call selectedTab is -1, so no fragment has that tag and nothing is hidden.
        supportFragmentManager.findFragmentByTag(TAB_TAG + selectedTab)?.let { transaction.hide(it) }
        val existing = supportFragmentManager.findFragmentByTag(TAB_TAG + index)
        if (existing != null) {
            transaction.show(existing)
        } else {
            transaction.add(R.id.fragmentContainer, FragmentFactory.createFragmentFromMenuItem(this, item), TAB_TAG + index)
        }
        // commitNow adds the fragment at once, so currentTabFragment finds it right afterwards.
        transaction.commitNow()
        // selectedTab is updated before the bar changes: setting selectedItemId calls the listener
        // again, and the equal index then returns early.
        selectedTab = index
        if (bottomNavigationView.selectedItemId != index) bottomNavigationView.selectedItemId = index
        // homeTitle falls back to menuTitle, then to an empty title.
        AppActionBarHelper.setCustomToolbarTitle(this, item.homeTitle ?: item.menuTitle ?: "", null)
    }

    val currentTabFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag(TAB_TAG + selectedTab)

    override fun isHostInHome(): Boolean = true

    override fun onOpenLiveRequest(caller: Any) {
        // The live video tab is preferred and the live audio tab is the fallback; with neither, -1
        // is passed on and ignored.
        val liveTab = bottomBarItems.indexOfFirst { it.intType == MENU_TYPE_LIVE_VIDEO }
            .takeIf { it >= 0 } ?: bottomBarItems.indexOfFirst { it.intType == MENU_TYPE_LIVE_AUDIO }
        selectTab(liveTab)
    }

    companion object {
        private const val FEATURE_ID_EXTRA = "featureIdExtra"
        private const val FROM_SPLASH_EXTRA = "fromSplashScreenExtra"
        private const val SELECTED_TAB_STATE = "selectedTabState"
        private const val TAB_TAG = "homeTab"
        private const val MENU_TYPE_LIVE_VIDEO = 4
        private const val MENU_TYPE_LIVE_AUDIO = 7

        fun start(context: Context, featureIdToOpen: String) {
            // CLEAR_TOP with SINGLE_TOP lets a running home screen receive this intent in
            // onNewIntent instead of a new one being stacked.
            context.startActivity(getStartIntent(context, featureIdToOpen, true, false)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }

        fun getStartIntent(context: Context, featureIdToOpen: String?, isLaunchedFromPush: Boolean, isFromSplashScreen: Boolean): Intent {
            val activityClass = if (ScreenTypeHelper.isForceTabletLandscape(context)) HomeActivityTabletLand::class.java else HomeActivityTablet::class.java
            // NEW_TASK is added only when the context is not an Activity, which Android requires
            // for starts from such a context.
            return Intent(context, activityClass)
                .putExtra(FEATURE_ID_EXTRA, featureIdToOpen)
                .putExtra(LAUNCHED_FROM_PUSH_EXTRA, isLaunchedFromPush)
                .putExtra(FROM_SPLASH_EXTRA, isFromSplashScreen)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        }
    }
}
