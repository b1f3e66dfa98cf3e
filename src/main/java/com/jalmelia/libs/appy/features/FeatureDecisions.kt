/*
 * Answers feature questions for app code by delegating to FeatureToggles, and trims menu item
 * lists so that items tied to a disabled feature are dropped. Dailymotion live items are also
 * dropped when that feature is off.
 */
package com.jalmelia.libs.appy.features

import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.config.MenuItem

object FeatureDecisions : Loggable {

    fun acceptPodcastDeepLinks(): Boolean =
        FeatureToggles.isFeatureEnabled(Feature.PODCASTS)

    fun enableCustomNotificationSound(): Boolean =
        FeatureToggles.isFeatureEnabled(Feature.CUSTOM_NOTIFICATION_SOUND)

    fun enableMelsadexValidationMode(): Boolean =
        FeatureToggles.isFeatureEnabled(Feature.MELSADEX_VALIDATION_MODE)

    fun enableVerticalLiveVideo(): Boolean =
        FeatureToggles.isFeatureEnabled(Feature.VERTICAL_LIVE_VIDEO)

    fun applyMenuItemsFeatureFilter(originalList: List<MenuItem>): List<MenuItem> {
        // Both filters return new lists, so the caller's list is left unchanged.
        var compatibleList = originalList

        // Filter Dailymotion Live items (provider type 1) when they are not included
        if (!includeDailymotionLiveMenuItems()) {
            // For example, with the Dailymotion feature off, items of provider types 0, 1 and 2
            // reduce to types 0 and 2.
            compatibleList = compatibleList.filterNot { it.intLiveVideoProviderType == 1 }
        }

        // Filter menu items with disabled features
        compatibleList = compatibleList.filter { menuItem ->
            val featureId = menuItem.featureId ?: return@filter true
            // Items without a featureId are kept, but an id that matches no Feature gives false
            // here, so that item is dropped.
            isFeatureEnabled(featureId)
        }

        return compatibleList
    }

    fun isFeatureEnabled(feature: String): Boolean {
        // Ids must match exactly; an unknown id returns false rather than any default value.
        return Feature.values()
                .firstOrNull { it.id == feature }
                ?.let(FeatureToggles::isFeatureEnabled)
                ?: false
    }

    private fun includeDailymotionLiveMenuItems(): Boolean =
        FeatureToggles.isFeatureEnabled(Feature.LIVE_VIDEO_DAILYMOTION)
}
