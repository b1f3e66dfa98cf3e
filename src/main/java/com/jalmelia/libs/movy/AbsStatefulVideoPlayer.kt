package com.jalmelia.libs.movy

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.annotation.CallSuper
import androidx.lifecycle.LifecycleOwner

import com.jalmelia.libs.movy.AbsStatefulVideoPlayer.State.*
import com.jalmelia.libs.movy.utils.Loggable

import java.lang.ref.WeakReference

/**
 * Extension of RelativeLayout that integrates a (potentially proprietary) video player so as to support the different kinds of
 * interactions expected in the behaviour of a Movy player : [enableAds], [play], [pause], [stop]...
 *
 * These [play], [pause]... interactions with the internals of the underlying video player are handled through a simple yet powerful FSM
 * that allows to centralize the different attempts to transition between these different statuses of the video player.
 *
 * @see [onStateUpdate] to customize the way the UI should be updated on the different status change
 */
abstract class AbsStatefulVideoPlayer : RelativeLayout, Loggable {

    /**
     * @param context the underlying context
     */
    constructor(context: Context) : super(context)

    /**
     * @param context the underlying context
     * @param attrs the attributes set
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * @param context the underlying context
     * @param attrs the attributes set
     * @param defStyleAttr the default style attribute
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        const val AD_SESSION_ERROR = 1
        const val AD_PLAYBACK_ERROR = 2
        const val AD_TIMEOUT_ERROR = 3
        const val AD_INTERNAL_ERROR = 4
        const val AD_INVALID_URI_ERROR = 5
        const val CONNECTION_ERROR = 5

        private const val UNEXPECTED_STATE_HANDLING_LOG = "Event received in an unexpected state : but handling anyway..."
        private const val UNEXPECTED_STATE_IGNORING_LOG = "Event received in an unexpected state : ignoring..."
    }

    /**
     * A weak reference keeps the view from holding the activity or fragment alive. Its value is
     * null until prepare() runs and again after the owner is collected.
     */
    private var _lifecycleOwnerWeakRef = WeakReference<LifecycleOwner>(null)
    /**
     * Callers must handle null: this is null before prepare() runs and after the owner has been
     * collected.
     */
    protected val lifecycleOwner: LifecycleOwner? get() = _lifecycleOwnerWeakRef.get()

    private var _state = State.IDLE
    val state: State get() = _state
    private var _prepareCalled = false
    /**
     * The field is written before onStateUpdate, so overrides that read [state] already see the
     * new value. Nothing filters repeated values, so setting the same state again notifies again.
     */
    private fun updateState(state: State) {
        _state = state
        onStateUpdate(state)
    }

    var streamType: StreamType? = null

    /**
     * Customization point that will allow to update the related UI in concordance
     * with the status changes (and eventually run some logic when some specific states are reached).
     *
     * Note that, because this is an "Abstract" base class, the base implementation of this function does nothing : it is up to the subclass
     * to implement its own customization logic
     *
     * The function should be @[CallSuper]-ed in subclasses in order to always have the [State] exposed
     *
     * @param state the new updated state of the player
     */
    @CallSuper
    protected open fun onStateUpdate(state: State) {}

    /**
     * Prepares the video player with the requested configuration and its notification callbacks provided by the library user so as to comply
     * with its business logic. Any exception raised while preparing is reported through [onContentError].
     *
     * @param context the context of the current activity or fragment
     * @param lifecycleOwner the current activity or fragment lifecycle owner
     * @param externalId the Encrypted [externalId] that uniquely identifies a piece of video content (VOD or Live)
     * @param streamType the type of the stream the we're about to read (VOD or LIVE)
     * @param clientId the [clientId] that uniquely identifies a customer of Brightcove
     * @param livePlayerPolicyKey the policy key of Live Video Player (for Live video content)
     * @param vodPlayerPolicyKey the policy key of VOD Video Player (for VOD video content)
     * @param enableAds whether the video player has to play Ads or not
     * @param brightcoveAnalyticsPrefix the brightcove analytics prefix (passed to the Brightcove Player for the conviva analytics to work properly)
     * @param adBundle an Android Bundle that should contain the imaProperties
     */
    fun prepare(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        externalId: String,
        streamType: StreamType,
        clientId: String?,
        livePlayerPolicyKey: String?,
        vodPlayerPolicyKey: String?,
        enableAds: Boolean,
        brightcoveAnalyticsPrefix: String,
        adBundle: Bundle
    ) {
        try {
            // The owner is stored and ads are toggled before prepareImpl(), so the implementation
            // can already read [lifecycleOwner] and areAdsEnabled().
            this._lifecycleOwnerWeakRef = WeakReference(lifecycleOwner)
            this._prepareCalled = true
            this.enableAds(enableAds)
            prepareImpl(
                context,
                lifecycleOwner,
                externalId,
                streamType,
                clientId,
                livePlayerPolicyKey,
                vodPlayerPolicyKey,
                brightcoveAnalyticsPrefix,
                adBundle
            )
        } catch (e: Exception) {
            onContentError(e)
        }
    }

