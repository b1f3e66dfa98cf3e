/*
 * Holds process-wide playback state for either a live stream or a podcast track with its playlist,
 * and turns caller requests into action strings sent to AudioPlayerService, with a Bundle of
 * extras where needed. Every state, track, position and buffer change is published through
 * MutableLiveData using postValue, so observers receive values later on the main thread. playLive
 * clears the podcast track and playPodcast clears the live track, so after either call at most one
 * is set. hasPodcast() then decides which LiveData pair gets updates and which texts the
 * notification shows. Mini-player and screen events are forwarded unchanged to MiniPlayerHelper.
 */
package com.jalmelia.libs.wavy

import android.app.PendingIntent
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import com.jalmelia.libs.wavy.controller.MiniPlayerHelper
import com.jalmelia.libs.wavy.controller.MiniPlayerHelper.MiniPlayerHost
import com.jalmelia.libs.wavy.model.base.AudioState
import com.jalmelia.libs.wavy.model.live.LiveAudioState
import com.jalmelia.libs.wavy.model.live.LiveAudioTrack
import com.jalmelia.libs.wavy.model.podcast.BufferPosition
import com.jalmelia.libs.wavy.model.podcast.PlayPosition
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioState
import com.jalmelia.libs.wavy.model.podcast.PodcastAudioTrack
import com.jalmelia.libs.wavy.model.podcast.PodcastPlaylist
import com.jalmelia.libs.wavy.notification.AudioNotificationManager
import com.jalmelia.libs.wavy.player.AudioPlayerService
import com.jalmelia.libs.wavy.utils.Loggable
import java.lang.ref.WeakReference

object AudioHelper : Loggable {

    //region variables

    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////

    var currentStateLiveData: MutableLiveData<AudioState> = MutableLiveData()
    /**
     * notifyAudioStateChange keeps these two in step: whichever kind has no current track is
     * pushed to STOPPED, and the other mirrors currentAudioState.
     */
    var podcastStateLiveData: MutableLiveData<PodcastAudioState> = MutableLiveData()
    var liveStateLiveData: MutableLiveData<LiveAudioState> = MutableLiveData()
    var podcastTrackLiveData: MutableLiveData<PodcastAudioTrack> = MutableLiveData()
    var liveTrackLiveData: MutableLiveData<LiveAudioTrack> = MutableLiveData()
    var playPositionLiveData: MutableLiveData<PlayPosition> = MutableLiveData()
    var bufferPositionLiveData: MutableLiveData<BufferPosition> = MutableLiveData()
    @JvmName("getCurrentStateLiveDataAlias") fun getCurrentStateLiveData() = currentStateLiveData
    @JvmName("getPodcastStateLiveDataAlias") fun getPodcastStateLiveData() = podcastStateLiveData
    @JvmName("getLiveStateLiveDataAlias") fun getLiveStateLiveData() = liveStateLiveData
    @JvmName("getPodcastTrackLiveDataAlias") fun getPodcastTrackLiveData() = podcastTrackLiveData
    @JvmName("getLiveTrackLiveDataAlias") fun getLiveTrackLiveData() = liveTrackLiveData
    @JvmName("getPlayPositionLiveDataAlias") fun getPlayPositionLiveData() = playPositionLiveData
    @JvmName("getBufferPositionLiveDataAlias") fun getBufferPositionLiveData() = bufferPositionLiveData

    // Notification
    private var notificationLiveTitleText: String = ""
    var allowUserToCancelNotifications: Boolean = false

