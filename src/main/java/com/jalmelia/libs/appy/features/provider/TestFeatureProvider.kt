/*
 * Serves feature flags from test values stored in preferences and publishes each feature paired
 * with its current value through LiveData. fetchFeatureValuePairs fills that array;
 * updateTestValue saves one value and patches its pair, so the live array only changes after a
 * fetch has filled it. Both suspend calls are bounded by the timeout.
 */
package com.jalmelia.libs.appy.features.provider

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData

import com.jalmelia.libs.appy.application.AbsApplication
import com.jalmelia.libs.appy.features.Feature
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.utils.Loggable

import kotlinx.coroutines.withTimeout

object TestFeatureProvider : FeatureProvider, Loggable {

    /**
     * Milliseconds allowed per call; withTimeout throws a cancellation exception when exceeded.
     */
    private const val TIMEOUT = 5000L

    val featureValuePairs: MutableLiveData<Array<Pair<Feature, Boolean>>> =
        MutableLiveData<Array<Pair<Feature, Boolean>>>()

    init {
        // Starts empty, so updateTestValue changes only preferences until a fetch has run.
        featureValuePairs.postValue(arrayOf())
    }

    override fun isFeatureEnabled(feature: Feature): Boolean {
        // Falls back to the feature's default when no test value is stored.
        return PreferencesHelper.getTestFeatureValue(
            AbsApplication.appInstance,
            feature.name,
            feature.defaultValue
        )
    }

    override fun hasFeature(feature: Feature): Boolean {
        return when (feature) {
            // Exhaustive when; VERTICAL_LIVE_VIDEO is the only feature reported as absent.
            Feature.VERTICAL_LIVE_VIDEO -> false
            Feature.PODCASTS -> true
            Feature.RADIO -> true
            Feature.LIVE_VIDEO, Feature.LIVE_VIDEO_DAILYMOTION,
            Feature.LIVE_AUDIO, Feature.MELSADEX_VALIDATION_MODE,
            Feature.REPLAY, Feature.CUSTOM_NOTIFICATION_SOUND -> true
        }
    }

    @WorkerThread
    suspend fun updateTestValue(feature: Feature, value: Boolean) {
        val context = AbsApplication.appInstance
        withTimeout(TIMEOUT) {
            PreferencesHelper.setTestFeatureValueSync(
                context,
                feature.name,
                value
            )

            // Mise à jour live
            featureValuePairs.value?.apply {
                // Gives -1 when the feature is not yet in the array, which skips the live update.
                val targetIndex = indexOfFirst { it.first == feature }
                if (targetIndex >= 0) {
                    set(targetIndex, Pair(feature, value))
                    // Reposts the same array after changing it in place.
                    this@TestFeatureProvider.featureValuePairs.postValue(this)
                }
            }
        }
    }

    @WorkerThread
    suspend fun fetchFeatureValuePairs() {
        withTimeout(TIMEOUT) {
            var values = arrayOf<Pair<Feature, Boolean>>()
            Feature.values().forEach {
                // plus returns a new array each time, one pair per feature in declaration order.
                values = values.plus(Pair(it, isFeatureEnabled(it)))
            }
            featureValuePairs.postValue(values)
        }
    }


}