    protected abstract fun prepareImpl(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        externalId: String,
        streamType: StreamType,
        clientId: String?,
        livePlayerPolicyKey: String?,
        vodPlayerPolicyKey: String?,
        brightcoveAnalyticsPrefix: String,
        adBundle: Bundle
    )

    /**
     * Start playback of the initiated amended Video content : if [withAd] is true and Ads are enabled (see [enableAds]) this is an Ad
     * that is played, else playback starts as a Content type stream.
     *
     * @param withAd whether or not this video playback will be amended with an Ad
     */
    fun play(withAd: Boolean) {
        // Any state not listed here is ignored. That includes IDLE, so play() does nothing until
        // onPreparedEvent has moved to PREPARED. It also includes the PLAYING, PAUSE_REQUESTED and
        // AD_CLICKED states.
        when (state) {

            /** an Ad play request is pending but Content is now requested : switch to the Content playback **/
            AD_PLAY_REQUESTED -> {
                // A repeated Ad request while one is already pending is a no-op. Only a switch to
                // content changes anything.
                if(!withAd) {
                    updateState(CONTENT_PLAY_REQUESTED)
                    playContentImpl()
                }
            }
            /** if Ad playback is stopping (for whatever reason), the user still has no control over the Ad playback :
             * it is the Core of the video player that will decide what should be replayed shortly i.e. the original Content or another
             * Ad... */
            PREPARED, AD_STOPPED, AD_COMPLETED, AD_SKIPPED, AD_ERROR, CONTENT_STOPPED, CONTENT_COMPLETED, CONTENT_ERROR, AD_STOP_REQUESTED, CONTENT_STOP_REQUESTED -> {
                // When an Ad is asked for but areAdsEnabled() is false, playback falls back to
                // content.
                if(withAd && areAdsEnabled()) {
                    updateState(AD_PLAY_REQUESTED)
                    playAdImpl()
                }
                else {
                    updateState(CONTENT_PLAY_REQUESTED)
                    playContentImpl()
                }
            }

            /** resuming a paused Content triggers it asap regardless of the boolean value of passed to this function [withAd] simply because the core
             * of the video player already knows what the specificity of the remaining playback to be able to resume from: that is to say shall we
             * complete the remaining Ad content or go back to the remaining Content... consciously ignoring the [withAd] parameter there.
             * It's the same principle behind the next [AD_PAUSED] case */
            CONTENT_PAUSED -> {
                // withAd is ignored here because the resume is handed to the implementation.
                updateState(CONTENT_PLAY_REQUESTED)
                resumeContentImpl()
            }
            AD_PAUSED -> {
                updateState(AD_PLAY_REQUESTED)
                resumeAdImpl()
            }
            else -> {}
        }
    }

    /**
     * Pauses playback of the currently amended Video content.
     *
     * If an Ad is currently played then this would pause it asap and resume it asap after a call to [play].
     *
     * Else a Content type stream playback is paused and should resume from the very same second after a call to [play]
     */
    fun pause() {
        when (state) {
            // ignored in these states
            PREPARED, CONTENT_PAUSE_REQUESTED, CONTENT_PAUSED ,AD_PAUSE_REQUESTED, AD_PAUSED, CONTENT_STOP_REQUESTED, AD_STOP_REQUESTED, AD_STOPPED,
            CONTENT_COMPLETED, AD_COMPLETED, CONTENT_ERROR, AD_ERROR, CONTENT_STOPPED, AD_SKIPPED -> {}
            // AD_CLICKED still counts as an Ad in progress, so pausing from it pauses the Ad.
            AD_PLAYING, AD_PLAY_REQUESTED, AD_CLICKED -> {
                updateState(AD_PAUSE_REQUESTED)
                pauseAdImpl()
            }
            // content not started yet : only the request is recorded
            CONTENT_PLAY_REQUESTED -> {
                updateState(CONTENT_PAUSE_REQUESTED)
            }
            CONTENT_PLAYING -> {
                updateState(CONTENT_PAUSE_REQUESTED)
                pauseContentImpl()
            }
            else -> {}
        }
    }