    /**
     * Set to true by prepare and not cleared by reset, so it stays true for the life of the
     * process.
     */
    var isPrepared: Boolean = false
    /**
     * Set to true by playLive, and to false by playPodcast and reset; it is exposed through
     * showLiveWhenStopped.
     */
    private var liveHasBeenStarted: Boolean = false
    /**
     * Read only by onPodcastCompleted, to decide between advancing to the next track and releasing
     * the player.
     */
    private var autoPlayNext: Boolean = false
    private var currentLiveAudioTrack: LiveAudioTrack? = null
    private var currentPodcastAudioTrack: PodcastAudioTrack? = null
    private var currentPodcastPlaylist: PodcastPlaylist? = null
    /**
     * Held in milliseconds, as the 10000 steps in forward10Seconds show. Every assignment posts a
     * PlayPosition, even when the value is unchanged.
     */
    var currentPosition: Int = 0
        set(position) {
            field = position
            onPositionUpdated(position)
        }
    /**
     * Like currentPosition, every assignment posts a new value, including repeats.
     */
    var currentBufferPercentage: Int = 0
        set(value) {
            field = value
            bufferPositionLiveData.postValue(BufferPosition(value))
        }
    /**
     * Zero means no duration has been reported; in that case getCurrentDuration falls back to the
     * track's own durationMs.
     */
    private var currentDuration: Int = 0
    /**
     * A weak reference does not keep the Context alive. If it has been collected,
     * onPodcastCompleted does nothing.
     */
    private var playContextWeakRef: WeakReference<Context> = WeakReference(null)

    /**
     * Equal values are ignored, so observers see only real transitions. The per-kind LiveData is
     * posted first, then currentStateLiveData.
     */
    var currentAudioState: AudioState = AudioState.STOPPED
        set(audioState) {
            if (field != audioState) {
                field = audioState
                notifyAudioStateChange()
                currentStateLiveData.postValue(currentAudioState)
            }
        }
    @JvmName("getCurrentAudioStateAlias") fun getCurrentAudioState() = currentAudioState

    /**
     * Seeds every LiveData so that observers get initial values: STOPPED states, empty tracks and
     * zero positions. Because these values are posted, LiveData.value can still be null until the
     * main thread dispatches them.
     */
    init {
        podcastStateLiveData.postValue(PodcastAudioState(currentAudioState))
        liveStateLiveData.postValue(LiveAudioState(currentAudioState))
        podcastTrackLiveData.postValue(PodcastAudioTrack())
        liveTrackLiveData.postValue(LiveAudioTrack())
        playPositionLiveData.postValue(PlayPosition(0))
        bufferPositionLiveData.postValue(BufferPosition(0))
    }

    //endregion

    //region state-getters-and-setters

    ///////////////////////////////////////////////////////////////////////////
    // State getters and setters
    ///////////////////////////////////////////////////////////////////////////

    fun isPaused(): Boolean {
        return currentAudioState.isPaused
    }

    fun isPlaying(): Boolean {
        return currentAudioState.isPlaying
    }

    fun isStopped(): Boolean {
        return currentAudioState.isStopped
    }

    fun isPreparing(): Boolean {
        return currentAudioState.isPreparing
    }

    /**
     * State is shared by both kinds, so a live track must be present for the state to count as
     * live.
     */
    fun isPlayingLive(): Boolean {
        return hasLive() && isPlaying()
    }

    fun isPreparingLive(): Boolean {
        return hasLive() && isPreparing()
    }

    fun isStoppedLive(): Boolean {
        return hasLive() && isStopped()
    }

    fun isPlayingPodcast(): Boolean {
        return hasPodcast() && isPlaying()
    }

    fun isPreparingPodcast(): Boolean {
        return hasPodcast() && isPreparing()
    }

    val showLiveWhenStopped: Boolean
        get() = liveHasBeenStarted
    @JvmName("getShowLiveWhenStoppedAlias") fun getShowLiveWhenStopped() = showLiveWhenStopped

    //endregion

    //region audio-track-helper-methods

    ///////////////////////////////////////////////////////////////////////////
    // Audio Track helper methods
    ///////////////////////////////////////////////////////////////////////////

    // Podcasts

    fun getCurrentPodcastTitle(): String? {
        return currentPodcastAudioTrack?.title
    }

