/*
 * Binds a Program to a list item that shows its title, a subtitle and a top-cropped background
 * image, and passes taps to the recycler event listener instead of playing anything itself. On
 * each bind, update takes the program from the first payload when that payload is a Program, and
 * otherwise uses the bound object. It stores the program in currentProgram and refreshes every
 * view from it. The subtitle uses a fixed string resource when that resource is non-empty, and
 * otherwise falls back to the programme time range.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.DateHelper
import com.jalmelia.libs.appy.helper.DimensionHelper
import com.jalmelia.libs.appy.helper.TextViewHelper
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.daly.BitmapDownloader
import com.jalmelia.libs.daly.glide.UrlCustomizer
import com.jalmelia.libs.daly.view.AspectRatioImageView
import com.jalmelia.libs.itineris.model.Program

import java.util.Date

class LiveVideoRedirectorHolder(
        view: View,
        recyclerEventListener: RecyclerEventListener?
) : AbsHolder<Program>(view, recyclerEventListener) {

    private val playerContainer: View = view.findViewById(R.id.livePlayerContainer)

    private val backgroundImage: AspectRatioImageView = view.findViewById(R.id.backgroundImage)
    private val subTitleTextView: TextView = view.findViewById(R.id.subTitleTextView)
    private val titleTextView: TextView = view.findViewById(R.id.titleTextView)

    private var currentProgram: Program? = null

    override fun update(businessObject: Program, isSelected: Boolean, payloads: List<Any>?) {
        getActivity()?.let { activity ->
            currentProgram = if (payloads?.isNotEmpty() == true && payloads[0] is Program) {
                payloads[0] as Program
            } else {
                businessObject
            }
            updateTitle(activity, currentProgram)
            updateSubTitle(activity, currentProgram)
            updateBackgroundImage(activity, currentProgram)
            updatePlayerContainer()
        }
    }

    private fun updateBackgroundImage(activity: Activity, program: Program?) {
        // The aspect ratio from configProvider is applied before loading, so the view is sized
        // before the image arrives.
        backgroundImage.setRatio(configProvider.getLiveItemImageRatio(activity))
        BitmapDownloader.loadBitmapIntoImageViewWithTopCrop(backgroundImage, program?.image, R.drawable.placeholder_logo_dark_square, UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX)
    }

    /**
     * Player container handles a click event and forwards it to the recycler events listener
     */
    private fun updatePlayerContainer() {
        playerContainer.setOnClickListener {
            // The listener receives this holder, the listener itself, and null as its last
            // argument.
            recyclerEventsListener?.onRecyclerItemClick(this, recyclerEventsListener, null)
        }
    }

    /**
     * Update subtitle text view with the defined text, if empty then uses the time start and end of the program
     *
     * @param activity  An instance of the current [Activity]
     */
    private fun updateSubTitle(activity: Activity, program: Program?) {
        val string = activity.resources.getString(R.string.live_redirector_subtitle_text)
        // An empty resource means no fixed subtitle; if the program is also null, the subtitle
        // keeps whatever it showed before.
        if (!TextUtils.isEmpty(string)) {
            subTitleTextView.text = string
        } else {
            if (program != null) {
                val programStartDate = DateHelper.getProgramFormattedDate(Date(program.longStartTime))
                val programEndDate = DateHelper.getProgramFormattedDate(Date(program.longEndTime))
                subTitleTextView.text = activity.resources.getString(R.string.live_audio_player_item_time_format,
                        activity.resources.getString(R.string.live_programme_time_prefix), programStartDate, programEndDate)
            }
        }
    }

    /**
     * Call this method to update program name
     *
     * @param activity  An instance of the current [Activity]
     * @param program   An instance of the [Program] that contains all necessary information
     */
    private fun updateTitle(activity: Activity, program: Program?) {
        program?.let {
            if (program.title != null) {
                val densityDependentDimension = DimensionHelper.getDensityDependentDimension(activity, R.dimen.live_redirector_title_text_size)
                // The title is copied into a local so that Kotlin can smart-cast it to non-null
                // before the calls below.
                val text = program.title
                if (text != null) {
                    TextViewHelper.autoSizeTextView(text, titleTextView, densityDependentDimension)
                    titleTextView.text = text
                }
            }
        }
    }
}