    /**
     * Stops playback of the currently amended Video content.
     *
     * If an Ad is currently played then this would stop it asap.
     *
     * Else the Content type stream playback is stopped.
     */
    fun stop() {
        when (state) {
            // ignored in these states
            PREPARED, CONTENT_STOP_REQUESTED, AD_STOP_REQUESTED, AD_STOPPED, CONTENT_STOPPED-> {}
            // Finished or failed Ads (completed, skipped, errored) still go through stopAdImpl(),
            // because they are not in the ignored list.
            AD_SKIPPED, AD_PLAYING, AD_PLAY_REQUESTED, AD_PAUSE_REQUESTED, AD_PAUSED, AD_COMPLETED, AD_CLICKED, AD_ERROR -> {
                updateState(AD_STOP_REQUESTED)
                stopAdImpl()
            }
            // content not started yet : only the request is recorded
            CONTENT_PLAY_REQUESTED -> {
                updateState(CONTENT_STOP_REQUESTED)
            }
            // Completed or errored content still receives stopContentImpl().
            CONTENT_PLAYING, CONTENT_PAUSE_REQUESTED, CONTENT_PAUSED, CONTENT_COMPLETED, CONTENT_ERROR -> {
                updateState(CONTENT_STOP_REQUESTED)
                stopContentImpl()
            }
            else -> {}
        }
    }


    /**
     * Releases every resources and listeners related to the player
     */
    fun destroy() {
        // Calling destroy() more than once is harmless: destroyImpl() runs once per prepare() or
        // non-IDLE period. IDLE is set first, so callbacks fired during teardown see IDLE.
        if(state != IDLE || _prepareCalled) {
            _prepareCalled = false
            updateState(IDLE)
            destroyImpl()
        }
    }

    protected abstract fun destroyImpl()

    /**
     * Methods to be called in order to notify the FSM of the [MovyVideoPlayer] that the underlying Ad Video player goes into the [State.AD_PLAYING] state
     * @see [handleAdPlayingImpl]
     */
    protected fun onAdPlayingEvent(isResuming: Boolean) {
        when (state) {
            /** should transition into [State.AD_PLAYING] only if such a requirement has been expressly expressed before
             * i.e. if a call to [play] has been issued before...
             * in order to ensure coherence between the latest command and the Brightcove SDK's actions... */
            AD_PLAY_REQUESTED -> {
                updateState(AD_PLAYING)
                handleAdPlayingImpl(isResuming)
            }
            // Setting AD_PLAYING before calling stop() is needed because stop() ignores
            // AD_STOP_REQUESTED. With the state moved to AD_PLAYING, stop() takes the Ad branch,
            // goes back to AD_STOP_REQUESTED and calls stopAdImpl(). A stop that arrived before
            // the Ad started is therefore applied as soon as the Ad really plays.
            AD_STOP_REQUESTED -> {
                updateState(AD_PLAYING)
                stop()
            }
            else -> {}
        }
    }