    fun getCurrentPodcastLink(): String? {
        return currentPodcastAudioTrack?.link
    }

    fun getCurrentPodcastUrl(): String? {
        return currentPodcastAudioTrack?.url
    }

    fun getCurrentPodcastChannelTitle(): String? {
        return currentPodcastAudioTrack?.channelTitle
    }

    fun getCurrentPodcastProgramTitle(): String? {
        return currentPodcastAudioTrack?.programTitle
    }

    private fun getCurrentPodcastImageUrl(): String? {
        return currentPodcastAudioTrack?.imageUrl
    }

    /**
     * Returns false when there is no playlist. In that case onPodcastCompleted advances whenever
     * autoPlayNext is true.
     */
    fun isPlayingLastItemOnTheList(): Boolean {
        currentPodcastPlaylist?.let { return it.isLast }
        return false
    }

    fun isPlayingFirstItemOnTheList(): Boolean {
        currentPodcastPlaylist?.let { return it.isFirst }
        return false
    }

    // Live

    fun getCurrentLiveTitle(): String? {
        return currentLiveAudioTrack?.title
    }

    fun getCurrentLiveUrl(): String? {
        return currentLiveAudioTrack?.url
    }

    fun getCurrentLiveImageUrl(): String? {
        return currentLiveAudioTrack?.image
    }

    //endregion

    //region common-audio-track-helper-methods

    ///////////////////////////////////////////////////////////////////////////
    // Common Audio Track helper methods
    ///////////////////////////////////////////////////////////////////////////

    fun getCurrentTrackImageUrl(): String? {
        return if (hasPodcast()) {
            getCurrentPodcastImageUrl()
        } else {
            getCurrentLiveImageUrl()
        }
    }

    private fun getCurrentAudioUrl(): String? {
        return if (hasPodcast()) {
            getCurrentPodcastUrl()
        } else {
            getCurrentLiveUrl()
        }
    }

    /**
     * Podcast notifications get an empty title, while live ones use the text given to prepare.
     */
    fun getNotificationContentTitle(): String {
        return if (hasPodcast()) {
            ""
        } else {
            notificationLiveTitleText
        }
    }

    fun getNotificationContentDescription(): String? {
        return if (hasPodcast()) {
            getCurrentPodcastTitle()
        } else {
            getCurrentLiveTitle()
        }
    }

    fun hasLive(): Boolean = currentLiveAudioTrack != null

    fun hasPodcast(): Boolean = currentPodcastAudioTrack != null

    /**
     * Also false when there is no podcast track, because the safe call yields null.
     */
    fun hasChannel(): Boolean = currentPodcastAudioTrack?.channelTitle != null

    //endregion

    //region prepare-method

    ///////////////////////////////////////////////////////////////////////////
    // Prepare method
    ///////////////////////////////////////////////////////////////////////////

    fun prepare(podcastNotificationClickIntent: PendingIntent?, liveNotificationClickIntent: PendingIntent?,
                @ColorInt notificationBackgroundColor: Int,
                @ColorInt notificationTitleTextColor: Int,
                @ColorInt notificationContentColor: Int,
                @DrawableRes notificationPlayPauseButtonBackground: Int,
                notificationLiveTitle: String) {
        // The live title is stored here; the colours, drawable and click intents go to
        // AudioNotificationManager.
        notificationLiveTitleText = notificationLiveTitle
        AudioNotificationManager.prepareNotificationManager(podcastNotificationClickIntent, liveNotificationClickIntent,
                notificationBackgroundColor, notificationTitleTextColor,
                notificationContentColor, notificationPlayPauseButtonBackground)
        isPrepared = true
    }

    //endregion

    //region public-methods

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    @UiThread
    fun registerAudioActivity(audioMiniPlayerHost: MiniPlayerHost?) {
        MiniPlayerHelper.registerAudioMiniPlayerHost(audioMiniPlayerHost)
    }

