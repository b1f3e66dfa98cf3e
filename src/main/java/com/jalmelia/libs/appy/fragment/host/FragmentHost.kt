/*
 * Callbacks a fragment uses to reach its hosting screen: home and push-launch state, action bar
 * updates, visibility events and finish requests. It also inherits full-screen request handling.
 * The first-visible and hidden callbacks have empty defaults, so implementors may skip them.
 */
package com.jalmelia.libs.appy.fragment.host

import androidx.annotation.UiThread
import androidx.fragment.app.Fragment

import com.jalmelia.libs.movy.FullScreenRequestsListener

interface FragmentHost : FullScreenRequestsListener {

    fun isHostInHome(): Boolean

    fun isHostLaunchedFromPush(): Boolean

    fun resetHostLaunchedFromPushFlag()

    @UiThread
    fun onRequestActionBarUpdate(title: String?, isLight: Boolean)

    fun onFragmentFirstVisible(fragment: Fragment) {

    }

    fun onFragmentVisible(fragment: Fragment)

    fun onFragmentHidden(fragment: Fragment) {

    }

    fun onFragmentRequestActivityFinish()
}
