package com.jalmelia.libs.appy.features.provider

import com.jalmelia.libs.appy.features.Feature

/**
 * A provider answers only for features where hasFeature is true; callers check it before
 * isFeatureEnabled.
 */
interface FeatureProvider {
    /**
     * Returns whether this source can provide data for the specified feature
     */
    fun hasFeature(feature: Feature): Boolean = false

    /**
     * Returns the value of the given feature from the provided source
     */
    fun isFeatureEnabled(feature: Feature): Boolean = feature.defaultValue
}
