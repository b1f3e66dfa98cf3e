package com.jalmelia.libs.appy.features.provider

import com.jalmelia.libs.appy.features.Feature

/**
 * Generic features toggling that takes into account continuous remote variations and discrete dynamic data
 */
object DynamicFeatureProvider : FeatureProvider {

    override fun hasFeature(feature: Feature): Boolean {
        return CmpFeatureProvider.hasFeature(feature) ||
            RemoteFeatureProvider.hasFeature(feature)
    }

    /**
     * CMP can only veto; otherwise the remote value applies, or the default if the remote provider
     * lacks the feature.
     */
    override fun isFeatureEnabled(feature: Feature): Boolean {
        // Features disabled by the CMP provider stay disabled
        return if (CmpFeatureProvider.hasFeature(feature) && !CmpFeatureProvider.isFeatureEnabled(feature)) {
            false
        } else {
            RemoteFeatureProvider.takeIf { it.hasFeature(feature) }
                ?.isFeatureEnabled(feature)
                ?: feature.defaultValue
        }
    }
}
