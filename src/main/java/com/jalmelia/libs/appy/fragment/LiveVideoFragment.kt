/*
 * Shows a live video player above a feed page, both hosted as child fragments. Each child is found
 * by its container id, or created and added when missing. The feed url and title come from the
 * arguments set in newInstance and are read in onViewCreated and getTitle. Back presses and
 * visibility changes are passed on to the children. Turning full screen on hides the feed and
 * anchors the player's bottom to its parent, saving the old anchor in bottomToBottomConstraintId;
 * turning it off restores that anchor, so the two calls must alternate.
 */
package com.jalmelia.libs.appy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.fragment.base.AbsFragment
import com.jalmelia.libs.appy.listener.OnBackPressedListener
import com.jalmelia.libs.appy.vo.Status
import com.jalmelia.libs.movy.FullScreenRequestsListener

class LiveVideoFragment : AbsFragment(),
        ActionBarElevationModifier,
        OnBackPressedListener,
        FullScreenRequestsListener {

    companion object {
        /**
         * A key is put only when its value is non-null, so a later getString for an omitted key
         * returns null.
         */
        fun newInstance(feedPageUrl: String? = null, title: String? = null): LiveVideoFragment {
            return LiveVideoFragment().apply {

                val bundle = Bundle()
                feedPageUrl?.let {
                    bundle.putString("feed_page_url", feedPageUrl)
                }

                title?.let {
                    bundle.putString("title", title)
                }

                arguments = bundle
            }
        }
    }


    private var liveVideoPlayerFragment: LiveVideoPlayerFragment? = null
    private var liveVideoFeedFragment: GetPageFragment? = null


    // Player's original bottom constraint, restored when leaving full screen
    private var bottomToBottomConstraintId = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reusing a fragment already in the container keeps the restored child after recreation
        // instead of adding a second one.
        liveVideoPlayerFragment = childFragmentManager.findFragmentById(R.id.liveVideoPlayerFragment) as? LiveVideoPlayerFragment
                ?: LiveVideoPlayerFragment.newInstance()
        liveVideoPlayerFragment?.let {
            // Skipped once state is saved, because commit() throws then; isNested is also left
            // unset in that case.
            if (!isStateSaved) {
                if (!it.isAdded) {
                    // The child goes through childFragmentManager, so its lifecycle is tied to
                    // this fragment.
                    childFragmentManager.beginTransaction().add(R.id.liveVideoPlayerFragment, liveVideoPlayerFragment!!).commit()
                }
                it.isNested = true
            }
        }




        // The url is null when newInstance got none or the arguments are missing.
        liveVideoFeedFragment = childFragmentManager.findFragmentById(R.id.liveVideoFeedFragment) as? GetPageFragment
                ?: GetPageFragment.newInstance(view.context, arguments?.getString("feed_page_url"))
        liveVideoFeedFragment?.let {
            if (!isStateSaved) {
                if (!it.isAdded) {
                    childFragmentManager.beginTransaction().add(R.id.liveVideoFeedFragment, liveVideoFeedFragment!!).commit()
                }
                it.isNested = true
                it.isNonGridFragment = true
            }
        }




        // Reports SUCCESS at once, since this fragment itself loads nothing.
        updateLoadingStatus(Status.SUCCESS)
    }


    override fun onBackPressed(): Boolean {
        // Returns false when there is no player.
        return liveVideoPlayerFragment?.onBackPressed() ?: false
    }

    override fun onRealVisibilityChanged(isNowVisible: Boolean) {
        super.onRealVisibilityChanged(isNowVisible)

        // Both children get the same flag, so they follow this fragment's real visibility rather
        // than their own.
        liveVideoFeedFragment?.onRealVisibilityChanged(isNowVisible)
        liveVideoPlayerFragment?.onRealVisibilityChanged(isNowVisible)
    }


    override fun getTitle(): String? {
        return arguments?.getString("title")
    }

    override fun getElevation(): Float {
        // Always 0, whatever the children show.
        return 0F
    }

    override fun onRequestFullScreenOn(caller: Any) {
        view?.setBackgroundResource(android.R.color.black)
        view?.findViewById<View>(R.id.liveVideoFeedFragment)?.visibility = View.GONE
        // Stretch the player down to the bottom of its parent
        view?.findViewById<View?>(R.id.liveVideoPlayerFragment)?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams).let { params ->
                bottomToBottomConstraintId = params.bottomToBottom
                // A second on-call before off would store the parent id here and lose the original
                // anchor.
                params.bottomToBottom = (it.parent as View).id
            }
        }
    }

    override fun onRequestFullScreenOff(caller: Any) {
        view?.findViewById<View>(R.id.liveVideoFeedFragment)?.visibility = View.VISIBLE
        // Sets white rather than restoring the background that was there before full screen.
        view?.setBackgroundResource(android.R.color.white)
        view?.findViewById<View?>(R.id.liveVideoPlayerFragment)?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams).let { params ->
                params.bottomToBottom = bottomToBottomConstraintId
            }
        }
    }
}
