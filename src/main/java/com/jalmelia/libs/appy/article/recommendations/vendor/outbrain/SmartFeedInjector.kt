/*
 * Feeds recommendation rows from an OBSmartFeed into a host RecyclerView through the
 * RecommendationsInjector contract. The feed is built and started in the constructor from the
 * article URL and a widget id chosen by content type. Every delegated call is wrapped, so any
 * throwable is logged and sets a disable flag. From then on the injector returns the unknown item
 * type and its last known item count, hands out empty fallback holders and skips binding.
 */
package com.jalmelia.libs.appy.article.recommendations.vendor.outbrain

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.application.AbsConfigProvider
import com.jalmelia.libs.appy.article.recommendations.RecommendationsInjector
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.outbrain.OBSDK.Entities.OBRecommendation
import com.outbrain.OBSDK.Outbrain
import com.outbrain.OBSDK.SmartFeed.OBSmartFeed
import com.outbrain.OBSDK.SmartFeed.OBSmartFeedListener

class SmartFeedInjector(
	configProvider: AbsConfigProvider,
	contentType: Int,
	private val articleUrl: String?,
	private val recyclerView: RecyclerView
) : RecommendationsInjector, Loggable {

	companion object {
		const val errorTag: String = "ObSmartFeed call failed !"
		const val outbrainDemoUrl: String = "http://mobile-demo.outbrain.com/2013/12/15/test-page-2"
		const val outbrainDemoWidgetId: String = "SFD_MAIN_2"
		/**
		 * This flag lives in the companion, so it is shared by all instances. Once any injector
		 * fails, every injector stops calling into the feed, including ones created afterwards,
		 * and nothing here resets the flag.
		 */
		var disableInjectorAfterError: Boolean = false
		const val enableCustomUi: Boolean = false
		/**
		 * When true, the fixed demo widget id and demo URL replace the configured ones.
		 */
		var useOutbrainDemo: Boolean = false
	}

	/**
	 * Only article content gets a widget id. Video, slide and every other type get null, which
	 * disables the injector when it is created.
	 */
	private val widgetId: String? =
		when (contentType) {
			RecommendationsInjector.CONTENT_TYPE_ARTICLE -> configProvider.outbrainArticleWidgetId
			else -> null
		}
	private var lastItemCount: Int = 0
	/**
	 * Left uninitialized when creation throws or the widget id is null. Both of those cases set
	 * the disable flag, and every access below checks that flag first.
	 */
	private lateinit var obSmartFeed: OBSmartFeed

	/**
	 * Each tap callback ignores a null URL and otherwise opens it in custom tabs using the
	 * RecyclerView's context.
	 */
	private val obListener = object : OBSmartFeedListener {
		override fun userTappedOnRecommendation(rec: OBRecommendation?) {
			val obUrl = Outbrain.getUrl(rec)
			if (obUrl != null) {
				recyclerView.context.let { context ->
					UrlHelper.openUrlInCustomTabs(context, obUrl)
				}
			}
		}

		override fun userTappedOnAboutOutbrain() {
			val aboutUrl = Outbrain.getOutbrainAboutURL(recyclerView.context)
			if (aboutUrl != null) {
				recyclerView.context.let { context ->
					UrlHelper.openUrlInCustomTabs(context, aboutUrl)
				}
			}
		}

		override fun userTappedOnAdChoicesIcon(url: String?) {
			if (url != null) {
				recyclerView.context.let { context ->
					UrlHelper.openUrlInCustomTabs(context, url)
				}
			}
		}

		override fun userTappedOnVideo(url: String?) {
			if (url != null) {
				recyclerView.context.let { context ->
					UrlHelper.openUrlInCustomTabs(context, url)
				}
			}
		}
	}

	init {
		createObSmartFeedObject()
	}

	override fun getItemViewType(position: Int, originalItemCount: Int): Int {
		return if (!disableInjectorAfterError) {
			try {
				obSmartFeed.getItemViewType(position, originalItemCount)
			} catch (e: Throwable) {
				onError(e)
				RecommendationsInjector.UNKNOWN_RECOMMENDATION_ITEM_TYPE
			}
		} else {
			RecommendationsInjector.UNKNOWN_RECOMMENDATION_ITEM_TYPE
		}
	}

	override val itemCount: Int
		get() {
			return if (!disableInjectorAfterError) {
				try {
					obSmartFeed.smartFeedItemCount
				} catch (e: Throwable) {
					onError(e)
					lastItemCount
				}
			} else {
				lastItemCount
			}.also { lastItemCount = it }
		}

	/**
	 * The fallback holder wraps an empty View, so the adapter still gets a valid holder after a
	 * failure or while disabled.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return if (!disableInjectorAfterError) {
			try {
				obSmartFeed.onCreateViewHolder(parent, viewType)
			} catch (e: Throwable) {
				onError(e)
				generateFallbackViewHolder(parent.context)
			}
		} else {
			generateFallbackViewHolder(parent.context)
		}
	}

	/**
	 * When disabled, the holder is left unbound, which matches the empty fallback holders handed
	 * out in that state.
	 */
	override fun onBindViewHolder(
		viewHolder: RecyclerView.ViewHolder,
		position: Int,
		originalItemCount: Int
	) {
		if (!disableInjectorAfterError) {
			try {
				obSmartFeed.onBindViewHolder(viewHolder, position, originalItemCount)
			} catch (e: Throwable) {
				onError(e)
			}
		}
	}

	private fun onError(t: Throwable) {
		Log.e(logTag(), errorTag, t)
		disableInjectorAfterError = true
	}

	/**
	 * Demo mode replaces both the widget id and the URL. Outside demo mode, the article URL is
	 * passed to the feed as it is, even when null. Any failure while building or starting the feed
	 * disables the injector instead of propagating.
	 */
	private fun createObSmartFeedObject() {
		val wId = if (useOutbrainDemo) outbrainDemoWidgetId else this.widgetId
		if (wId != null) {
			val url = if (useOutbrainDemo) outbrainDemoUrl else this.articleUrl
			try {
				obSmartFeed = OBSmartFeed(
					url,
					wId,
					recyclerView,
					obListener
				)
				if (enableCustomUi)
					addCustomLayoutIdsIfAny(obSmartFeed, wId)
				obSmartFeed.start()
			} catch (e: Throwable) {
				Log.e(logTag(), errorTag, e)
				disableInjectorAfterError = true
			}
		} else {
			Log.e(logTag(), "widgetId is null, disabling injector...")
			disableInjectorAfterError = true
		}
	}


	private fun generateFallbackViewHolder(context: Context): RecyclerView.ViewHolder {
		return FallbackViewHolder(View(context))
	}

	@SuppressWarnings("unused")
	private fun addCustomLayoutIdsIfAny(obSmartFeed: OBSmartFeed, widgetId: String?) {
	}

	private class FallbackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
