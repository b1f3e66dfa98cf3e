/*
 * Shows a poll row either as answer buttons or as result bars, and the choice depends on whether
 * an answer id for the question is stored in preferences. `update` reads that stored id, where -1
 * means unanswered, and fills the matching layout. Tapping an answer goes through `onAnswerClick`,
 * which shows the mask and spinner and starts `postPollAnswersAsync` on an IO coroutine. On
 * success the answer is saved and `update` runs again with the server's counts, which switches the
 * row to results. `postJob` holds the running request so that recycling the row can cancel it.
 */
package com.jalmelia.libs.appy.recycler.holder

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.recycler.holder.base.RecyclableViewHolder
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.model.PollAnswer
import com.jalmelia.libs.itineris.model.PollAnswers
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PollArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecyclableViewHolder, Loggable {
    private val mAnswersLayout = itemView.findViewById<ViewGroup>(R.id.answers)
    private val mFirstAnswer = itemView.findViewById<ViewGroup>(R.id.first_answer)
    private val mSecondAnswer = itemView.findViewById<ViewGroup>(R.id.second_answer)
    private val mResultsLayout = itemView.findViewById<ViewGroup>(R.id.results)
    private val mFirstResult = itemView.findViewById<ViewGroup>(R.id.first_result)
    private val mSecondResult = itemView.findViewById<ViewGroup>(R.id.second_result)
    private val mMask = itemView.findViewById<View>(R.id.mask)
    private val mLoading = itemView.findViewById<ProgressBar>(R.id.loading_results)

    /**
     * Set by the latest answer tap; `releaseResources` cancels it.
     */
    private var postJob: Job? = null

    fun update(context: Context, pollAnswers: PollAnswers?) {
        // A null argument leaves the row exactly as it was last bound.
        pollAnswers ?: return

        // Resetting these here also clears the loading state left by `onAnswerClick` once the post
        // succeeds and calls back into `update`.
        mLoading.visibility = View.GONE
        mMask.visibility = View.GONE

        // -1 means the question has not been answered yet
        if (PreferencesHelper.getPollQuestionAnswer(context, pollAnswers.questionId) == -1L) {
            // Show answer buttons
            mAnswersLayout.visibility = View.VISIBLE
            mResultsLayout.visibility = View.GONE

            // Inflate other answer buttons if needed
            for (i in 0 until mAnswersLayout.childCount) {
                // `results` must be non-null on both branches, or the `!!` throws. A spare child
                // is hidden, not removed: with three children and two results, child 2 becomes
                // GONE.
                mAnswersLayout.getChildAt(i).visibility = if (i < pollAnswers.results!!.size) View.VISIBLE else View.GONE
            }
            // Indexes 0 and 1 use the fixed layouts. A higher index reuses the child at that
            // position if it is a ViewGroup; otherwise `getChildAt` returns null and a FrameLayout
            // wrapping a fresh item is appended. With four results and two children, index 2
            // appends a third child and index 3 a fourth.
            pollAnswers.results!!.forEachIndexed { index, pollAnswer ->
                val layout: ViewGroup = when (index) {
                    0 -> mFirstAnswer
                    1 -> mSecondAnswer
                    else -> mAnswersLayout.getChildAt(index) as? ViewGroup ?: FrameLayout(context).also { it.addView(LayoutInflater.from(context).inflate(R.layout.item_poll_answer, it, false)); mAnswersLayout.addView(it) }
                }

                val answer = layout.findViewById<TextView>(R.id.answer)
                answer.text = pollAnswers.results!![index].value
                answer.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                // Each rebind replaces the listener, so a tap always posts for the question and
                // answer of the latest bind.
                answer.setOnClickListener {
                    onAnswerClick(context, pollAnswers, pollAnswer)
                }
            }
        } else {
            // Show results
            mAnswersLayout.visibility = View.GONE
            mResultsLayout.visibility = View.VISIBLE

            for (i in 0 until mResultsLayout.childCount) {
                mResultsLayout.getChildAt(i).visibility = if (i < pollAnswers.results!!.size) View.VISIBLE else View.GONE
            }
            pollAnswers.results!!.forEachIndexed { index, pollAnswer ->
                val layout: ViewGroup = when (index) {
                    0 -> mFirstResult
                    1 -> mSecondResult
                    else -> mResultsLayout.getChildAt(index) as? ViewGroup ?: FrameLayout(context).also { it.addView(LayoutInflater.from(context).inflate(R.layout.item_poll_result, it, false)); mResultsLayout.addView(it) }
                }

                val value = layout.findViewById<TextView>(R.id.result_value)
                val text = layout.findViewById<TextView>(R.id.result_progress)
                val progress = layout.findViewById<ProgressBar>(R.id.result_bar)

                val answer = pollAnswers.results!![index]

                value.text = answer.value
                // The same percentage feeds both the label and the bar, so an answer at 40 shows
                // "40" through the string resource and a bar at 40 of the bar's max.
                text.text = context.getString(R.string.poll_result_progress, answer.percentage)
                progress.progress = answer.percentage
            }
        }

        // Only the answer buttons react to taps; the row itself gets no click action.
        itemView.setOnClickListener(null)
    }

    /**
     * The scope is not tied to any lifecycle, so `postJob` is the only handle for stopping the
     * request.
     */
    private fun postPollAnswersAsync(context: Context, questionId: Long, answerId: Long){
        // The job is kept so that recycling the holder can cancel the request.
        postJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val pollAnswers = RemoteDataSource.apiPostPollAnswer(questionId, answerId)
                // Saving and updating run on Main because `update` touches views. The saved id is
                // what makes `update` take the results branch.
                withContext(Dispatchers.Main) {
                    // Save answer
                    PreferencesHelper.savePollQuestionAnswer(context, questionId, answerId)

                    // Update UI
                    update(context, pollAnswers)
                }
            } catch (e: Exception){
                // On failure the mask and spinner are hidden so the user can answer again.
                Log.e(logTag(), "Failed to post poll answers !", e)
                withContext(Dispatchers.Main) {
                    mLoading.visibility = View.GONE
                    mMask.visibility = View.GONE
                }
            }
        }
    }

    private fun onAnswerClick(context: Context, pollAnswers: PollAnswers, answer: PollAnswer) {
        val currentAnswer = PreferencesHelper.getPollQuestionAnswer(context, pollAnswers.questionId)
        // Tapping the answer that is already stored posts nothing.
        if (currentAnswer != -1L && currentAnswer == answer.id) {
            return
        }

        // Hide answers and show loading
        mMask.visibility = View.VISIBLE
        mLoading.visibility = View.VISIBLE

        // Post answer and get result
        val questionId = pollAnswers.questionId
        val answerId = answer.id
        // The mask stays visible until the coroutine hides it, either through `update` on success
        // or in the catch block on failure.
        postPollAnswersAsync(context, questionId, answerId)
    }

    override fun onViewRecycled() {
        // cancel any job related to that viewholder
        releaseResources()
    }

    override fun onViewDetachedFromWindow() {
        // a detached row may come back from the cache without a rebind, so its post goes on
    }

    private fun releaseResources(){
        // Does nothing when no answer has been posted since the holder was created.
        postJob?.cancel()
    }
}
