package com.jalmelia.libs.itineris

import androidx.appcompat.app.AppCompatActivity
import com.garberia.testing.waitOnMainLooper
import com.jalmelia.libs.appy.helper.RemoteConfigFetchHelper
import org.robolectric.Robolectric

/** An AppCompat activity as the splash screen hands to [RemoteConfigFetchHelper]. */
fun startAppCompatActivity(): AppCompatActivity {
    // The theme must be set before setup(), because AppCompatActivity throws in onCreate without
    // an AppCompat theme.
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
    return controller.setup().get()
}

/**
 * Loads the remote configuration from [remoteConfigUrl] through [RemoteConfigFetchHelper.fetchRemoteConf];
 * [stale] first marks it stale (as a CONFIG_STATE push does), so the fetch waits for the server.
 * Answers whether the helper reported success.
 */
fun fetchRemoteConf(activity: AppCompatActivity, remoteConfigUrl: String, stale: Boolean): Boolean {
    // Set before the fetch, so it loads from this address.
    System.setProperty("remote.config.url", remoteConfigUrl)
    if (stale) RemoteConfigFetchHelper.staleRemoteConf(activity)
    // Stays null until one of the two callbacks runs; the !! below fails if neither did.
    var result: Boolean? = null
    RemoteConfigFetchHelper.fetchRemoteConf(activity, true, { result = true }, { result = false })
    waitOnMainLooper { result != null }
    return result!!
}
