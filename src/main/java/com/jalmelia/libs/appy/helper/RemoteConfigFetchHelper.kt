/*
 * Fetches and activates Firebase Remote Config, then passes control to
 * RemoteConfigValuesHelper.prepareAsync with the caller's success and failure callbacks.
 * fetchRemoteConf applies the fetch timeout and hands off to onSetConfSettingsSuccess, which picks
 * a path. With no cache_expiration or a stale config, it fetches, activates and only then prepares
 * values. Otherwise it activates any pending earlier fetch, starts a background fetch for the next
 * run and prepares values from what is active now. Two flags kept in PreferencesHelper link the
 * runs: the stale flag and the pending-fetch flag.
 */
package com.jalmelia.libs.appy.helper

import android.content.Context
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import com.jalmelia.libs.appy.utils.Loggable
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigFetchHelper: Loggable {

    private const val FETCH_TIMEOUT_SECONDS = 30L


    /**
     * If the settings cannot be applied, onFailureLambda runs and no fetch is attempted.
     */
    @UiThread
    fun fetchRemoteConf(activity: AppCompatActivity, isTablet: Boolean,
                        onSuccessLambda: () -> Unit,
                        onFailureLambda: () -> Unit) {

        val remoteConfig = FirebaseRemoteConfig.getInstance()

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(FETCH_TIMEOUT_SECONDS)
                .build()

        remoteConfig.setConfigSettingsAsync(configSettings).addOnCompleteListener { task ->

            if (!task.isSuccessful) {
                onFailureLambda()
                return@addOnCompleteListener
            }

            onSetConfSettingsSuccess(remoteConfig, activity, isTablet, onSuccessLambda, onFailureLambda)
        }
    }


    /**
     * Sets the stale flag so the next fetchRemoteConf takes the blocking path, and clears the
     * pending-fetch flag.
     */
    fun staleRemoteConf(context: Context) {
        PreferencesHelper.setConfigStale(context, true)
        resetPendingFetch(context)
    }


    internal fun prepareValuesAfterFetchSuccess(activity: AppCompatActivity, isTablet: Boolean,
                                                onSuccessLambda: () -> Unit,
                                                onFailureLambda: () -> Unit) {
        RemoteConfigValuesHelper.prepareAsync(activity, isTablet, onSuccessLambda, onFailureLambda)
    }


    internal fun onSetConfSettingsSuccess(remoteConfig: FirebaseRemoteConfig, activity: AppCompatActivity,
                                          isTablet:Boolean,
                                          onSuccessLambda: () -> Unit, onFailureLambda: () -> Unit) {

        // Reads the currently active value, so it reflects the last activated fetch; the library
        // yields 0 when the key has no value.
        val cacheExpiration: Long = remoteConfig.getLong("cache_expiration")

        val firstTime = cacheExpiration == 0L

        val remoteConfStale = isRemoteConfStale(activity)

        // Without a cache expiration or with a stale config, wait for a fresh fetch
        if (firstTime || remoteConfStale) {
            doBlockingFetchFromService(activity, isTablet, remoteConfig, remoteConfStale, onSuccessLambda, onFailureLambda)
            return
        }

        // Prepares values from the config that is already active without waiting; the background
        // fetch only affects a later run once it is activated.
        val stepTwoLambda = {
            doNonBlockingFetch(activity, remoteConfig, cacheExpiration)
            prepareValuesAfterFetchSuccess(activity, isTablet, onSuccessLambda, onFailureLambda)
        }

        // A pending fetch means an earlier background fetch succeeded but was never activated, so
        // it is activated first and this run sees those values.
        if (PreferencesHelper.hasPendingFetch(activity)) {
            activateFetchAsync(activity, remoteConfig, stepTwoLambda, onFailureLambda)
            return
        }

        stepTwoLambda()
    }


    private fun doBlockingFetchFromService(activity: AppCompatActivity, isTablet: Boolean, remoteConfig: FirebaseRemoteConfig,
                                           configStale: Boolean, onSuccessLambda: () -> Unit,
                                           onFailureLambda: () -> Unit) {
        // Not bound to the activity, so the result is still delivered if the activity stops before
        // the fetch completes.
        remoteConfig.fetch(0L).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The stale flag is cleared only after activation succeeds, so a failed fetch or
                // activation leaves it set and the next call fetches again.
                val stepTwoLambda = {
                    if (configStale) {
                        resetRemoteConfStale(activity)
                    }
                    prepareValuesAfterFetchSuccess(activity, isTablet, onSuccessLambda, onFailureLambda)
                }

                activateFetchAsync(activity, remoteConfig, stepTwoLambda, onFailureLambda)
                return@addOnCompleteListener
            }

            onFailureLambda()
        }
    }


    /**
     * cacheExpiration is the allowed cache age in seconds, so with 3600 the network is used only
     * if the last fetch is over an hour old. A success served from the cache also sets the pending
     * flag. Failures are ignored.
     */
    internal fun doNonBlockingFetch(context: Context, remoteConfig: FirebaseRemoteConfig, cacheExpiration: Long) {
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }

            PreferencesHelper.setPendingConfFetch(context, true)
        }
    }


    /**
     * On failure the pending flag stays set, so the next call tries activation again.
     */
    internal fun activateFetchAsync(context: Context, remoteConfig: FirebaseRemoteConfig,
                                    onSuccessLambda: () -> Unit, onFailureLambda: () -> Unit) {

        remoteConfig.activate().addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                onFailureLambda()
                return@addOnCompleteListener
            }

            onSuccessLambda()
            // Runs after onSuccessLambda, in the same listener.
            resetPendingFetch(context)
        }
    }


    internal fun resetPendingFetch(context: Context) {
        PreferencesHelper.setPendingConfFetch(context, false)
    }


    internal fun resetRemoteConfStale(context: Context) {
        PreferencesHelper.setConfigStale(context, false)
    }


    private fun isRemoteConfStale(context: Context): Boolean {
        return PreferencesHelper.isConfigStale(context)
    }

}
