package com.jalmelia.libs.appy.helper

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.annotation.WorkerThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.jalmelia.libs.appy.utils.Loggable
import java.util.UUID

/**
 * Manages application shared preferences.
 * Note: do not add new stuff here! (of the moment)
 */
object PreferencesHelper : Loggable {

    private const val SP_KEY_ENVIRONMENT_API = "environmentApi"
    /**
     * Changing any key string orphans the values already stored under the old one.
     */
    private const val SP_KEY_UUID = "uuidKey"
    private const val SP_KEY_ZOOM_RATIO_INDEX = "zoomLevelIndexKey"

    /**
     * LEGACY. Do not add more keys to this constant. DO NOT CHANGE!
     */
    private const val SP_KEY_LEGACY_OPTIN = "com.garberia.preferences.key.APPLICATION_SERVICE_NOTIFICATIONS"

    /**
     * Do not change!
     */
    private const val SP_KEY_SYSTEM_NOTIFICATIONS_FLAG = "system_notifs_flag"

    /**
     * Do not change!
     */
    private const val SP_KEY_OPTIN = "optin"

    /**
     * If restarting, the value associated to this key is true and the last environment is kept.
     */
    private const val SP_KEY_IS_RESTARTING = "isRestarting"

    /**
     * The default zoom ratio index.
     */
    const val DEFAULT_ZOOM_RATIO_INDEX = 1

    /**
     * The minimum zoom ratio index.
     */
    const val MIN_ZOOM_RATIO_INDEX = 0

    /**
     * The maximum zoom ratio index.
     */
    const val MAX_ZOOM_RATIO_INDEX = 2

    /**
     * The array of zoom ratios. Order is IMPORTANT!
     */
    val zoomRatios = floatArrayOf(0.75f, 1.0f, 1.25f)

    private fun getPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Registers an preferences listener and takes care of unregistering him on lifecycle destroy event.
     * @param context the context to get shared preferences from.
     * @param listener the listener to be attached.
     */
    fun registerPreferencesListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // Unregistering first makes a repeated call for the same listener harmless; the listener
        // stays registered once and no extra registration is left behind.
        unregisterPreferencesListener(context, listener)
        getPreferences(context).registerOnSharedPreferenceChangeListener(listener)