    @UiThread
    fun unregisterAudioActivity(audioMiniPlayerHost: MiniPlayerHost?) {
        MiniPlayerHelper.unregisterAudioMiniPlayerHost(audioMiniPlayerHost)
    }

    @UiThread
    fun notifyScreenIsVisible(screen: Any) {
        MiniPlayerHelper.notifyScreenStateChange(screen)
    }

    fun notifyApplicationBackground() {
        MiniPlayerHelper.notifyBackground()
    }

    fun notifyApplicationForeground() {
        MiniPlayerHelper.notifyForeground()
    }

    /**
     * The on and off variants make the same call as notifyScreenIsVisible, so MiniPlayerHelper
     * gets only the screen object, not which event happened.
     */
    fun notifyFullScreenOn(screen: Any) {
        MiniPlayerHelper.notifyScreenStateChange(screen)
    }

    fun notifyFullScreenOff(screen: Any) {
        MiniPlayerHelper.notifyScreenStateChange(screen)
    }

    /**
     * Marks live as started and drops any podcast track before publishing, so
     * notifyAudioTrackChanged takes its live branch. It then sends ACTION_STOP followed by
     * ACTION_PLAY. A null track sends a null urlExtra and leaves hasLive() false.
     */
    fun playLive(context: Context, liveAudioTrack: LiveAudioTrack?) {
        playContextWeakRef = WeakReference(context)
        liveHasBeenStarted = true
        if (currentLiveAudioTrack != liveAudioTrack) {
            currentLiveAudioTrack = liveAudioTrack
        }
        currentPodcastAudioTrack = null
        notifyAudioTrackChanged()
        stop(context)
        val bundle = Bundle()
        bundle.putString("urlExtra", currentLiveAudioTrack?.url)
        AudioPlayerService.startAudioPlayerService(context, "ACTION_PLAY", bundle)
    }

    /**
     * Clears the live track, swaps the podcast track only when a restart is needed, rebuilds the
     * playlist, and then always sends ACTION_PLAY.
     */
    fun playPodcast(context: Context, podcastAudioTrack: PodcastAudioTrack,
                    podcastPlayList: ArrayList<PodcastAudioTrack>, autoPlayNext: Boolean = false) {
        AudioHelper.autoPlayNext = autoPlayNext
        playContextWeakRef = WeakReference(context)
        liveHasBeenStarted = false
        currentLiveAudioTrack = null
        // Restart when the track changes, or when the same track is stopped
        if (podcastAudioTrack != currentPodcastAudioTrack
                || (hasPodcast() && isSamePodcast(podcastAudioTrack.url) && currentAudioState == AudioState.STOPPED)) {
            stop(context)
            currentPodcastAudioTrack = podcastAudioTrack
        }

        // A new playlist is built on every call from the list passed in.
        currentPodcastPlaylist = PodcastPlaylist(podcastPlayList)

        // Update current position on the playlist
        currentPodcastAudioTrack?.let {
            // The track is matched by URL, not by equals. When no URL matches, indexOfFirst gives
            // -1 and the playlist position is left unchanged.
            val index = podcastPlayList.indexOfFirst { podcast -> isSamePodcast(podcast.url) }
            if (index >= 0) currentPodcastPlaylist?.position = index
        }
        notifyAudioTrackChanged()
        val bundle = Bundle()
        // Podcasts use the podcastUrlExtra key, while live, next and previous use urlExtra.
        bundle.putString("podcastUrlExtra", podcastAudioTrack.url)
        AudioPlayerService.startAudioPlayerService(context, "ACTION_PLAY", bundle)
    }