    /**
     * Methods to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the underlying Content Video player goes into the [State.CONTENT_PLAYING] state
     * @see [handleContentPlayingImpl]
     */
    protected fun onContentPlayingEvent() {
        when(state) {
            // should transition into [State.CONTENT_PLAYING] only if such a requirement has been expressly expressed before
            // i.e. if a call to [play] has been issued before...
            // in order to ensure coherence between the latest command and the Content SDK's actions...
            CONTENT_PLAY_REQUESTED -> {
                updateState(CONTENT_PLAYING)
                handleContentPlayingImpl()
            }
            // Same pattern as the Ad case: CONTENT_PLAYING is set first so that stop() takes its
            // playing branch and calls stopContentImpl(). Left in CONTENT_STOP_REQUESTED, stop()
            // would do nothing and the content would keep playing.
            CONTENT_STOP_REQUESTED -> {
                updateState(CONTENT_PLAYING)
                stop()
            }
            else -> {}
        }
    }

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the underlying Player goes into the [State.CONTENT_PAUSED] state
     * Such an event always prioritized over every other event that might be sent
     * by the Player since even in a sound implementation there might be cases
     * where the Pause Video Event would be fired AFTER the Play Video Event has been triggered
     * , for example, one line further away, which would lead to failHandling() the safe
     * interpretation of the video player current state
     * @see [handleContentPausedImpl]
     */
    protected fun onContentPausedEvent() {
        // No state check here, unlike the playing and stopped events: a pause event always wins,
        // even when it arrives after a later play event.
        updateState(CONTENT_PAUSED)
        handleContentPausedImpl()
    }

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the underlying Player goes into the [State.AD_PAUSED] state
     * Such an event always prioritized over every other event that might be sent
     * by the Player since even in a sound implementation there might be cases
     * where the Pause Video Event would be fired AFTER the Play Video Event has been triggered
     * , for example, one line further away, which would lead to failHandling() the safe
     * interpretation of the video player current state
     * @see [handleAdPausedImpl]
     */
    protected fun onAdPausedEvent() {
        // Unconditional for the same reason as onContentPausedEvent.
        updateState(AD_PAUSED)
        handleAdPausedImpl()
    }

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the underlying Content Playback has stopped
     * @see [handleContentStoppedImpl]
     */
    protected fun onContentStoppedEvent() {
        when(state) {
            // expected transition into [State.CONTENT_STOPPED] after a call to [stop]
            CONTENT_STOP_REQUESTED -> {
                updateState(CONTENT_STOPPED)
                handleContentStoppedImpl()
            }
            // This list differs from the Ad one: CONTENT_ERROR is kept, and CONTENT_STOPPED is
            // reached from every other state.
            AD_PLAY_REQUESTED, CONTENT_PLAY_REQUESTED, PREPARED, CONTENT_ERROR -> {
                /** ignoring as when multiple [play] are performed, there is always a call
                 * to [stop] as a fail-safe feature. but this may result in an undesired [CONTENT_STOP_REQUESTED]
                 * being recorded in order to solve this issue, we ignore the [stop] call
                 * as well as any callback from the [play] implementation... */
            }
            else -> {
                updateState(CONTENT_STOPPED)
                handleContentStoppedImpl()
            }
        }
    }

    protected abstract fun stopContentImpl()

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the underlying Player has stopped its playback
     * Should at least be the response to a successful call to [stopAdImpl]
     * @see [handleAdStoppedImpl]
     */
    protected fun onAdStoppedEvent() {
        // An Ad stop in AD_ERROR or AD_SKIPPED keeps that state, so the reason the Ad ended is not
        // lost. Every other state becomes AD_STOPPED, even when no stop was requested.
        when(state) {
            /** ignoring as when multiple [play] are performed, there is always a call
             * to [stop] as a fail-safe feature. but this may result in an undesired [AD_STOP_REQUESTED]
             * being recorded in order to solve this issue, we ignore the [stop] call
             * as well as any callback from the [play] implementation... */
            AD_PLAY_REQUESTED,  CONTENT_PLAY_REQUESTED, PREPARED, AD_ERROR, AD_SKIPPED -> {}
            else -> {
                updateState(AD_STOPPED)
                handleAdStoppedImpl()
            }
        }
    }

    protected abstract fun stopAdImpl()

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the underlying Player playback has completed
     * @see [handleContentCompletedImpl]
     */
    protected fun onContentCompletedEvent() {
        // Completion events are applied in any state, without checking for a pending request.
        updateState(CONTENT_COMPLETED)
        handleContentCompletedImpl()
    }

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the underlying Player playback has completed
     * @see [handleAdCompletedImpl]
     */
    protected fun onAdCompletedEvent() {
        updateState(AD_COMPLETED)
        handleAdCompletedImpl()
    }

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the current Ad has been clicked
     * @see [handleAdClickedImpl]
     */
    protected fun onAdClickedEvent() {
        updateState(AD_CLICKED)
        handleAdClickedImpl()
    }

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the current Ad has been skipped by the user
     * @see [handleAdSkippedImpl]
     */
    protected fun onAdSkippedEvent() {
        // AD_SKIPPED is recorded before stopAdImpl() runs. A stop event that comes back from that
        // call then finds AD_SKIPPED, which onAdStoppedEvent ignores, so the skip is not
        // overwritten by AD_STOPPED.
        updateState(AD_SKIPPED)
        stopAdImpl()
        handleAdSkippedImpl()
    }
    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the Ad Playback of the current stream has encountered an error
     * @see [handleAdErrorImpl]
     */
    protected fun onAdError(error: Any?, adErrorType: Int) {
        when(state) {
            // Ad errors that arrive while stopping or stopped are dropped, so the stop outcome is
            // not replaced by AD_ERROR.
            AD_STOPPED, CONTENT_STOPPED, AD_STOP_REQUESTED, CONTENT_STOP_REQUESTED -> {}
            else -> {
                updateState(AD_ERROR)
                handleAdErrorImpl(error, adErrorType)
            }
        }
    }