        // Automatic cleanup happens only when the context has a lifecycle, such as an activity;
        // otherwise the caller must unregister the listener itself.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(object : LifecycleObserver {
                @Suppress("UNUSED")
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onLifeCycleDestroy() {
                    unregisterPreferencesListener(context, listener)
                    // The observer removes itself after cleanup, so the owner's lifecycle keeps no
                    // reference to the listener.
                    context.lifecycle.removeObserver(this)
                }
            })
        }
    }

    /**
     * Unregisters an preferences listener.
     * @param context the context to get shared preferences from.
     * @param listener the listener to detach.
     */
    fun unregisterPreferencesListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        getPreferences(context).unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Gets the current stored zoom ratio index.
     * @param context the context to get shared preferences from.
     * @return the zoom ratio index. E.g.: values between 0 and 2.
     */
    fun getZoomRatioIndex(context: Context): Int {
        return getPreferences(context).getInt(SP_KEY_ZOOM_RATIO_INDEX, DEFAULT_ZOOM_RATIO_INDEX)
    }

    /**
     * Sets the current stored zoom ratio index.
     * @param context the context to get shared preferences from.
     * @param zoomRatioIndex the zoom ratio index to be set.
     */
    fun setZoomRatioIndex(context: Context, zoomRatioIndex: Int) {
        // No range check is done here; callers must keep the index within
        // MIN_ZOOM_RATIO_INDEX..MAX_ZOOM_RATIO_INDEX, which matches the three entries of
        // zoomRatios.
        getPreferences(context).edit().putInt(SP_KEY_ZOOM_RATIO_INDEX, zoomRatioIndex).apply()
    }

    /**
     * Gets the current stored zoom ratio.
     * @param context the context to get shared preferences from.
     * @return the zoom ratio.
     */
    fun getCurrentZoomRatio(context: Context): Float {
        val zoomIndexLevel = getZoomRatioIndex(context)
        // The stored index is used unchecked, so a value outside 0..2 saved through
        // setZoomRatioIndex makes this throw ArrayIndexOutOfBoundsException; with nothing stored,
        // index 1 gives a ratio of 1.0.
        return zoomRatios[zoomIndexLevel]
    }

    private const val SP_KEY_ARE_LEGACY_PERSISTENCE_FILES_DELETED = "legacyPersistenceFilesDeleted"

    /**
     * Legacy. Checks if the legacy persistence files were deleted.
     *
     * @param context the context to get shared preferences from.
     * @return true if deleted, false otherwise.
     */
    fun areLegacyPersistenceFilesDeleted(context: Context): Boolean {
        return getPreferences(context).getBoolean(SP_KEY_ARE_LEGACY_PERSISTENCE_FILES_DELETED, false)
    }

    fun setLegacyPersistenceFilesDeleted(context: Context, areDeleted: Boolean) {
        getPreferences(context).edit().putBoolean(SP_KEY_ARE_LEGACY_PERSISTENCE_FILES_DELETED, areDeleted).apply()
    }

    fun getUuid(context: Context): String {
        var uuid = getPreferences(context).getString(SP_KEY_UUID, null)

        // The first call creates and stores a random UUID, and later calls return that same value.
        // Because apply() writes asynchronously, two concurrent first calls could each create a
        // different UUID.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()

            with(getPreferences(context).edit()) {
                putString(SP_KEY_UUID, uuid)
                apply()
            }
        }
        return uuid
    }

    /**
     * @param context the context to get shared preferences from.
     * @return true if a flag in system settings exists, false otherwise.
     */
    fun hasPreviousNotificationsFlagInSystemSettings(context: Context): Boolean {
        return getPreferences(context).contains(SP_KEY_SYSTEM_NOTIFICATIONS_FLAG)
    }

    /**
     * Gets a boolean representing the previous flag in system settings.
     * @param context the context to get shared preferences from.
     * @return true if notifications were active, false otherwise.
     */
    fun getPreviousNotificationsFlagInSystemSettings(context: Context): Boolean {
        return getPreferences(context).getBoolean(SP_KEY_SYSTEM_NOTIFICATIONS_FLAG, false)
    }

    /**
     * Saves a boolean representing the previous flag in system settings.
     * @param context the context to get shared preferences from.
     * @param optIn true if notifications are active, false otherwise.
     */
    fun setPreviousNotificationsFlagInSystemSettings(context: Context, optIn: Boolean) {
        getPreferences(context).edit().putBoolean(SP_KEY_SYSTEM_NOTIFICATIONS_FLAG, optIn).apply()
    }

    /**
     * @return true if an opt in value exists.
     */
    fun hasOptInValue(context: Context): Boolean {
        return getPreferences(context).contains(SP_KEY_OPTIN)
    }

    /**
     * Gets the opt in value or true (default value).
     */
    fun getOptInValue(context: Context): Boolean {
        // With no stored value, the user counts as opted in.
        return getPreferences(context).getBoolean(SP_KEY_OPTIN, true)
    }

    fun migrateOptinIfNeeded(context: Context) {
        // The legacy file is named after the package, e.g. "com.example.app.user_preferences" for
        // package "com.example.app".
        val legacyPreferences = context.getSharedPreferences(
            "${context.packageName}.user_preferences",
            Context.MODE_PRIVATE
        )
        if (legacyPreferences.contains(SP_KEY_LEGACY_OPTIN)) {
            // The default false is never used, because contains() has already confirmed that the
            // key exists.
            val areNotificationsActive = legacyPreferences.getBoolean(SP_KEY_LEGACY_OPTIN, false)
            // The value is copied into the default preferences before the legacy key is removed,
            // so a failure between the two steps cannot lose it.
            setOptInValue(context, areNotificationsActive)

            //delete this preference!!
            legacyPreferences.edit().remove(SP_KEY_LEGACY_OPTIN).apply()
        }
    }

    /**
     * Saves the optin value.
     * @param context the context to get shared preferences from.
     * @param optin a boolean value representing the opt in.
     */
    fun setOptInValue(context: Context, optin: Boolean) {
        getPreferences(context).edit().putBoolean(SP_KEY_OPTIN, optin).apply()
    }

    /**
     * Saves the API environment value.
     * @param context the context to get shared preferences from.
     * @param environmentApiName the API environment name.
     */
    @SuppressLint("ApplySharedPref")
    fun saveApiEnvironment(context: Context, environmentApiName: String) {
        // commit() writes synchronously, so the value is on disk before the process is restarted,
        // unlike apply().
        getPreferences(context).edit().putString(SP_KEY_ENVIRONMENT_API, environmentApiName)
            .commit()
    }

    /**
     * Gets the API environment value.
     * @param context the context to get shared preferences from.
     * @param defaultValue the default value to return if the key does not exists.
     * @return the stored environment API name.
     */
    fun getApiEnvironment(context: Context, defaultValue: String): String {
        // The non-null assertion holds as long as nothing has stored a null under this key,
        // because a stored value takes precedence over the default.
        return getPreferences(context).getString(SP_KEY_ENVIRONMENT_API, defaultValue)!!
    }

    /**
     * Sets if the app is currently restarting.
     * @param context the context to get shared preferences from.
     * @param isRestarting the value to be set.
     */
    @SuppressLint("ApplySharedPref")
    fun setIsRestarting(context: Context, isRestarting: Boolean) {
        // commit() is used so the flag is persisted before a restart begins; an async apply()
        // might be lost if the process is killed.
        getPreferences(context).edit().putBoolean(SP_KEY_IS_RESTARTING, isRestarting).commit()
    }

    /**
     * Check if the app is currently restarting.
     * @param context the context to get shared preferences from.
     * @return true if restarting, false otherwise.
     */
    fun isRestarting(context: Context): Boolean {
        return getPreferences(context).getBoolean(SP_KEY_IS_RESTARTING, false)
    }

    private const val SP_KEY_CONFIG_STALE = "conf_stale"

    /**
     * Stores if the last fetched config is stale.
     * @param context the context to get shared preferences from.
     * @param isStale true if current config is stale, false otherwise.
     */
    fun setConfigStale(context: Context, isStale: Boolean) {
        getPreferences(context).edit().putBoolean(SP_KEY_CONFIG_STALE, isStale).apply()
    }

    /**
     * Checks if the last fetched config is stale.
     * @param context the context to get shared preferences from.
     * @return true if the stored config is stale, false otherwise.
     */
    fun isConfigStale(context: Context): Boolean {
        return getPreferences(context).getBoolean(SP_KEY_CONFIG_STALE, false)
    }

    private const val SP_KEY_VERTICAL_LIVE_ON_BOARDING_SEEN = "verticalOnBoardingLiveSeen"

    /**
     * Sets that the vertical live on boarding was seen.
     * @param context the context to get shared preferences from.
     */
    fun setVerticalLiveOnBoardingSeen(context: Context) {
        getPreferences(context).edit()
            .putBoolean(SP_KEY_VERTICAL_LIVE_ON_BOARDING_SEEN, true)
            .apply()
    }

    /**
     * Gets the vertical live on boarding seen flag.
     * @param context the context to get shared preferences from.
     * @return true if it was seen, false otherwise.
     */
    fun getVerticalLiveOnBoardingSeen(context: Context): Boolean {
        return getPreferences(context).getBoolean(SP_KEY_VERTICAL_LIVE_ON_BOARDING_SEEN, false)
    }

    private const val SP_KEY_CONFIG_PENDING_FETCH = "pending_fetch"

    /**
     * Sets if there is a pending fetch request to be made.
     * @param context the context to get shared preferences from.
     * @param hasPendingFetch true if there is a pending fetch request to be made, false otherwise.
     */
    fun setPendingConfFetch(context: Context, hasPendingFetch: Boolean) {
        getPreferences(context).edit()
            .putBoolean(SP_KEY_CONFIG_PENDING_FETCH, hasPendingFetch)
            .apply()
    }

    /**
     * Gets if there is a pending fetch request to be made.
     * @param context the context to get shared preferences from.
     * @return true if there is a pending fetch request to be made, false otherwise.
     */
    fun hasPendingFetch(context: Context): Boolean {
        return getPreferences(context).getBoolean(SP_KEY_CONFIG_PENDING_FETCH, false)
    }

    /**
     * Constant used as poll key to save and fetch the answer.
     */
    const val SP_KEY_POLL_ANSWER_PREFIX = "pollAnswerToQuestionId"

    /**
     * Gets a poll question answer (if any).
     * @param context the context to get shared preferences from.
     * @param questionId the poll question identifier.
     * @return the answer id associated to the poll question id.
     */
    fun getPollQuestionAnswer(context: Context, questionId: Long): Long {
        // Each question gets its own key made of the prefix plus the id, e.g. question 42 uses
        // "pollAnswerToQuestionId42". A return of -1 means no answer has been saved.
        return getPreferences(context).getLong("$SP_KEY_POLL_ANSWER_PREFIX$questionId", -1)
    }

    /**
     * Saves a poll question answer id.
     * @param context the context to get shared preferences from.
     * @param questionId the poll question identifier.
     * @param answerId the selected poll answer identifier.
     */
    fun savePollQuestionAnswer(context: Context, questionId: Long, answerId: Long) {
        getPreferences(context).edit().putLong("$SP_KEY_POLL_ANSWER_PREFIX$questionId", answerId).apply()
    }

    private const val SP_KEY_CONSENT_OUTDATED = "consent"

    /**
     * Sets if consent is outdated.
     * @param context the context to get shared preferences from.
     * @param consentOutdated true if outdated, false otherwise.
     */
    fun setConsentOutdated(context: Context, consentOutdated: Boolean) {
        getPreferences(context).edit().putBoolean(SP_KEY_CONSENT_OUTDATED, consentOutdated).apply()
    }

    /**
     * Checks if consent is outdated (needs update).
     * @param context the context to get shared preferences from.
     * @return true if outdated, false if up to date and null if not known.
     */
    fun isConsentOutdated(context: Context): Boolean? {
        // The contains() check comes first so that "never stored" can be told apart from a stored
        // false; the getBoolean default of true is never reached.
        return if (!getPreferences(context).contains(SP_KEY_CONSENT_OUTDATED)) {
            null
        } else {
            getPreferences(context).getBoolean(SP_KEY_CONSENT_OUTDATED, true)
        }
    }

    /**
     * Saves a test features flag.
     * @param context the context to get shared preferences from.
     * @param featureKey the key which represents the feature.
     * @param value the value.
     */
    fun setTestFeatureValue(context: Context, featureKey: String, value: Boolean) {
        // The feature key is used directly as a preference key, so it must not clash with any key
        // this object defines.
        getPreferences(context).edit().putBoolean(featureKey, value).apply()
    }

    /**
     * Saves a test features flag synchronously.
     * @param context the context to get shared preferences from.
     * @param featureKey the key which represents the feature.
     * @param value the value.
     */
    @SuppressLint("ApplySharedPref")
    @WorkerThread
    fun setTestFeatureValueSync(context: Context, featureKey: String, value: Boolean) {
        // This blocks until the value is written to disk, so it must not run on the main thread.
        getPreferences(context).edit().putBoolean(featureKey, value).commit()
    }

    /**
     * Gets a test features flag.
     * @param context the context to get shared preferences from.
     * @param featureKey the key which represents the feature.
     * @param defaultValue the default value in case the key does not exists.
     * @return true if active, false otherwise.
     */
    fun getTestFeatureValue(context: Context, featureKey: String, defaultValue: Boolean): Boolean {
        return getPreferences(context).getBoolean(featureKey, defaultValue)
    }

    private const val SP_KEY_SESSION_COUNT = "s_count"

    /**
     * Gets the current session count for the user.
     * @param context the context to get shared preferences from.
     * @return the current session count.
     */
    fun getSessionCount(context: Context): Int {
        return getPreferences(context).getInt(SP_KEY_SESSION_COUNT, 0)
    }

    /**
     * Sets the session count for the user.
     * @param context the context to get shared preferences from.
     * @param newCount a new count for the user.
     */
    fun setSessionCount(context: Context, newCount: Int) {
        getPreferences(context).edit().putInt(SP_KEY_SESSION_COUNT, newCount).apply()
    }
}