    /**
     * The track LiveData is always updated, but the service and the notification are contacted
     * only under the condition below.
     */
    fun onProgramUpdated(context: Context, liveAudioTrack: LiveAudioTrack?) {
        if (currentLiveAudioTrack != liveAudioTrack) {
            currentLiveAudioTrack = liveAudioTrack
        }

        // For example, with a live track set, the state STOPPED and liveHasBeenStarted false,
        // nothing is sent. With no live track, isStoppedLive() is false, so the update is sent.
        if (!isStoppedLive() || showLiveWhenStopped) {
            AudioPlayerService.startAudioPlayerService(context, "ACTION_PROGRAM_UPDATE")
            updateNotification(context)
        }

        notifyAudioTrackChanged()
    }

    /**
     * Live streams are ignored here; only a podcast can complete.
     */
    fun onMediaEnded() {
        if (hasPodcast()) {
            onPodcastCompleted()
        }
    }

    /**
     * Sends ACTION_STOP and then ACTION_STOP_SERVICE, in that order.
     */
    fun release(context: Context) {
        stop(context)
        AudioPlayerService.startAudioPlayerService(context, "ACTION_STOP_SERVICE")
    }

    fun stop(context: Context) {
        AudioPlayerService.startAudioPlayerService(context, "ACTION_STOP")
    }

    fun resume(context: Context) {
        playContextWeakRef = WeakReference(context)
        AudioPlayerService.startAudioPlayerService(context, "ACTION_PLAY")
    }

    fun pause(context: Context) {
        AudioPlayerService.startAudioPlayerService(context, "ACTION_PAUSE")
    }

    /**
     * The track is advanced first, so urlExtra carries the new URL. On the last item the track is
     * unchanged and its own URL is sent.
     */
    fun next(context: Context) {
        setNextPodcast()
        val bundle = Bundle()
        bundle.putString("urlExtra", getCurrentPodcastUrl())
        AudioPlayerService.startAudioPlayerService(context, "ACTION_NEXT", bundle)
    }

    fun previous(context: Context) {
        setPreviousPodcast()
        val bundle = Bundle()
        bundle.putString("urlExtra", getCurrentPodcastUrl())
        AudioPlayerService.startAudioPlayerService(context, "ACTION_PREVIOUS", bundle)
    }

    fun seekTo(context: Context, positionMs: Int) {
        val bundle = Bundle()
        bundle.putInt("seekToPositionExtra", positionMs)
        AudioPlayerService.startAudioPlayerService(context, "ACTION_SEEK_TO", bundle)
    }

    /**
     * Caps the target at the duration. For example, at position 50000 with duration 55000, the sum
     * 60000 is not below 55000, so it seeks to 55000. When getCurrentDuration() is 0, it seeks to
     * 0.
     */
    fun forward10Seconds(context: Context) {
        val i = currentPosition + 10000
        if (i < getCurrentDuration()) {
            seekTo(context, i)
        } else {
            seekTo(context, getCurrentDuration().toInt())
        }
    }

    /**
     * Clamps at zero. For example, at position 7000 the difference is -3000, so it seeks to 0.
     */
    fun rewind10Seconds(context: Context) {
        val i = currentPosition - 10000
        if (i > 0) {
            seekTo(context, i)
        } else {
            seekTo(context, 0)
        }
    }

    //endregion

    //region private-methods

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Whether the given url belongs to the current podcast track.
     */
    fun isSamePodcast(podcastUrl: String?): Boolean {
        // Returns false when there is no podcast track. Otherwise it compares URLs with ==, so a
        // null URL matches only a track whose URL is also null.
        return currentPodcastAudioTrack?.let { it.url == podcastUrl } ?: false
    }

    /**
     * Returns the STREAM_MUSIC volume index reported by AudioManager, not a percentage.
     */
    fun getVolume(context: Context): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Does nothing without a playlist or on its last item. Otherwise it takes it.next and
     * republishes the track.
     */
    fun setNextPodcast() {
        currentPodcastPlaylist?.let {
            if (!it.isLast) {
                currentPodcastAudioTrack = it.next
                notifyAudioTrackChanged()
            }
        }
    }