    /**
     * Method to be called in order to notify the FSM of the [MovyVideoPlayer]
     * that the Playback of the current stream has encountered an internal error
     * @see [handleContentErrorImpl]
     */
    protected fun onContentError(error: Any?) {
        when(state) {
            // already in error or stopping : ignored
            CONTENT_ERROR,
            AD_STOPPED, CONTENT_STOPPED, AD_STOP_REQUESTED, CONTENT_STOP_REQUESTED -> {}
            else -> {
                // CONTENT_ERROR is set before stopContentImpl() for the same reason.
                // onContentStoppedEvent ignores CONTENT_ERROR, so the stop caused here keeps the
                // error state instead of replacing it with CONTENT_STOPPED.
                updateState(CONTENT_ERROR)
                stopContentImpl()
                handleContentErrorImpl(error)
            }
        }
    }

    /**
     * Playback Actions executed when an AD has started
     */
    protected abstract fun handleAdPlayingImpl(isResuming: Boolean)

    /**
     * Playback Actions executed when a CONTENT has just started
     */
    protected abstract fun handleContentPlayingImpl()

    /**
     * Playback Actions executed when a CONTENT has been paused
     */
    protected abstract fun handleContentPausedImpl()

    /**
     * Playback Actions executed when an AD has been paused
     */
    protected abstract fun handleAdPausedImpl()

    /**
     * Playback Actions executed when the AD playback has stopped
     */
    protected abstract fun handleAdStoppedImpl()

    /**
     * Playback Actions executed when the CONTENT playback has stopped
     */
    protected abstract fun handleContentStoppedImpl()

    /**
     * Playback Actions executed when an AD has completed its playback (successful)
     */
    protected abstract fun handleAdCompletedImpl()

    /**
     *  Playback Actions executed when an AD has been clicked
     */
    protected abstract fun handleAdClickedImpl()

    /**
     * Playback Actions executed when an AD has been skipped
     */
    protected abstract fun handleAdSkippedImpl()

    /**
     * Playback Actions executed when a CONTENT has completed its playback (successful)
     */
    protected abstract fun handleContentCompletedImpl()

    /**
     * Playback Actions executed when an AD has encountered an internal error
     */
    protected abstract fun handleAdErrorImpl(error: Any?, adErrorType: Int)

    /**
     * Playback Actions executed when a CONTENT has encountered an internal error
     */
    protected abstract fun handleContentErrorImpl(error: Any?)

    /**
     * Playback Actions executed when the player has been prepared
     */
    protected abstract fun handlePreparedImpl()

    /**
     * Methods to be called in order to notify the FSM of the [MovyVideoPlayer] that it is now prepared, see [handlePreparedImpl]
     */
    protected fun onPreparedEvent() {
        // This runs in any state, including after destroy(), so a late prepared event moves the
        // player out of IDLE again.
        updateState(PREPARED)
        handlePreparedImpl()
    }

    protected abstract fun playAdImpl()

    protected abstract fun playContentImpl()

    protected abstract fun pauseAdImpl()

    protected abstract fun pauseContentImpl()

    protected abstract fun resumeContentImpl()

    protected abstract fun resumeAdImpl()

    abstract fun enableAds(enabled: Boolean)

    abstract fun areAdsEnabled(): Boolean

    /**
     * States of the video player FSM
     */
    enum class State {
        /**
         * IDLE is the starting state and the state after destroy(). play, pause and stop all
         * ignore it.
         */
        IDLE,
        PREPARED,
        /** Video Content or Video Ad - [AD_PLAY_REQUESTED] and [AD_PLAYING] cannot happen at the same time */
        AD_PLAY_REQUESTED,
        CONTENT_PLAY_REQUESTED,

        /** Video Content or Video Ad - [AD_PLAY_REQUESTED] and [AD_PLAYING] cannot happen at the same time */
        AD_PLAYING,
        CONTENT_PLAYING,

        /** Video Content or Video Ad - [AD_PAUSE_REQUESTED] and [AD_PAUSED] cannot happen at the same time */
        AD_PAUSE_REQUESTED,
        CONTENT_PAUSE_REQUESTED,

        /** Video Ad paused */
        AD_PAUSED,
        CONTENT_PAUSED,

        /** Video Ad clicked */
        AD_CLICKED,

        /** Video Ad or Video Content - stopped is stop playback but when no error has been made */
        AD_SKIPPED,
        AD_STOP_REQUESTED,
        CONTENT_STOP_REQUESTED,
        AD_STOPPED,
        CONTENT_STOPPED,

        AD_COMPLETED,
        CONTENT_COMPLETED,
        /** Video Ad or Video Content - error states */
        CONTENT_ERROR,
        AD_ERROR
    }
}
