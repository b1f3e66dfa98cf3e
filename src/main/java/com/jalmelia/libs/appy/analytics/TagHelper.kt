package com.jalmelia.libs.appy.analytics

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment

import com.jalmelia.libs.appy.analytics.batch.BatchHelper
import com.jalmelia.libs.appy.analytics.onenext.OneNextHelper
import com.jalmelia.libs.appy.analytics.xiti.XitiHelper
import com.jalmelia.libs.appy.application.AbsAdjustProvider
import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.fragment.ArticleListFragment
import com.jalmelia.libs.appy.fragment.DirectStudioFragment
import com.jalmelia.libs.appy.fragment.DualPaneFragment
import com.jalmelia.libs.appy.fragment.FrequenciesFragment
import com.jalmelia.libs.appy.fragment.GetPageFragment
import com.jalmelia.libs.appy.fragment.LiveAudioPlayerFragment
import com.jalmelia.libs.appy.fragment.LiveVideoDailymotionFragment
import com.jalmelia.libs.appy.fragment.LiveVideoFragment
import com.jalmelia.libs.appy.fragment.MenuFragment
import com.jalmelia.libs.appy.fragment.PodcastChannelListFragment
import com.jalmelia.libs.appy.fragment.PodcastItemListFragment
import com.jalmelia.libs.appy.fragment.PodcastProgramListFragment
import com.jalmelia.libs.appy.fragment.RadioFragment
import com.jalmelia.libs.appy.fragment.ShowTabsFragment
import com.jalmelia.libs.appy.fragment.VideoListFragment
import com.jalmelia.libs.appy.fragment.base.AbsFragment
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.article.DetailedArticle
import com.jalmelia.libs.itineris.model.video.Video

import java.util.Calendar
import java.util.WeakHashMap

/**
 * This class is a convenience class to decorrelate every *Activity or *Fragment.kt class which
 * would directly call several tracking tools from several sources when a View is visible on screen.
 * This way, better to deal with this centralized class to avoid duplicating tasks through the app,
 * and decide things quickly.
 * See also [.tagFragmentVisible] (a general entry point) to track and tag
 * data at each view visible, and [BatchHelper],
 * [XitiHelper] or
 * [OneNextHelper] (the real data senders).
 */
object TagHelper : Loggable {
	/**
	 * The maximum number of ms when a fragment is still seen as visible.
	 */
	private val maxFragmentVisibleTimeMs: Long = 1000
	/**
	 * Keep a list of the last visible time (in ms) for every fragment we've seen recently.
	 * Cleanup cached data when garbage collector wants.
	 */
	private val lastFragmentVisibleTimes: MutableMap<Fragment, Long> = WeakHashMap()

	/**
	 * Entry point for all analytics tracked when a fragment is visible on screen.
	 * Multi pane secondary fragments, nested fragments (see [AbsFragment.isNested]) and
	 * tab fragments (see [AbsFragment.isTabFragment]) are ignored.
	 * A fragment already tagged within [maxFragmentVisibleTimeMs] is not tagged again.
	 * @param fragment Fragment currently viewed and to track.
	 * *
	 * @see AbsFragment
	 */
	fun tagFragmentVisible(fragment: Fragment) {
		if (fragment is AbsFragment) {
			// The flags are nullable, so only an explicit true excludes a fragment. A null flag is
			// tracked as usual.
			if (fragment.isMultiPaneSecondaryFragment == true || fragment.isNested == true || fragment.isTabFragment == true) {
				// Not tracked here
				return
			}
		}
		val activity = fragment.activity
		// Fragments not attached to an activity send no tag and get no timestamp.
		if (activity != null) {
			// Skip fragments tagged a moment ago
			val currentTimeMs = Calendar.getInstance().timeInMillis
			// The map holds weak keys, so a destroyed fragment's entry can be collected and needs
			// no manual removal.
			val lastTime = lastFragmentVisibleTimes[fragment]
			// A repeat visibility event for the same fragment within 1000 ms is dropped. For
			// example, a tag at 10 000 ms blocks tags until 11 000 ms.
			if (lastTime != null && currentTimeMs - lastTime < maxFragmentVisibleTimeMs) {
				// Too soon
				return
			}
			// The time is stored before any tag is sent, so a fragment that matches no branch
			// below still starts a new 1000 ms window.
			lastFragmentVisibleTimes.put(fragment, currentTimeMs)
			if (fragment is PodcastChannelListFragment) {
				val title = fragment.getTitle()
				if (title != null) {
					XitiHelper.sendViewTag(activity, XitiHelper.getTagLevel2Audio(activity), title, null, null)
				}
				// OneNext gets a tag even when no Xiti tag was sent because the title was null.
				OneNextHelper.sendTag()
			} else if (fragment is PodcastItemListFragment) {
				// Special case for a podcast items list: program and channel are tracked
				val channelTitle = fragment.channelTitle
				if (channelTitle != null) {
					// The view tag is sent only when the channel title is known. The program title
					// may be null here.
					XitiHelper.sendViewTag(activity, XitiHelper.getTagLevel2Audio(activity), fragment.programTitle, channelTitle, XitiHelper.getPageNameFromPodcastChannelUrl(fragment.channelUrl))
				}
				OneNextHelper.sendTag()
			} else if (fragment is PodcastProgramListFragment
					|| fragment is RadioFragment
					|| fragment is ArticleListFragment
					|| fragment is VideoListFragment
					|| fragment is FrequenciesFragment
					|| fragment is DirectStudioFragment
					|| fragment is MenuFragment
					|| fragment is DualPaneFragment
					|| fragment is LiveAudioPlayerFragment
					|| fragment is LiveVideoFragment
					|| fragment is LiveVideoDailymotionFragment
					|| fragment is ShowTabsFragment
					|| fragment is GetPageFragment) {
				// Looking at other fragment names
				val title = (fragment as AbsFragment).getTitle()
				// Fragments without a title send no Xiti tag and only log a warning, but the
				// OneNext tag below is still sent.
				if (title != null) {
					XitiHelper.sendViewTag(activity, XitiHelper.getTagLevel2Home(activity), null, null, title)
				} else {
					Log.w(logTag(), "Fragment has no title !")
				}
				OneNextHelper.sendTag()
			}
		}
	}

