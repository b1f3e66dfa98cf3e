/*
 * Tracks whether the notice and preferences screens are shown. Implementers supply two mutable
 * flags, the create methods set them to true and the remove methods set them back to false, and
 * observers read them through read-only StateFlow views or the has methods.
 */
package io.didomi.sdk.ui

import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.config.AppConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface UIProvider {
    val isNoticeDisplayed: MutableStateFlow<Boolean>

    val isPreferencesDisplayed: MutableStateFlow<Boolean>

    val noticeState: StateFlow<Boolean>
        get() = isNoticeDisplayed

    val preferencesState: StateFlow<Boolean>
        get() = isPreferencesDisplayed

    fun hasNotice(): Boolean = isNoticeDisplayed.value

    fun hasPreferences(): Boolean = isPreferencesDisplayed.value

    /**
     * Overrides must call super; otherwise the flag stays false and observers of noticeState never
     * see the notice appear.
     */
    @CallSuper
    fun createNotice(activity: FragmentActivity, appConfiguration: AppConfiguration) {
        isNoticeDisplayed.value = true
    }

    @CallSuper
    fun createPreferences(activity: FragmentActivity, shouldOpenVendors: Boolean) {
        isPreferencesDisplayed.value = true
    }

    fun removeNotice() {
        isNoticeDisplayed.value = false
    }

    fun removePreferences() {
        isPreferencesDisplayed.value = false
    }
}
