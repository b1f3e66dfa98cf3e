/*
 * Binds a podcast episode row: title, optional duration, an expandable description and a
 * play/pause icon. The icon follows AudioHelper's state only for a selected row while a podcast is
 * loaded. expand and collapse animate the arrow and description and keep isExpanded in step, which
 * onViewRecycled reads to close a reused row instantly.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.AnimationHelper
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.holder.base.RecyclableViewHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.local.PodcastItem
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.model.base.AudioState

class PodcastItemHolder(view: View, recyclerEventListener: RecyclerEventListener?) : AbsHolder<PodcastItem>(view, recyclerEventListener), RecyclableViewHolder {

    private val title = view.findViewById<TextView>(R.id.title)

    private val description = view.findViewById<TextView>(R.id.description)

    private val duration = view.findViewById<TextView>(R.id.duration)

    private val arrowExpand = view.findViewById<ImageView>(R.id.arrowExpand)

    private val expandClickZone = view.findViewById<View>(R.id.expandClickZone)

    private val textExpand = view.findViewById<TextView>(R.id.textExpand)

    private val playPauseImg = view.findViewById<ImageView>(R.id.podcastItemPlayPauseImg)

    /**
     * Read only by onViewRecycled; the click toggle checks the description's visibility instead.
     */
    private var isExpanded = false

    override fun update(businessObject: PodcastItem, isSelected: Boolean, payloads: List<Any>?) {
        itemView.isSelected = (isSelected)

        title.text = businessObject.title

        setupDescriptionView(businessObject)

        // A null duration is hidden with GONE.
        if (businessObject.formattedDuration != null) {
            duration.text = businessObject.formattedDuration
            duration.visibility = View.VISIBLE
        } else {
            duration.visibility = View.GONE
        }

        // Rebound each time so taps report this episode.
        itemView.setOnClickListener { itemClickLambda(businessObject) }

        // STOPPED and PAUSED show play, PLAYING and PREPARING show pause; any other state leaves
        // the current icon.
        if (AudioHelper.hasPodcast() && isSelected) {
            when (AudioHelper.getCurrentAudioState()) {
                AudioState.STOPPED,
                AudioState.PAUSED -> {
                    playPauseImg.setImageResource(R.drawable.ic_play_arrow_white)
                }

                AudioState.PLAYING, AudioState.PREPARING -> {
                    playPauseImg.setImageResource(R.drawable.ic_pause_white)
                }

                else -> {
                    // nothing to do
                }
            }
        } else {
            // Unselected rows, or any row when no podcast is loaded, end up unselected with the
            // play icon.
            itemView.isSelected = false
            playPauseImg.setImageResource(R.drawable.ic_play_arrow_white)
        }
    }

    /**
     * Collapses only an expanded row, without animation, so the next bind starts closed.
     */
    override fun onViewRecycled() {
        // Collapse without any animation
        if (isExpanded) {
            collapse(false)
        }
    }

    /**
     * No cleanup on detach.
     */
    override fun onViewDetachedFromWindow() = Unit

    private fun setupDescriptionView(businessObject: PodcastItem) {
        if (!TextUtils.isEmpty(businessObject.description)) {
            description.text = businessObject.description

            arrowExpand.visibility = View.VISIBLE
            textExpand.visibility = View.VISIBLE
            expandClickZone.visibility = View.VISIBLE

            // Uses the description's visibility, not isExpanded, to pick the direction.
            expandClickZone.setOnClickListener {
                if (description.visibility != View.VISIBLE) {
                    expand()
                } else {
                    collapse()
                }
            }
        } else {
            // INVISIBLE hides the controls but keeps their space.
            arrowExpand.visibility = View.INVISIBLE
            textExpand.visibility = View.INVISIBLE
            expandClickZone.visibility = View.INVISIBLE
            // Cleared so a recycled row keeps no toggle from an earlier item.
            expandClickZone.setOnClickListener(null)
        }
    }

    private fun expand() {
        // Expand runs over 250 to 180 degrees; animated collapse runs over 150 back to 0.
        AnimationHelper.rotateView(arrowExpand, 180f, 250)
        AnimationHelper.fadeIn(description, null, 250)
        textExpand.text = textExpand.context.getString(R.string.less)
        isExpanded = true
    }

    private fun collapse(animate: Boolean = true) {
        if (animate) {
            AnimationHelper.rotateView(arrowExpand, 0f, 150)
            AnimationHelper.fadeOut(description, null, 150)
        } else {
            // Stops running animations first so an in-progress fade or rotation does not continue
            // after the instant reset.
            clearAnimations()
            AnimationHelper.rotateView(arrowExpand, 0f, 0)
            description.visibility = View.GONE
        }

        textExpand.text = textExpand.context.getString(R.string.more)
        isExpanded = false
    }

    private fun clearAnimations() {
        description.clearAnimation()
        arrowExpand.clearAnimation()
    }

}
