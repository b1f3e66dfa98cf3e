/*
 * Resolves whether a feature is on by consulting providers in priority order: the test provider
 * when the app's config enables it, then the build provider as a veto, then the dynamic provider,
 * and finally the feature's own default.
 */
package com.jalmelia.libs.appy.features

import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.features.provider.BuildFeatureProvider
import com.jalmelia.libs.appy.features.provider.DynamicFeatureProvider
import com.jalmelia.libs.appy.features.provider.TestFeatureProvider
import com.jalmelia.libs.appy.utils.Loggable

object FeatureToggles : Loggable {

    fun isFeatureEnabled(feature: Feature): Boolean {
        // Checked first, so a test value overrides both the build veto and remote values.
        if (isTestFeatureProviderEnabled() && TestFeatureProvider.hasFeature(feature)) {
            return TestFeatureProvider.isFeatureEnabled(feature)
        } else if (BuildFeatureProvider.hasFeature(feature) && !BuildFeatureProvider.isFeatureEnabled(feature)) {
            return false
        } else if (DynamicFeatureProvider.hasFeature(feature)) {
            return DynamicFeatureProvider.isFeatureEnabled(feature)
        }
        return feature.defaultValue
    }

    private fun isTestFeatureProviderEnabled(): Boolean {
        val appy = AbsApplication.getAppInstance()
        // Read on every lookup, so a config change applies to the next call.
        return appy.configProvider.isTestFeaturesProviderEnabled(appy)
    }
}
