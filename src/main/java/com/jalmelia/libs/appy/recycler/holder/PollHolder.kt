/*
 * A recycler card that shows a poll fetched from the remote API and keeps it in step with the
 * answer stored in preferences. On bind it hides the content behind a mask and spinner and fetches
 * the poll on the IO dispatcher. Back on the main thread, updateUi draws either the answer choices
 * or the results, depending on whether an answer is stored for the question. Tapping an answer
 * posts it, saves the chosen id and redraws. A preferences listener redraws when this question's
 * stored answer changes elsewhere, and recycling removes that listener and cancels both jobs.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.recycler.holder.base.AbsHolder
import com.jalmelia.libs.appy.recycler.holder.base.RecyclableViewHolder
import com.jalmelia.libs.appy.recycler.listener.RecyclerEventListener
import com.jalmelia.libs.itineris.model.PollAnswer
import com.jalmelia.libs.itineris.model.PollAnswers
import com.jalmelia.libs.itineris.model.base.NimApiItem
import com.jalmelia.libs.itineris.repo.RemoteDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The holder is bound to one NimApiItem at a time; all view and field writes happen on the main
 * thread, while network calls run on Dispatchers.IO.
 */
class PollHolder(view: View, recyclerEventListener: RecyclerEventListener?) :
    AbsHolder<NimApiItem>(view, recyclerEventListener), RecyclableViewHolder {

    /**
     * Views are looked up once at construction and reused across rebinds, so every render must set
     * the visibility of each section it depends on.
     */
    private val questionText: TextView = view.findViewById(R.id.question)
    private val answersLayout: ViewGroup = view.findViewById(R.id.answers)
    private val firstAnswerLayout: ViewGroup = view.findViewById(R.id.first_answer)
    private val secondAnswerLayout: ViewGroup = view.findViewById(R.id.second_answer)
    private val resultsLayout: ViewGroup = view.findViewById(R.id.results)
    private val firstResultLayout: ViewGroup = view.findViewById(R.id.first_result)
    private val secondResultLayout: ViewGroup = view.findViewById(R.id.second_result)
    /**
     * Covers the card while a fetch or post is running; it is hidden only once updateUi has a
     * PollAnswers to draw.
     */
    private val maskView: View = view.findViewById(R.id.mask)
    private val progressBar: ProgressBar = view.findViewById(R.id.loading_results)

    /**
     * Kept so a rebind can cancel the previous fetch and recycling can cancel both jobs.
     */
    private var fetchJob: Job? = null
    private var postJob: Job? = null
    /**
     * Last poll received from fetch or post, written only on the main thread; it is null before
     * the first fetch returns and after a failed fetch.
     */
    private var pollAnswers: PollAnswers? = null

    /**
     * The same instance is needed to unregister, and holding it ensures at most one listener per
     * holder.
     */
    private var defaultSharedPreferenceListener:
            SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Resets to the loading state first, so a recycled holder does not show the previous item's
     * poll while the new fetch runs; payloads are not used.
     */
    override fun update(businessObject: NimApiItem, isSelected: Boolean,
                        payloads: List<Any>?) {

        questionText.visibility = View.GONE
        answersLayout.visibility = View.GONE
        resultsLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE

        fetchPollAnswersAsync(businessObject, isSelected)
    }

    override fun onViewRecycled() = releaseResources()

    // A detached card may come back from the cache without a rebind, so it keeps its fetch and
    // listener
    override fun onViewDetachedFromWindow() = Unit

    /**
     * Called on recycle, so the listener and running jobs never outlive the bound view.
     */
    private fun releaseResources() {

        // A null context skips unregistering, but the jobs below are still cancelled.
        itemView.context?.let {
            unregisterSharedPreferenceListener(it)
        }

        fetchJob?.cancel()
        postJob?.cancel()
    }

    private fun registerSharedPreferenceListener(context: Context, item: NimApiItem,
                                                 isSelected: Boolean) {

        // updateUi runs on every fetch, post and preference change, so removing the old listener
        // first keeps listeners from piling up.
        unregisterSharedPreferenceListener(context)

        // No listener is registered while pollAnswers is null, for example after a failed fetch.
        pollAnswers?.let { pollAnswers ->

            val defaultListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == "pollAnswerToQuestionId${pollAnswers.questionId}" ) {
                    // Redraws with the item and selection captured when the listener was
                    // registered.
                    updateUi(item, isSelected)
                }
            }

            PreferencesHelper.registerPreferencesListener(context, defaultListener)
            this.defaultSharedPreferenceListener = defaultListener
        }
    }

    private fun unregisterSharedPreferenceListener(context: Context) {

        defaultSharedPreferenceListener?.let {
            PreferencesHelper.unregisterPreferencesListener(context, it)
            this.defaultSharedPreferenceListener = null
        }
    }

    /**
     * If pollAnswers is null, nothing inside is drawn, so the spinner and mask set by update stay
     * visible; the card click is still wired below.
     */
    fun updateUi(item: NimApiItem, isSelected: Boolean) {

        itemView.context?.let { context ->

            pollAnswers?.let { pollAnswers ->

                questionText.text = pollAnswers.question
                questionText.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                maskView.visibility = View.GONE

                // -1 means no answer is stored for this question, which selects the voting layout;
                // any other id selects the results layout.
                val answerId = PreferencesHelper.getPollQuestionAnswer(
                    context, pollAnswers.questionId
                )

                registerSharedPreferenceListener(context, item, isSelected)

                if (answerId == -1L) {

                    answersLayout.visibility = View.VISIBLE
                    resultsLayout.visibility = View.GONE

                    // With more than two answers, the card cannot list them all. For example,
                    // three answers collapse into one centred "vote" button that forwards to the
                    // item click instead of voting inline.
                    if (pollAnswers.results!!.size > 2) {

                        secondAnswerLayout.visibility = View.GONE
                        val text = firstAnswerLayout.findViewById<TextView>(R.id.answer)
                        text.text = context.getString(R.string.poll_vote)
                        text.gravity = Gravity.CENTER
                        text.setOnClickListener { itemClickLambda(item) }
                    }
                    else {

                        secondAnswerLayout.visibility = View.VISIBLE

                        // With one or two answers, each answer gets its own row, and tapping a row
                        // posts that answer.
                        pollAnswers.results!!.forEachIndexed { index, pollAnswer ->

                            val layout = when (index) {

                                0 -> firstAnswerLayout
                                1 -> secondAnswerLayout
                                else -> answersLayout.getChildAt(index) as? ViewGroup ?: run {

                                    val layout = FrameLayout(context)
                                    layout.addView(
                                        LayoutInflater.from(context)
                                            .inflate(R.layout.item_poll_answer, layout, false)
                                    )

                                    answersLayout.addView(layout)
                                    layout
                                }
                            }

                            val text = layout.findViewById<TextView>(R.id.answer)
                            text.text = pollAnswer.value
                            text.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                            // The click uses the pollAnswer captured for this row, so each row
                            // posts its own id.
                            text.setOnClickListener { onAnswerClick(item, pollAnswer, isSelected) }
                        }
                    }
                }
                else {

                    // Already answered: polls with more than two answers show a single "see
                    // results" button that opens the item rather than drawing results inline.
                    if (pollAnswers.results!!.size > 2) {

                        answersLayout.visibility = View.VISIBLE
                        secondAnswerLayout.visibility = View.GONE
                        resultsLayout.visibility = View.GONE
                        val text = firstAnswerLayout.findViewById<TextView>(R.id.answer)
                        text.text = context.getString(R.string.poll_see_results)
                        text.gravity = Gravity.CENTER
                        text.setOnClickListener { itemClickLambda(item) }
                    }
                    else {

                        // For one or two answers, each result row is drawn in place of the
                        // choices.
                        answersLayout.visibility = View.GONE
                        resultsLayout.visibility = View.VISIBLE
                        secondResultLayout.visibility = View.VISIBLE

                        pollAnswers.results!!.forEachIndexed { index, pollAnswer ->

                            val layout = when (index) {

                                0 -> firstResultLayout
                                1 -> secondResultLayout
                                else -> resultsLayout.getChildAt(index) as? ViewGroup ?: run {

                                    val layout = FrameLayout(context)
                                    layout.addView(
                                        LayoutInflater.from(context)
                                            .inflate(R.layout.item_poll_result,
                                                layout, false)
                                    )

                                    resultsLayout.addView(layout)
                                    layout
                                }
                            }

                            val text = layout.findViewById<TextView>(R.id.result_value)
                            val progress = layout.findViewById<TextView>(R.id.result_progress)
                            val progressBar = layout.findViewById<ProgressBar>(R.id.result_bar)

                            text.text = pollAnswer.value
                            // The percentage is used both in the label and as the bar's progress.
                            // With the ProgressBar's default max of 100, a value of 40 fills 40%
                            // of the bar.
                            progress.text = context.getString(R.string.poll_result_progress,
                                pollAnswer.percentage)
                            progressBar.progress = pollAnswer.percentage
                        }
                    }
                }
            }
        }

        // Tapping anywhere else on the card always forwards to the item click, whatever was drawn.
        itemView.setOnClickListener {
            itemClickLambda(item)
        }
    }

    /**
     * Reads the stored answer again at tap time, so a change made elsewhere since the last render
     * is taken into account.
     */
    fun onAnswerClick(item: NimApiItem, pollAnswer: PollAnswer, isSelected: Boolean) {

        pollAnswers?.let { pollAnswers ->

            itemView.context?.let { context ->

                val answerId = PreferencesHelper.getPollQuestionAnswer(
                    context, pollAnswers.questionId
                )

                // Re-tapping the answer already stored sends nothing; an unanswered poll or a
                // different choice is posted.
                if (answerId == -1L || answerId != pollAnswer.id) {
                    // The loading state stays until postPollAnswersAsync calls updateUi, which
                    // hides it again.
                    maskView.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE

                    postPollAnswersAsync(context, item, pollAnswers.questionId,
                        pollAnswer.id, isSelected)
                }
            }
        }
    }

    /**
     * Only the latest fetch per holder may run, so a slow response for a previous item cannot
     * overwrite the current one.
     */
    private fun fetchPollAnswersAsync(item: NimApiItem, isSelected: Boolean) {

        fetchJob?.cancel()

        // No fetch starts when shouldCancelBackgroundTasks() returns true, leaving the card in the
        // loading state set by update.
        if (!shouldCancelBackgroundTasks()) {

            // A fresh scope is created per call and is not tied to any lifecycle, so the stored
            // job is the only way to stop it.
            fetchJob = CoroutineScope(Dispatchers.IO).launch {

                var answers: PollAnswers? = null

                try {
                    // The result is kept locally on the IO thread and written to the holder field
                    // on the main thread, where updateUi reads it.
                    answers = RemoteDataSource.apiGetPollAnswers(false, item.id)
                }
                catch (e: Exception) {
                    // On failure answers stays null, so updateUi draws nothing and the spinner
                    // remains.
                    Log.e(logTag(), "Failed to get poll answers !", e)
                    answers = null
                }

                withContext(Dispatchers.Main) {

                    // The field is assigned before the cancel check, so a result can be stored
                    // even when no redraw follows.
                    pollAnswers = answers

                    if (!shouldCancelBackgroundTasks()) {
                        updateUi(item, isSelected)
                    }
                }
            }
        }
    }

    private fun postPollAnswersAsync(context: Context, item: NimApiItem,
                                     questionId: Long, answerId: Long, isSelected: Boolean) {

        if (!shouldCancelBackgroundTasks()) {

            postJob = CoroutineScope(Dispatchers.IO).launch {

                // This local shadows the field; the field is replaced only if the post returns a
                // result.
                var pollAnswers: PollAnswers? = null

                try {
                    pollAnswers = RemoteDataSource.apiPostPollAnswer(questionId, answerId)
                }
                catch (e: Exception) {
                    // On failure, both the field and the stored answer keep their previous values.
                    Log.e(logTag(), "Failed to post poll answers !", e)
                }

                withContext(Dispatchers.Main) {

                    if (!shouldCancelBackgroundTasks()) {

                        // The stored answer is saved from the server's questionId together with
                        // the chosen answerId, so later renders and onAnswerClick read it back.
                        pollAnswers?.let {
                            this@PollHolder.pollAnswers = it
                            PreferencesHelper.savePollQuestionAnswer(
                                context, it.questionId, answerId
                            )
                        }

                        // Runs even after a failed post, which clears the loading state set by
                        // onAnswerClick and redraws the earlier poll.
                        updateUi(item, isSelected)
                    }
                }
            }
        }
    }
}