    fun setPreviousPodcast() {
        currentPodcastPlaylist?.let {
            if (!it.isFirst) {
                currentPodcastAudioTrack = it.previous
                notifyAudioTrackChanged()
            }
        }
    }

    /**
     * A reported duration wins. Without one, it uses the podcast's durationMs, then 0 when there
     * is no podcast track.
     */
    fun getCurrentDuration(): Long {
        return if (currentDuration != 0) currentDuration.toLong()
    else currentPodcastAudioTrack?.durationMs ?: 0
    }

    fun setDuration(duration: Int) {
        currentDuration = duration
    }

    /**
     * Preparing counts as playing for the play/pause state. A stopped podcast removes the
     * notification, while a stopped live stream still gets an updated one.
     */
    fun updateNotification(context: Context) {
        val imageUrl = getCurrentTrackImageUrl()
        val isPlaying = currentAudioState.isPlaying || currentAudioState.isPreparing

        if (hasPodcast() && currentAudioState.isStopped) {
            AudioNotificationManager.cancel(context)
        } else {
            AudioNotificationManager.updateNotification(context, isPlaying, hasPodcast(), hasPodcast() && hasChannel(),
                    currentLiveAudioTrack?.url, getNotificationContentTitle(), getNotificationContentDescription(), imageUrl)
        }
    }

    /**
     * reset runs first, so its STOPPED state is posted before the notification and the mini player
     * are removed.
     */
    fun notifyServiceDestroyed(context: Context) {
        reset()
        AudioNotificationManager.cancel(context)
        MiniPlayerHelper.cancelMiniPlayerIfAny()
    }

    private fun onPositionUpdated(position: Int) {
        playPositionLiveData.postValue(PlayPosition(position))
    }

    /**
     * Uses the remembered Context, because completion arrives without one. If it has been
     * collected, neither release nor next runs.
     */
    private fun onPodcastCompleted() {
        // Auto-play next if available. Otherwise stop.
        if (!autoPlayNext || isPlayingLastItemOnTheList()) {
            playContextWeakRef.get()?.let { release(it) }
        } else {
            playContextWeakRef.get()?.let { next(it) }
        }
    }

    /**
     * Tracks are cleared before the state changes, so notifyAudioStateChange takes its live
     * branch. Position, duration and autoPlayNext are left unchanged.
     */
    private fun reset() {
        liveHasBeenStarted = false
        currentLiveAudioTrack = null
        currentPodcastAudioTrack = null
        currentPodcastPlaylist = null
        currentAudioState = AudioState.STOPPED
    }

    /**
     * Reads LiveData.value, which reflects only values already dispatched. A pending post or a
     * null value makes the check pass, and STOPPED is posted again.
     */
    private fun notifyAudioStateChange() {
        if (hasPodcast()) {
            if (liveStateLiveData.value?.state != AudioState.STOPPED) {
                liveStateLiveData.postValue(LiveAudioState(AudioState.STOPPED))
            }
            podcastStateLiveData.postValue(PodcastAudioState(currentAudioState))
        } else {
            if (podcastStateLiveData.value?.state != AudioState.STOPPED) {
                podcastStateLiveData.postValue(PodcastAudioState(AudioState.STOPPED))
            }
            liveStateLiveData.postValue(LiveAudioState(currentAudioState))
        }
    }

    /**
     * Posts only when the stored URL differs. For example, a track with the same URL but a new
     * title is not republished. When no track of that kind is set and the stored URL is non-null,
     * null is posted.
     */
    private fun notifyAudioTrackChanged() {
        if (hasPodcast()) {
            if (podcastTrackLiveData.value?.url != getCurrentAudioUrl()) podcastTrackLiveData.postValue(currentPodcastAudioTrack)
        } else {
            if (liveTrackLiveData.value?.url != getCurrentAudioUrl()) liveTrackLiveData.postValue(currentLiveAudioTrack)
        }
    }

    //endregion
}
