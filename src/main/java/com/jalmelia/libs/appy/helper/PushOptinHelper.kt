package com.jalmelia.libs.appy.helper

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.pushy.helper.PushHelper

object PushOptinHelper : Loggable {
    /**
     * Method to be called when it is the appropriate moment to update the opt in value.
     * For instance, when resuming the app.
     */
    fun prepare(context: Context) {
        //update locally
        updateOptInValue(context)
    }

    private fun updateOptInValue(context: Context) {
        // Migration only runs while no opt-in value exists, so a later legacy value cannot
        // overwrite the current one.
        if (!PreferencesHelper.hasOptInValue(context)) {
            //no optin value, try migrate!
            PreferencesHelper.migrateOptinIfNeeded(context)
        }

        //local optin needs update
        val hasOptinUpdatedFromSystemValue = updateOptInFromSystemValue(context)

        //update server if optin value was not updated from the system value.
        if (!hasOptinUpdatedFromSystemValue) {
            // When the system check has changed the opt-in, setOptInValue has already pushed it to
            // the server, so this sync is only needed otherwise.
            syncLocalAndRemoteOptinValue(context)
        }
    }

    /**
     * Sets the new opt in value, by opt in/out method.
     * @param context the context to get the notifications groups from.
     * @param optin true if opt in, false if opt out.
     */
    fun setOptInValue(context: Context, optin: Boolean) {
        //update locally
        setLocalOptInValue(context, optin)

        //update remotely
        setRemoteOptInValue(context, optin)
    }

    /**
     * Gets the current opt in value, ONLY locally.
     * @param context the context to get the notifications groups from.
     */
    fun getOptInValue(context: Context): Boolean {
        return getLocalOptInValue(context)
    }

    /**
     * Gets the current optin value, ONLY locally.
     * @param context the context to get the notifications groups from.
     * @return the current optin value.
     */
    private fun getLocalOptInValue(context: Context): Boolean {
        return PreferencesHelper.getOptInValue(context)
    }

    /**
     * Updates the current optin value, ONLY remotely.
     * @param context the context to get the notifications groups from.
     * @param optin the new optin value
     */
    private fun setRemoteOptInValue(context: Context, optin: Boolean) {
        PushHelper.updateOptIn(context, optin)
    }

    /**
     * Updates the remote optin with the local optin value.
     * This method should be used when syncing local and remote data is needed.
     */
    private fun syncLocalAndRemoteOptinValue(context: Context) {
        //get current local value
        val currentLocalOptInValue = getLocalOptInValue(context)

        //set this value and send it to server
        setRemoteOptInValue(context, currentLocalOptInValue)
    }

    /**
     * Updates the local opt in value based on a new value.
     * @param context the context to get the notifications groups from.
     * @param optin the new optin value.
     */
    private fun setLocalOptInValue(context: Context, optin: Boolean) {
        PreferencesHelper.setOptInValue(context, optin)
    }

    /**
     * Checks if system notifications are active.
     * Updates the opt in value based on known system notifications or if system notifications are active,
     * but opted out locally.
     * @param context the context to get the notifications groups from.
     * @return true if opt in value changed, false otherwise.
     */
    private fun updateOptInFromSystemValue(context: Context): Boolean {
        val areNotificationsActive = NotificationManagerCompat.from(context).areNotificationsEnabled()

        val isFirstTimeFlagSaved = PreferencesHelper.hasPreviousNotificationsFlagInSystemSettings(context)
        // A difference is only counted once a previous flag exists; on the first run it is false,
        // so having notifications enabled does not force an opt-in.
        val areNotificationsFlagsDifferentFromSystem = isFirstTimeFlagSaved &&
            PreferencesHelper.getPreviousNotificationsFlagInSystemSettings(context) != areNotificationsActive

        var wasOptInChanged = false

        // System notifications that are off always win: a local opt-in becomes an opt-out, both
        // locally and remotely.
        if (!areNotificationsActive && getLocalOptInValue(context)) {
            //force opt out locally, disgracing disparity (local optin = true + system notifications = false)
            setOptInValue(context, false)
            wasOptInChanged = true
        } else if (areNotificationsActive && (areNotificationsFlagsDifferentFromSystem) && !getLocalOptInValue(context)) {
            //only opt in if not opted in
            setOptInValue(context, true)
            wasOptInChanged = true
        }

        //remember for future references
        if (areNotificationsFlagsDifferentFromSystem || !isFirstTimeFlagSaved) {
            PreferencesHelper.setPreviousNotificationsFlagInSystemSettings(context, areNotificationsActive)
        }

        return wasOptInChanged
    }
}