	/**
	 * Track something in analytics tools when an article fragment is open.
	 * Also see [tagFragmentVisible] when dealing with general fragments.
	 */
	fun tagArticleFragment(context: Context, article: DetailedArticle) {
		val section = article.section
		val subSection = article.subSection
		val pagename = XitiHelper.getPageNameFromArticleUrl(article.longUrl)
		XitiHelper.sendViewTag(context, XitiHelper.getTagLevel2Article(context), section, subSection, pagename)
		AbsApplication.getAppInstance().adjustProvider.trackEvent(AbsAdjustProvider.EventType.ARTICLE)
		OneNextHelper.sendTag()
		// A null section is reported to Batch as "unknown", while Xiti gets the null section as
		// is.
		BatchHelper.tagContentRead(section ?: "unknown", "article")
	}

	/**
	 * Track something in analytics tools when a video article fragment is open.
	 * Also see [tagFragmentVisible] when dealing with general fragments.
	 */
	fun tagVideoArticleFragment(context: Context, video: Video) {
		val section = video.section
		val pagename = XitiHelper.getPageNameFromArticleUrl(video.longUrl)
		XitiHelper.sendViewTag(context, XitiHelper.getTagLevel2Video(context), section, null, pagename)
		AbsApplication.getAppInstance().adjustProvider.trackEvent(AbsAdjustProvider.EventType.VIDEO_PAGE)
		OneNextHelper.sendTag()
		// Same fallback as for articles: Batch gets "unknown" when the section is null.
		BatchHelper.tagContentRead(section?: "unknown", "video")
	}

	/**
	 * When a menu item page was loaded.
	 * Track this in analytics.
	 */
	fun tagMenuItemUrlLoaded(title: String, context: Context) {
		XitiHelper.sendViewTag(context, XitiHelper.getTagLevel2Home(context), null, null, title)
	}

	/**
	 * When a bottom bar item was clicked.
	 * @param label String used as a user friendly name in [BatchHelper].
	 */
	fun tagBottomBarClicked(label: String) {
		BatchHelper.tagBottomBarClicked(label)
	}

	/**
	 * Sends a menu item click to Batch only. The label is its user friendly name there.
	 */
	fun tagMenuItemClicked(label: String) {
		BatchHelper.tagMenuItemClicked(label)
	}

	/**
	 * Dailymotion webview loaded: track it for Adjust.
	 */
	fun tagDailymotionWebviewLoaded() {
		AbsApplication.getAppInstance().adjustProvider.trackEvent(AbsAdjustProvider.EventType.VIDEO_LIVE)
	}

	/**
	 * Vertical live on-boarding: discover clicked, tracked for Adjust.
	 */
	fun tagVerticalLiveOnBoardingDiscoverClicked() {
		AbsApplication.getAppInstance().adjustProvider.trackEvent(AbsAdjustProvider.EventType.VERTICAL_LIVE_ON_BOARDING_DISCOVER)
	}

	/**
	 * Vertical live on-boarding: close clicked, tracked for Adjust.
	 */
	fun tagVerticalLiveOnBoardingCloseClicked() {
		AbsApplication.getAppInstance().adjustProvider.trackEvent(AbsAdjustProvider.EventType.VERTICAL_LIVE_ON_BOARDING_CLOSE)
	}
}
