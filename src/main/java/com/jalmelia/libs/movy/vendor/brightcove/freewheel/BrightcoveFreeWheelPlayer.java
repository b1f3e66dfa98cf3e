/*
 * Hosts a Brightcove content player and a FreeWheel ad pipeline in one view, and switches between
 * a content view and an ad container as the base player's state changes. A prepare call stores the
 * video info, analytics settings and FreeWheel settings read from a Bundle. A later ad play builds
 * a FreeWheel context and submits a pre-roll request guarded by a 5-second timeout, then plays the
 * returned pre-roll slots one by one before asking for content. Content is fetched from a
 * Brightcove Catalog only once the player has signalled readyToPlay and the device is online. One
 * main-thread Handler drives the ad countdown, the ad-session timeout and a delayed recheck of
 * playback errors.
 */
package com.jalmelia.libs.movy.vendor.brightcove.freewheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.jalmelia.libs.daly.BitmapDownloader;
import com.jalmelia.libs.daly.glide.UrlCustomizer;
import com.jalmelia.libs.movy.AbsVideoPlayer;
import com.jalmelia.libs.movy.FullScreenRequestsListener;
import com.jalmelia.libs.movy.R;
import com.jalmelia.libs.movy.StreamType;
import com.jalmelia.libs.movy.VideoControllerListener;
import com.jalmelia.libs.movy.VideoPlayerListener;
import com.jalmelia.libs.movy.ad.VideoAdsConfig;
import com.jalmelia.libs.movy.controller.CustomMediaController;
import com.jalmelia.libs.movy.controller.MediaController;
import com.jalmelia.libs.movy.utils.Loggable;
import com.jalmelia.libs.movy.vendor.brightcove.BrightcoveHelper;
import com.jalmelia.libs.movy.vendor.brightcove.BrightcoveMediaView;
import com.jalmelia.libs.movy.vendor.brightcove.BrightcoveVideoInfo;
import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.ad.request.config.utils.Size;

/**
 * Brightcove media player with FreeWheel ads.
 */
public class BrightcoveFreeWheelPlayer extends AbsVideoPlayer implements
        VideoControllerListener,
        LifecycleObserver,
        AudioManager.OnAudioFocusChangeListener,
        View.OnClickListener,
        Loggable {

    //--------------------------------------------
    // Local fields.
    //--------------------------------------------

    private static final int AD_SESSION_TIMEOUT = 5000;

    /**
     * Asset duration in seconds sent in the FreeWheel request for any stream type other than VOD,
     * because only VOD uses the ad config's own duration.
     */
    private static final int FREEWHEEL_LIVE_DURATION = 500;

    private static final boolean VIDEO_AD_MUTE_ENABLED = true;

    private static final boolean REQUEST_AUDIO_FOCUS = false;

    private static final boolean FREEWHEEL_HANDLE_CLICK_EVENT_IN_APP = false;

    private @NonNull BrightcoveMediaView contentVideoView;
    private @NonNull VideoView adVideoView;
    private @NonNull View clickOverlayLayout;

    private @Nullable View playerView;
    private @Nullable View adVideoViewContainer;
    private @Nullable View videoContainerView;
    private @Nullable View contentUnMuteButtonContainer;
    private @Nullable FrameLayout adFrame;

    private @Nullable ImageButton unMuteButton;
    private @Nullable ImageView videoPreviewImage;
    private @Nullable TextView adSkipButton;
    private @Nullable TextView playerErrorMessage;
    private @Nullable TextView adRemainingTextView;
    private @Nullable ProgressBar progressBar;

    /**
     * All delayed work (error recheck, ad-session timeout, ad countdown) is posted here on the
     * main looper, so the runnables touch views on the UI thread and can be cancelled with
     * removeCallbacks.
     */
    private @NonNull final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the pending error recheck so scheduleDelayedErrorCheck can cancel it before posting a
     * new one; it stays null until the first error during playback.
     */
    private ErrorCheckRunnable errorCheckRunnable;

    private @NonNull MediaController mediaController;
    private @Nullable FullScreenRequestsListener overriddenFullScreenListener;

    private @Nullable BrightcoveVideoInfo brightcoveVideoInfo;
    private @Nullable IAdContext fwContext;
    private @Nullable IConstants fwConstants;

    private boolean enablePreview = true;
    private boolean isHidden;
    private boolean isFullscreenOn;
    /**
     * Set by the Brightcove readyToPlay event; playContentFromInfo won't query the catalog before
     * it is true.
     */
    private boolean isBrightcoveReadyToPlay;
    /**
     * Marks a content play that arrived before readyToPlay, so the readyToPlay handler can replay
     * that request once.
     */
    private boolean waitingForBrightcoveReadyToPlay;
    private boolean isVideoAdMuteEnabled;

    /**
     * Last requested volume, kept across both players: it is applied to whichever player is active
     * and applied again when content is prepared or an ad starts. A value of 0 means muted and
     * brings up the unmute button.
     */
    private float volume = 1f;
    /**
     * Last whole second sent to the controller; it is null until the first progress event, so that
     * first event always updates the controller.
     */
    private Integer videoProgress;

    private boolean hasAudioFocus;

    /**
     * FreeWheel request settings copied from the prepare Bundle by configFreeWheelAdSession and
     * read when the ad request is built.
     */
    private String fwAdsURL;
    private int fwNetworkId;
    private String fwProfile;
    private String fwSiteSectionId;
    private String fwCustomerId;

    /**
     * Slot reported by FreeWheel's slot-started event; the countdown, pause, resume and stop all
     * act on this slot.
     */
    private @Nullable ISlot currentTemporalSlot;
    /**
     * Queue of pre-roll slots from a successful request. playNextFreeWheelPreRoll removes from its
     * head, so its size is the number of slots still to play.
     */
    private @Nullable List<ISlot> fwPreRollSlots;

    /**
     * Subscription tokens returned by the Brightcove event emitter, needed to detach each handler;
     * null means the handler is not bound.
     */
    private Integer stillEventToken;
    private Integer playEventToken;
    private Integer pauseEventToken;
    private Integer stopEventToken;
    private Integer errorEventToken;
    private Integer readyEventToken;
    private Integer videoProgressEventToken;
    private Integer bufferingStartedEventToken;
    private Integer bufferingCompletedEventToken;
    private Integer sourceSelectionEventToken;

    /**
     * Set when a stream that stops instead of pausing is stopped with the play/pause button, and
     * cleared when content plays, so the next press calls play(false) instead of play(true).
     */
    private boolean isContentStoppedByUser;

    /**
     * Resizes the player and its video container to the player's parent each time the observed
     * parent changes layout.
     */
    private @NonNull final View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

        // Alternates between calls. After a resize, the next layout change only resets the flag
        // and is skipped; that change typically comes from the resize itself, and skipping it
        // stops a resize loop.
        private boolean ignoreNextUpdate;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (!ignoreNextUpdate) {
                // Measures the player's own parent, not the view passed in, so the size comes from
                // wherever the player is attached; getParent must be non-null here or the
                // dereference fails.
                final View parent = (View) getParent();
                final int width = parent.getMeasuredWidth();
                final int height = parent.getMeasuredHeight();
                getLayoutParams().width = width;
                getLayoutParams().height = height;
                videoContainerView.getLayoutParams().width = width;
                videoContainerView.getLayoutParams().height = height;
                BrightcoveFreeWheelPlayer.this.requestLayout();
                ignoreNextUpdate = true;

            } else {
                ignoreNextUpdate = false;
            }
        }
    };

    /**
     * Listeners told of every player event. addVideoPlayerListener keeps entries unique, and they
     * are notified in insertion order.
     */
    private @NonNull final ArrayList<VideoPlayerListener> videoPlayerListeners = new ArrayList<>();

    //--------------------------------------------
    // Constructors.
    //--------------------------------------------

    public BrightcoveFreeWheelPlayer(@NonNull Context context) {
        // Each constructor runs init after super, so the layout is inflated and the Brightcove
        // handlers are bound however the view is created.
        super(context);
        init(context);
    }

    public BrightcoveFreeWheelPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrightcoveFreeWheelPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //--------------------------------------------
    // Abstract players implementation.
    //--------------------------------------------

    private boolean enableAds = true;

    /**
     * Ads are on by default. When they are turned off before prepareImpl, the FreeWheel settings
     * are never read from the Bundle.
     */
    @Override
    public boolean areAdsEnabled() {
        return enableAds;
    }

    @Override
    public void enableAds(boolean enabled) {
        this.enableAds = enabled;
    }

    /**
     * Sets up a new video in this order: lifecycle observers once, video info, Brightcove
     * analytics, the VOD source override, stream type, ad settings, then the prepared event. Any
     * exception along the way is logged and becomes a content error instead of propagating to the
     * caller.
     */
    @Override
    public void prepareImpl(
            @NonNull Context context,
            @NonNull LifecycleOwner lifecycleOwner,
            @NonNull String playerConfigKey,
            @NonNull StreamType streamType,
            @Nullable String xtraId1,
            @Nullable String xtraId2,
            @Nullable String language,
            @NonNull String analyticsSource,
            @NonNull Bundle bundle) {
        try {
            // The activity observer is attached only when the context is an AppCompatActivity, and
            // only once per player. Removing before adding avoids a second registration on the
            // same lifecycle.
            if(!isActivityLifecycleObserverRegistered && context instanceof  AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) context;
                appCompatActivity.getLifecycle().removeObserver(activityLifeCycleObserver);
                appCompatActivity.getLifecycle().addObserver(activityLifeCycleObserver);
                isActivityLifecycleObserverRegistered = true;
            }
            // The player itself observes the given owner for pause, resume and destroy. Because of
            // the flag, a later prepare with a different owner keeps observing only the first one.
            if(!isFragmentLifecycleObserverRegistered) {
                lifecycleOwner.getLifecycle().removeObserver(this);
                lifecycleOwner.getLifecycle().addObserver(this);
                isFragmentLifecycleObserverRegistered = true;
            }
            this.brightcoveVideoInfo = new BrightcoveVideoInfo(xtraId1, xtraId2, language, streamType, playerConfigKey);
            updateBrightcoveAnalytics(brightcoveVideoInfo, streamType, analyticsSource);
            // Only VOD videos get the HTTPS source override; other stream types keep Brightcove's
            // default source choice.
            if(streamType.equals(StreamType.VOD)) {
                bindBrightcoveSourceSelection();
            }
            // Sets the base stream type and the controller mode together; the progress handler and
            // the play/pause button both read the result.
            updateSetStreamType(streamType);
            if(areAdsEnabled()) {
                configFreeWheelAdSession(bundle);
            }
            onPreparedEvent();
        } catch (Exception e) {
            Log.e(logTag(), "Failed to prepare player !", e);
            onContentError(e);
        }
    }

    @Override
    protected void playAdImpl() {
        // Each ad play goes through requestFreeWheelAds, which creates a new FreeWheel context and
        // submits a new request.
        startAdSessionAsync();
    }

    @Override
    protected void playContentImpl() {
        // Shows the content view before playback so the ad container is hidden; if the content
        // view is already visible, nothing is swapped.
        swapVideoView(contentVideoView);
        playContentFromInfo();
    }

    @Override
    protected void resumeAdImpl() {
        resumeFreeWheelSlot();
    }

    @Override
    protected void resumeContentImpl() {
        // Resumes the Brightcove player in place; unlike playContentImpl, it makes no new catalog
        // request.
        contentVideoView.start();
        showControls(true);
    }

    @Override
    protected void pauseAdImpl() {
        pauseFreeWheelSlot();
    }

    @Override
    protected void pauseContentImpl() {
        contentVideoView.pause();
        showControls(false);
    }

    @Override
    protected void stopAdImpl() {
        // Listeners hear of a stop after an error only when the state is AD_ERROR at the moment
        // this runs.
        if(getState() == State.AD_ERROR) {
            for(VideoPlayerListener listener : videoPlayerListeners) {
                listener.onVideoAdPlayerStoppedAfterError();
            }
        }
        // The countdown stops before the slot does, so the remaining-time label is hidden at once.
        stopAdTimeUpdates();
        stopFreeWheelSlot();
    }

    @Override
    protected void stopContentImpl() {
        contentVideoView.stopPlayback();
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerMediaStopRequest();
        }
    }

    @Override
    protected void destroyImpl() {
        // The FreeWheel context is disposed last, after the controller is destroyed and listeners
        // have heard of the destruction.
        abandonAudioFocus(getContext());
        mediaController.destroy();
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerDestroyed();
        }
        resetVideoUri(adVideoView);
        destroyFreeWheelResources();
    }

    @Override
    protected void handlePreparedImpl() {
        showControls(false);
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerPrepared();
        }
    }

    @Override
    protected void handleContentPlayingImpl() {
        hideVideoPreviewImage();
        mediaController.showPlayingControls();
        hidePlayerErrorMessageIfAny();
        // requestPermanentAudioFocus returns false without contacting the AudioManager.
        requestPermanentAudioFocus(getContext());
        // Any content start clears the stop flag, so the play/pause button goes back to its normal
        // play(true) path.
        isContentStoppedByUser = false;
        for(VideoPlayerListener listener : videoPlayerListeners) {
            // Listeners receive the Brightcove video id, or "0" when prepare hasn't stored video
            // info.
            listener.onVideoPlayerMediaStarted(getStreamType(), brightcoveVideoInfo != null ? brightcoveVideoInfo.getVideoExtId() : "0");
        }
        // FreeWheel is told the content state, so its context follows playback whenever an ad
        // request has created one.
        notifyFreeWheelContentPlaying();
    }

    @Override
    protected void handleAdPlayingImpl(boolean isResuming) {
        hideVideoPreviewImage();
        hidePlayerErrorMessageIfAny();
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerAdStarted(getStreamType(), brightcoveVideoInfo != null ? brightcoveVideoInfo.getVideoExtId() : "0");
        }
        // Starts the one-second remaining-time loop, which keeps rescheduling itself while the
        // slot has time left.
        scheduleAdTimeUpdate();
    }

    @Override
    protected void handleContentPausedImpl() {
        abandonAudioFocus(getContext());
        mediaController.showPausedControls();
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerMediaPause();
        }
        notifyFreeWheelContentPaused();
    }

    @Override
    protected void handleAdPausedImpl() {
        // Clears the ad VideoView's URI on pause; resuming goes through the FreeWheel slot, not
        // through this view.
        resetVideoUri(adVideoView);
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoAdPaused();
        }
    }

    @Override
    protected void handleContentCompletedImpl() {
        // Fullscreen is left before the stopped controls are shown, so a completed video ends in
        // the normal layout.
        if(isFullscreenOn) {
            exitFullScreen();
        }
        abandonAudioFocus(getContext());
        showVideoPreviewImage();
        mediaController.showStoppedControls();
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerContentCompleted();
        }
        notifyFreeWheelContentCompleted();
    }

    @Override
    protected void handleAdCompletedImpl() {
        resetVideoUri(adVideoView);
        showVideoPreviewImage();
        // The skip button is hidden once the ad completes, so it doesn't carry over to the next
        // slot or to content.
        if(adSkipButton.getVisibility() == VISIBLE) {
            adSkipButton.setVisibility(GONE);
        }
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerAdCompleted();
        }
    }

    @Override
    protected void handleAdClickedImpl() {
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerAdClicked(null);
        }
    }

    /**
     * Cleans up the failing ad, then uses the error type to decide whether to fall back to
     * content. Callers in this class pass 1 for an ad session error, 3 for the session timeout and
     * 4 when there is no ad config.
     */
    @Override
    protected void handleAdErrorImpl(@Nullable Object responseObject, int errorType) {
        // Stopping first ends the countdown and stops the FreeWheel slot; with no current slot,
        // stopFreeWheelSlot goes straight to onFreeWheelSlotEnded.
        stopAdImpl();
        switch(errorType) {
            case 4: {
                play(false);
                break;
            }
            // Type 5 makes no play call, and neither does an error type outside 1 to 5; listeners
            // are still told of the error below.
            case 5: {
                // Nothing.
                break;
            }
            case 3: {
                play(false);
                break;
            }
            case 2: {
                if(responseObject instanceof Integer) {
                    final int responseCode = (int) responseObject;
                }
                play(false);
                break;
            }
            case 1: {
                play(false);
                break;
            }
        }
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerAdError();
        }
    }

    @Override
    protected void handleContentStoppedImpl() {
        abandonAudioFocus(getContext());
        showVideoPreviewImage();
        mediaController.showStoppedControls();
        notifyFreeWheelContentStopped();
    }

    @Override
    protected void handleAdStoppedImpl() {
        resetVideoUri(adVideoView);
        showVideoPreviewImage();
        mediaController.showStoppedControls();
    }

    /**
     * Picks the error text from the error object. A Brightcove geoblocking event gives message 1.
     * The Integer 5 that playContentFromInfo passes when offline gives message 2. Anything else,
     * null included, gives message 0.
     */
    @Override
    protected void handleContentErrorImpl(@Nullable Object errorObject) {
        abandonAudioFocus(getContext());
        hideControls();
        hideLoading();
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerError();
        }
        if(errorObject instanceof Event && BrightcoveHelper.INSTANCE.isErrorGeoblocking((Event)errorObject)) {
            showPlayerErrorMessage(BrightcoveHelper.INSTANCE.getErrorMessage(1));
        } else if(errorObject instanceof Integer && (int) errorObject == 5) {
            showPlayerErrorMessage(BrightcoveHelper.INSTANCE.getErrorMessage(2));
        } else {
            showPlayerErrorMessage(BrightcoveHelper.INSTANCE.getErrorMessage(0));
        }
    }

    @Override
    protected void handleAdSkippedImpl() {
        adSkipButton.setVisibility(GONE);
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onVideoPlayerAdSkipped();
        }
    }

    //--------------------------------------------
    // FreeWheel ad session management.
    //--------------------------------------------

    /**
     * Starts the ad session with the current ad configuration.
     */
    private void startAdSessionAsync() {
        // Needs both an ad config and an Activity context, because the FreeWheel context is bound
        // to an Activity; otherwise the ad fails at once with error type 4.
        final VideoAdsConfig adsConfig = getAdConfig();
        if(adsConfig != null && getContext() instanceof Activity) {
            requestFreeWheelAds(adsConfig, (Activity) getContext());
        } else {
            onAdError(new Exception("No ad configuration found, aborting start session call !"), 4);
        }
    }

    /**
     * Starts content only when the ad phase is requested, completed, failed or skipped. In any
     * other state, for example once content has started, the call does nothing, so a repeated
     * request from the FreeWheel callbacks is ignored.
     */
    public void onAdSessionStartContentRequest() {
        final State adState = getState();
        switch(adState) {
            case AD_PLAY_REQUESTED:
            case AD_COMPLETED:
            case AD_ERROR:
            case AD_SKIPPED: {
                play(false);
                break;
            }
        }
    }

    /**
     * Plays the given ad only when an ad is requested or a previous one completed or failed.
     * Unlike onAdSessionStartContentRequest, it doesn't accept AD_SKIPPED.
     */
    public void onAdSessionStartAdRequest(@Nullable Object adObject, float adDurationInSeconds) {
        final State adState = getState();
        switch(adState) {
            case AD_PLAY_REQUESTED:
            case AD_COMPLETED:
            case AD_ERROR: {
                playAdVideo(adObject);
                break;
            }
        }
    }

    public void onAdSessionError(@Nullable Object errorObject) {
        // The timeout is cancelled first, so a late timeout doesn't report a second error for the
        // same failure.
        stopAdSessionTimeout();

        onAdError(errorObject, 1);
    }

    //--------------------------------------------
    // Util methods.
    //--------------------------------------------

    private void bindBrightcoveEvents() {
        // Unbinding first means repeated binding never stacks duplicate handlers. It also drops
        // the selectSource handler, so calling this after prepareImpl removes the VOD source
        // override until bindBrightcoveSourceSelection runs again.
        unbindBrightcoveEvents();

        // Prevent video stills.
        stillEventToken = contentVideoView.getEventEmitter().on("setVideoStill", event -> {
            event.preventDefault();
            event.stopPropagation();
        });

        // Brightcove's play, pause and stop events become the base player's content state events.
        playEventToken = contentVideoView.getEventEmitter().on("play", event -> onBrightcoveVideoStart());

        pauseEventToken = contentVideoView.getEventEmitter().on("pause", event -> onBrightcoveVideoPause());

        stopEventToken = contentVideoView.getEventEmitter().on("stop", event -> onBrightcoveVideoStop());

        // Errors go through onBrightcoveVideoError, which may delay the report while playback
        // still runs.
        errorEventToken = contentVideoView.getEventEmitter().on("error", event -> onBrightcoveVideoError(event));

        readyEventToken = contentVideoView.getEventEmitter().on("readyToPlay", event -> onBrightcoveVideoReadyToPlay());

        videoProgressEventToken = contentVideoView.getEventEmitter().on("progress", event -> {
            // Only VOD updates the seek bar; for any other stream type, the handler detaches
            // itself at the first progress event.
            if(getStreamType() == StreamType.VOD) {
                try {
                    final Object positionObject = event.properties.get("playheadPosition");
                    final Object durationObject = event.properties.get("duration");
                    // Both values must be Numbers in milliseconds; a missing or non-numeric
                    // property skips the update without logging.
                    if(positionObject instanceof Number && durationObject instanceof Number) {
                        final int positionInMilli = ((Number) positionObject).intValue();
                        final int durationInMilli = ((Number) durationObject).intValue();
                        onBrightcoveVideoProgress(durationInMilli, positionInMilli);
                    }
                } catch (Exception e) {
                    Log.e(logTag(), "failed to read brightcove event", e);
                }
            } else {
                contentVideoView.getEventEmitter().off("progress", videoProgressEventToken);
            }
        });

        bufferingStartedEventToken = contentVideoView.getEventEmitter().on("bufferingStarted", event -> onBrightcoveBufferingStarted());

        bufferingCompletedEventToken = contentVideoView.getEventEmitter().on("bufferingCompleted", event -> onBrightcoveBufferingCompleted());
    }

    /**
     * Bound only from prepareImpl for VOD; the token lets unbindBrightcoveEvents detach it.
     */
    private void bindBrightcoveSourceSelection() {
        sourceSelectionEventToken = contentVideoView.getEventEmitter()
                .on("selectSource", event -> onBrightcoveSourceSelection(event));
    }

    /**
     * Detaches each bound handler and nulls its token, so a call with nothing bound does nothing.
     */
    private void unbindBrightcoveEvents() {
        if(stillEventToken != null) {
            contentVideoView.getEventEmitter().off("setVideoStill", stillEventToken);
            stillEventToken = null;
        }
        if(playEventToken != null) {
            contentVideoView.getEventEmitter().off("play", playEventToken);
            playEventToken = null;
        }
        if(pauseEventToken != null) {
            contentVideoView.getEventEmitter().off("pause", pauseEventToken);
            pauseEventToken = null;
        }
        if(stopEventToken != null) {
            contentVideoView.getEventEmitter().off("stop", stopEventToken);
            stopEventToken = null;
        }
        if(errorEventToken != null) {
            contentVideoView.getEventEmitter().off("error", errorEventToken);
            errorEventToken = null;
        }
        if(readyEventToken != null) {
            contentVideoView.getEventEmitter().off("readyToPlay", readyEventToken);
            readyEventToken = null;
        }
        if(videoProgressEventToken != null) {
            contentVideoView.getEventEmitter().off("progress", videoProgressEventToken);
            videoProgressEventToken = null;
        }
        if(bufferingStartedEventToken != null) {
            contentVideoView.getEventEmitter().off("bufferingStarted", bufferingStartedEventToken);
            bufferingStartedEventToken = null;
        }
        if(bufferingCompletedEventToken != null) {
            contentVideoView.getEventEmitter().off("bufferingCompleted", bufferingCompletedEventToken);
            bufferingCompletedEventToken = null;
        }
        if(sourceSelectionEventToken != null) {
            contentVideoView.getEventEmitter().off("selectSource", sourceSelectionEventToken);
            sourceSelectionEventToken = null;
        }
    }

    private void updateBrightcoveAnalytics(@NonNull BrightcoveVideoInfo brightcoveVideoInfo,
                                           @NonNull StreamType streamType,
                                           @NonNull String analyticsSource) {
        // The Brightcove account is the video's client id, and the destination tag comes from
        // BrightcoveHelper for the given analytics source and stream type.
        final Analytics analytics = contentVideoView.getAnalytics();
        final String account = brightcoveVideoInfo.getClientId();
        analytics.setAccount(account);
        final String analyticsDestination = BrightcoveHelper.INSTANCE.getVideoAnalyticTag(analyticsSource, streamType);
        analytics.setDestination(analyticsDestination);
    }

    private void onBrightcoveVideoStart() {
        onContentPlayingEvent();
    }

    private void onBrightcoveVideoPause() {
        onContentPausedEvent();
    }

    private void onBrightcoveVideoStop() {
        onContentStoppedEvent();
    }

    private void onBrightcoveVideoError(@NonNull Event event) {
        // A Brightcove error while content is really playing may pass on its own, so the spinner
        // is shown and a recheck runs 2 seconds later. Any other error is reported at once.
        if(getState()==State.CONTENT_PLAYING && contentVideoView.isPlaying()) {
            showLoading();
            scheduleDelayedErrorCheck(event);
        } else {
            onContentError(event);
        }
    }

    private void onBrightcoveVideoReadyToPlay() {
        // Readiness is remembered even with no pending play, so a later play doesn't wait.
        isBrightcoveReadyToPlay = true;
        // Play content is called.
        if(waitingForBrightcoveReadyToPlay && getState() == State.CONTENT_PLAY_REQUESTED) {
            // The flag is cleared before replaying so the request runs once. The state check drops
            // requests that were stopped or changed in the meantime.
            waitingForBrightcoveReadyToPlay = false;
            playContentFromInfo();
        }
    }

    private void onBrightcoveVideoProgress(int durationInMilli, int positionInMilli) {
        // Example: a position of 12,345 ms and a duration of 600,000 ms give second 12 of 600.
        // Further events within second 12 leave the controller alone.
        final int currentSec = positionInMilli / 1000;
        if (videoProgress == null || videoProgress != currentSec) {
            videoProgress = currentSec;
            mediaController.updateProgress(durationInMilli / 1000, videoProgress);
        }
    }

    private void onBrightcoveBufferingStarted() {
        showLoading();
    }

    private void onBrightcoveBufferingCompleted() {
        hideLoading();
    }

    private void onBrightcoveSourceSelection(Event event) {
        // Replaces Brightcove's default source when an HTTPS source exists: preventDefault stops
        // the default choice, and respond sends the event back with the chosen source. Without a
        // video or an HTTPS source, the event is left untouched.
        final Video brightcoveVideo = (Video) event.properties.get("video");
        if(brightcoveVideo != null) {
            final Source source = getHlsSecuredSource(brightcoveVideo);
            if(source != null) {
                event.preventDefault();
                event.properties.put("source", source);
                contentVideoView.getEventEmitter().respond(event);
            }
        }
    }

    @Nullable
    private Source getHlsSecuredSource(@NonNull Video brightcoveVideo) {
        // Takes the first HTTPS source in each delivery type's collection. The inner break ends
        // only that collection, so the last collection in the map's iteration order that has an
        // HTTPS source decides the result. Returns null when no collection has one.
        final Map<DeliveryType, SourceCollection> sources = brightcoveVideo.getSourceCollections();
        Source hlsSource = null;
        for (final Map.Entry<DeliveryType, SourceCollection> entry : sources.entrySet()) {
            final SourceCollection sourceCollection = entry.getValue();
            for(Source sourceCollectionSource : sourceCollection.getSources()) {
                if(sourceCollectionSource.getUrl().startsWith("https://")) {
                    hlsSource = sourceCollectionSource;
                    break;
                }
            }
        }
        return hlsSource;
    }

    @Override
    protected void onStateUpdate(@NonNull State state) {
        // Spinner visibility follows the state's ordinal, so adding, removing or reordering State
        // constants changes which states show it.
        super.onStateUpdate(state);
        // Loading states, matched by ordinal.
        switch(state.ordinal()) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 12:
            case 13:
            case 16:
            case 19: {
                showLoading();
                break;
            }
            default: {
                hideLoading();
                break;
            }
        }
    }

    @MainThread
    private void playAdVideo(@Nullable Object adObject) {

        // The ad container must be visible before the slot plays; swapping to it hides the content
        // view and the controls.
        swapVideoView(adVideoViewContainer);
        setAdPlayerVolume(volume);
        // Muted playback keeps the unmute button visible during the ad.
        if(volume == 0) {
            showUnMuteButton();
        }

        // Objects that aren't FreeWheel slots only switch the view, and nothing plays.
        if(adObject instanceof ISlot) {
            playFreeWheelSlot((ISlot) adObject);
        }
    }

    private void playContentFromInfo() {
        // Content needs video info, a connected network and Brightcove's readyToPlay. Without
        // info, nothing happens. Offline, it reports content error 5. Before readyToPlay, it sets
        // the waiting flag so the readyToPlay handler calls this method again.
        if (brightcoveVideoInfo != null) {
            if(isConnected(playerView.getContext())) {
                if(isBrightcoveReadyToPlay) {
                    // A new Catalog is built on each call from the client id and policy key, and
                    // the lookup answers later through the VideoListener.
                    final Catalog brightcoveCatalog = new Catalog(
                            contentVideoView.getEventEmitter(),
                            brightcoveVideoInfo.getClientId(),
                            brightcoveVideoInfo.getPolicyKey());
                    final String extId = brightcoveVideoInfo.getVideoExtId();
                    brightcoveCatalog.findVideoByID(extId, new VideoListener() {
                        @Override
                        public void onVideo(Video video) {
                            final State currentState = getState();
                            // The user may have stopped or paused while the lookup ran. In that
                            // case the video isn't loaded, and a stopped event is reported
                            // instead.
                            if (currentState != State.CONTENT_STOP_REQUESTED &&
                                currentState != State.CONTENT_PAUSE_REQUESTED) {
                                for (VideoPlayerListener listener : videoPlayerListeners) {
                                    listener.onVideoRetrieved(video.getDuration());
                                }
                                // Clearing first leaves a single video in the Brightcove view
                                // before it starts.
                                contentVideoView.clear();
                                contentVideoView.add(video);
                                hidePlayerErrorMessageIfAny();
                                contentVideoView.start();

                            } else {
                                onContentStoppedEvent();
                            }
                        }
                    });
                } else {
                    waitingForBrightcoveReadyToPlay = true;
                }

            } else {
                onContentError(5);
            }
        }
    }

    public void onContentVideoPrepared(MediaPlayer mp) {
        // Applying the stored volume here carries mute across videos. setBrightcovePlayerVolume
        // hides the unmute button, so the button is shown again afterwards when the volume is 0.
        setBrightcovePlayerVolume(volume);
        if(volume == 0) {
            showUnMuteButton();
        }
    }

    private void resetVideoUri(@NonNull VideoView videoView) {
        try {
            // Clearing the URI detaches media from the ad VideoView; a failure is only logged.
            videoView.setVideoURI(null);
        } catch (Exception exception) {
            Log.e(logTag(), "reset video uri (to null) failed !", exception);
        }
    }

    @Override
    public int getPositionInSeconds() {
        // Integer division truncates, so 59,999 ms gives 59.
        return contentVideoView.getCurrentPosition() / 1000;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each listener receives the seek bar change and then the content position in
        // milliseconds.
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onProgressChanged(seekBar, progress, fromUser);
            listener.onVideoPlayerPositionChanged(contentVideoView.getCurrentPosition());
        }
    }

    //--------------------------------------------
    // Videoplayer impl.
    //--------------------------------------------

    @Override
    public void addVideoPlayerListener(@NonNull VideoPlayerListener videoPlayerListener) {
        // Adding the same listener twice keeps one entry, so it is notified once per event.
        if(!videoPlayerListeners.contains(videoPlayerListener)) {
            videoPlayerListeners.add(videoPlayerListener);
        }
    }

    @Override
    public void removeVideoPlayerListener(@NonNull VideoPlayerListener videoPlayerListener) {
        videoPlayerListeners.remove(videoPlayerListener);
    }

    @NonNull
    public ArrayList<VideoPlayerListener> getVideoPlayerListeners() {
        // Returns the live list, not a copy, so changes made through it affect which listeners are
        // notified.
        return videoPlayerListeners;
    }

    //--------------------------------------------
    // Listeners.
    //--------------------------------------------

    @Override
    public void onClick(@NonNull View view) {
        // Only the overlay above content responds; taps during ads or in other states are ignored.
        if(view == clickOverlayLayout) {
            // Toggle controls if content is playing or paused.
            if(getState() == State.CONTENT_PLAYING || getState()== State.CONTENT_PAUSED) {
                mediaController.toggleControls(true);
            }
        }
    }

    @Override
    public void onPauseButtonClick() {}

    @Override
    public void onPlayPauseButtonClick() {
        // VOD pauses, because updateSetStreamType turns on pause-instead-of-stop for it; other
        // streams stop and set isContentStoppedByUser. Example: a live stream that is playing is
        // stopped and the flag is set, the next press calls play(false), and
        // handleContentPlayingImpl clears the flag.
        if (getState() == State.CONTENT_PLAYING) {
            if(mediaController.isUsingPauseInsteadOfStop()) {
                pause();
            } else {
                this.isContentStoppedByUser = true;
                stop();
            }
        } else {
            play(!this.isContentStoppedByUser);
        }
    }

    @Override
    public void onPlayButtonClick() {
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onPlayButtonClick();
        }
    }

    @Override
    public void onFullscreenButtonClick() {
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onFullscreenButtonClick();
        }
        // With an override, the player only flips its flag and lets the listener change the
        // layout; without one, it enters or exits fullscreen itself.
        final FullScreenRequestsListener fullScreenRequestsListener = overriddenFullScreenListener;
        if(fullScreenRequestsListener != null) {
            isFullscreenOn = !isFullscreenOn;
            if(isFullscreenOn) {
                fullScreenRequestsListener.onRequestFullScreenOn(this);
            } else {
                fullScreenRequestsListener.onRequestFullScreenOff(this);
            }
        } else {
            if(!isFullscreenOn) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
        }
    }

    @Override
    public void onMuteButtonClick() {
        for(VideoPlayerListener listener : videoPlayerListeners) {
            listener.onMuteButtonClick();
        }
        // Toggles between exactly 0 and 1, so any nonzero volume such as 0.5 goes to 0, and
        // unmuting always restores full volume.
        if(volume == 0) {
            setVolume(1f);
        } else {
            setVolume(0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(getState() == State.CONTENT_PLAYING) {
            for(VideoPlayerListener listener : videoPlayerListeners) {
                listener.onStartTrackingTouch(seekBar);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek bar progress is in seconds, so 42 seeks to 42,000 ms. The seek happens in any
        // state, but listeners hear of it only while content plays.
        contentVideoView.seekTo(seekBar.getProgress() * 1000);
        if(getState() == State.CONTENT_PLAYING) {
            for(VideoPlayerListener listener : videoPlayerListeners) {
                listener.onStopTrackingTouch(seekBar);
            }
        }
    }

    //--------------------------------------------
    // View initialization.
    //--------------------------------------------

    /**
     * Initializes view objects.
     */
    private void init(@NonNull Context context) {
        // View lookups come first because every listener, the controller and the ad views depend
        // on them. Brightcove handlers are bound once here, before any prepare.
        final View layout = RelativeLayout.inflate(context, R.layout.layout_brightcove_freewheel_video_player, null);
        addView(layout);
        this.playerView = layout;
        this.contentVideoView = (BrightcoveMediaView) this.playerView.findViewById(R.id.contentVideoView);
        this.adVideoViewContainer = this.playerView.findViewById(R.id.adVideoViewContainer);
        this.videoContainerView = this.playerView.findViewById(R.id.videoContainerView);
        this.videoPreviewImage = (ImageView) this.playerView.findViewById(R.id.videoPreviewImage);
        this.playerErrorMessage = (TextView) this.playerView.findViewById(R.id.playerErrorMessage);
        this.progressBar = (ProgressBar) this.playerView.findViewById(R.id.videoProgressBar);
        this.clickOverlayLayout = this.playerView.findViewById(R.id.clickOverlayLayout);
        contentUnMuteButtonContainer = this.playerView.findViewById(R.id.contentUnmuteButtonContainer);
        unMuteButton = (ImageButton) contentUnMuteButtonContainer.findViewById(R.id.unmuteButton);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
        clickOverlayLayout.setOnClickListener(this);
        contentVideoView.setOnPreparedListener(this::onContentVideoPrepared);
        contentVideoView.setOnCompletionListener(mp -> onContentCompletedEvent());
        contentVideoView.setMediaControllerEnabled(false); // Disable control panel under brightcove. Only use our controller.
        // The controller is created before events are bound, because the bound handlers and the
        // state hooks call it.
        mediaController = new CustomMediaController(playerView.findViewById(R.id.videoMediaController), this, this);
        bindBrightcoveEvents();
        // Ad views are looked up inside the ad container, which must already have been found
        // above.
        initAdViews(adVideoViewContainer);
    }

    @Override
    public void autoFitParent(@NonNull View parent) {
        // Removing before adding keeps a single registration when autoFitParent runs again for the
        // same parent.
        parent.removeOnLayoutChangeListener(onLayoutChangeListener);
        parent.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    @Override
    public void show() {
        // show and hide set isHidden, which keeps showVideoPreviewImage from bringing the preview
        // back while the player is hidden.
        contentVideoView.setVisibility(View.VISIBLE);
        showVideoPreviewImage();
        isHidden = false;
    }

    @Override
    public void hide() {
        contentVideoView.setVisibility(View.GONE);
        hideVideoPreviewImage();
        isHidden = true;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (!isInLayout()) {
            super.requestLayout();
        }
    }

    /**
     * Initializes ad views.
     */
    private void initAdViews(@NonNull View adViewContainer) {
        // Ad view.
        adVideoView = (VideoView) adViewContainer.findViewById(R.id.adVideoView);
        adFrame = (FrameLayout) adViewContainer.findViewById(R.id.adFrame);
        adSkipButton = (TextView) adViewContainer.findViewById(R.id.closeAdButton);
        adRemainingTextView = (TextView) adViewContainer.findViewById(R.id.remainingAdText);
        // Tapping the skip text raises the skipped-ad event.
        adSkipButton.setOnClickListener(view -> {
            onAdSkippedEvent();
        });
    }

    /**
     * Routes a view click into the ad click event.
     */
    private void onAdViewClickCallback(@NonNull View view) {
        onAdViewClick();
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        this.enablePreview = enabled;
    }

    @Override
    public void loadPreviewImageUrl(@NonNull Context context, @Nullable String previewImageUrl, @DrawableRes int placeHolderResourceId) {
        // A null URL leaves the preview image unchanged. Otherwise, the image is made visible and
        // loaded with the given placeholder, keeping the ratio within the maximum size.
        if(previewImageUrl != null) {
            videoPreviewImage.setVisibility(View.VISIBLE);
            BitmapDownloader.INSTANCE.loadBitmapIntoImageView(
                    videoPreviewImage,
                    previewImageUrl,
                    placeHolderResourceId,
                    UrlCustomizer.SizeMode.KEEP_RATIO_WITH_MAX);
        }
    }

    @Override
    public void loadPreviewImageUrl(@DrawableRes int previewImageResourceId) {
        videoPreviewImage.setImageResource(previewImageResourceId);
        videoPreviewImage.setVisibility(View.VISIBLE);
    }

    private void showVideoPreviewImage() {
        // The preview shows only when previews are enabled and the player isn't hidden; hiding
        // checks only the enabled flag.
        if(enablePreview && !isHidden) {
            videoPreviewImage.setVisibility(VISIBLE);
        }
    }

    private void hideVideoPreviewImage() {
        if(enablePreview) {
            videoPreviewImage.setVisibility(GONE);
        }
    }

    private void hidePlayerErrorMessageIfAny() {
        if(playerErrorMessage.getVisibility() == VISIBLE) {
            playerErrorMessage.setVisibility(GONE);
        }
    }

    private void showPlayerErrorMessage(@StringRes int messageTextId) {
        playerErrorMessage.setText(messageTextId);
        if(playerErrorMessage.getVisibility() != VISIBLE) {
            playerErrorMessage.setVisibility(VISIBLE);
        }
    }

    private void swapVideoView(@NonNull View videoView) {
        // Acts only when the target is hidden. Showing the content view hides the ad views, and
        // showing any other view hides the content views. A target that is already visible causes
        // no change.
        if(videoView.getVisibility() != VISIBLE) {
            videoView.setVisibility(VISIBLE);
            if(videoView == contentVideoView) {
                hideAdViews();
            } else {
                hideVideoViews();
            }
        }
    }

    private void hideVideoViews() {
        contentVideoView.setVisibility(GONE);
        clickOverlayLayout.setVisibility(GONE);
        hideControls();
        // When muted, the unmute button stays visible while the content views are hidden.
        if(volume == 0) {
            showUnMuteButton();
        }
    }

    private void hideAdViews() {
        // Restores the click overlay that hideVideoViews removed.
        adVideoViewContainer.setVisibility(GONE);
        clickOverlayLayout.setVisibility(VISIBLE);
        if(volume == 0) {
            showUnMuteButton();
        }
    }

    private void hideLoading() {
        if(progressBar.getVisibility() == VISIBLE) {
            progressBar.setVisibility(GONE);
        }
    }

    private void showLoading() {
        if(progressBar.getVisibility() != VISIBLE) {
            progressBar.setVisibility(VISIBLE);
        }
        // Controls are hidden while loading so they don't sit over the spinner.
        hideControls();
    }

    private void showControls(boolean forced) {
        mediaController.showControls(forced);
    }

    private void hideControls() {
        mediaController.hideControls();
    }

    private void showUnMuteButton() {
        contentUnMuteButtonContainer.setVisibility(View.VISIBLE);
        // Replaces the click listener each time the button is shown. A tap notifies listeners as a
        // mute click and restores full volume.
        unMuteButton.setOnClickListener(unMuteClicked -> {
            for(VideoPlayerListener videoPlayerListener : videoPlayerListeners) {
                videoPlayerListener.onMuteButtonClick();
            }
            setVolume(1f);
        });
    }

    private void hideUnMuteButton() {
        contentUnMuteButtonContainer.setVisibility(View.GONE);
    }

    private void onAdViewClick() {
        // Process Ad click from FreeWheel side (on top of brightcove video).
        onAdClickedEvent();
    }

    //--------------------------------------------
    // Fullscreen.
    //--------------------------------------------

    @Override
    public void exitFullScreen() {
        // Guarded by the flag, so repeated calls don't notify again. It tells an overriding
        // listener, emits Brightcove's exitFullScreen, and updates the controller and listeners.
        if(isFullscreenOn) {
            isFullscreenOn = false;
            if (overriddenFullScreenListener != null) overriddenFullScreenListener.onRequestFullScreenOff(this);
            contentVideoView.getEventEmitter().emit("exitFullScreen");
            mediaController.exitFullscreen();
            for (VideoPlayerListener listener : videoPlayerListeners) {
                listener.onVideoFullScreenOff();
            }
        }
    }

    @Override
    public void enterFullScreen() {
        // Unlike exitFullScreen, this doesn't call an overriding listener; onFullscreenButtonClick
        // calls that listener directly when one is set.
        if(!isFullscreenOn) {
            isFullscreenOn = true;
            contentVideoView.getEventEmitter().emit("enterFullScreen");
            mediaController.enterFullscreen();
            for (VideoPlayerListener listener : videoPlayerListeners) {
                listener.onVideoFullScreenOn();
            }
        }
    }

    @Override
    public void enableFullscreenButton(boolean enabled) {
        mediaController.enableFullscreenButton(enabled);
    }

    @Override
    public void overrideFullscreenBehavior(@NonNull FullScreenRequestsListener fullScreenRequestsListener, boolean isFullScreen) {
        // Takes the host's current fullscreen state. Only true changes the controller, so passing
        // false doesn't take a fullscreen controller out of fullscreen.
        this.overriddenFullScreenListener = fullScreenRequestsListener;
        this.isFullscreenOn = isFullScreen;
        if(isFullScreen) {
            mediaController.enterFullscreen();
        }
    }

    //--------------------------------------------
    // Volume.
    //--------------------------------------------

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        // The value is stored in every state but applied only while content or an ad is playing;
        // other states pick it up when content is prepared or an ad starts.
        this.volume = volume;
        final State playerState = getState();
        if(playerState == State.CONTENT_PLAYING) {
            setBrightcovePlayerVolume(volume);
        } else if(playerState == State.AD_PLAYING) {
            setAdPlayerVolume(volume);
        }
    }

    private void setBrightcovePlayerVolume(float newVolume) {
        try {
            // Volume is set only through ExoPlayer's SimpleExoPlayer; with any other display or
            // player, nothing changes, the mute button included.
            VideoDisplayComponent vdc = contentVideoView.getVideoDisplay();
            if (vdc instanceof ExoPlayerVideoDisplayComponent) {
                final ExoPlayerVideoDisplayComponent exo = (ExoPlayerVideoDisplayComponent) vdc;
                final ExoPlayer exoPlayer = exo.getExoPlayer();
                if (exoPlayer instanceof SimpleExoPlayer) {
                    final SimpleExoPlayer player = (SimpleExoPlayer) exoPlayer;
                    player.setVolume(newVolume);
                    mediaController.updateMediaControllerMuteButton(newVolume);
                    // The unmute button is hidden for every value, 0 included; callers that mute
                    // show it again afterwards.
                    hideUnMuteButton();
                }
            }
        } catch(Exception exception) {
            Log.e(logTag(), "Failed to set volume !");
        }
    }

    private void setAdPlayerVolume(float newVolume) {
        try {
            setFreeWheelVolume(newVolume);
            // Only full volume hides the button; a value such as 0.5 leaves it as it is.
            if(newVolume == 1f) {
                hideUnMuteButton();
            }
        } catch(Exception exception) {
            Log.w(logTag(), "Failed to set volume");
        }
    }

    private void handleFocusGain() {
        hasAudioFocus = true;
    }

    private void handlePermanentFocusLoss() {
        hasAudioFocus = false;
        pause();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every loss, including transient and duckable ones, pauses playback and clears
        // hasAudioFocus; a gain only sets the flag and doesn't resume.
        switch(focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                handleFocusGain();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                handlePermanentFocusLoss();
                break;
            }
        }
    }

    //--------------------------------------------
    // Minimize.
    //--------------------------------------------

    @Override
    public void minimize() {
        // Minimizing shrinks the ad countdown text and hides the skip button; maximize restores
        // the text size but leaves the button hidden.
        mediaController.minimize();
        minimizeAdViews();
    }

    @Override
    public void maximize() {
        mediaController.maximize();
        maximizeAdViews();
    }

    private void minimizeAdViews() {
        final float adTextSize = adRemainingTextView.getResources().getDimensionPixelSize(R.dimen.media_controller_minimized_player_text_size);
        adRemainingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adTextSize);
        adSkipButton.setVisibility(GONE);
    }

    private void maximizeAdViews() {
        final float adTextSize = adRemainingTextView.getResources().getDimensionPixelSize(R.dimen.media_controller_maximized_player_text_size);
        adRemainingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adTextSize);
    }

    //--------------------------------------------
    // Loops.
    //--------------------------------------------

    private void scheduleDelayedErrorCheck(@NonNull final Event event) {
        // Only one recheck is ever pending: a new error replaces the earlier event, and the check
        // runs 2000 ms later on the main thread.
        handler.removeCallbacks(errorCheckRunnable);
        errorCheckRunnable = new ErrorCheckRunnable(event);
        handler.postDelayed(errorCheckRunnable, 2000);
    }

    protected void scheduleAdSessionTimeout() {
        // Restarts the 5000 ms ad-session timeout. It is armed before the request, before each
        // slot play and before a slot stop. The response, slot start, slot end and session error
        // all cancel it.
        handler.removeCallbacks(mAdSessionTimeoutRunnable);
        handler.postDelayed(mAdSessionTimeoutRunnable, AD_SESSION_TIMEOUT);
    }

    protected void stopAdSessionTimeout() {
        handler.removeCallbacks(mAdSessionTimeoutRunnable);
    }

    /**
     * Ad-session timeout runnable.
     */
    @NonNull
    private final Runnable mAdSessionTimeoutRunnable = () -> {
        // A session that stops answering is reported as ad error type 3.
        onAdError(new Exception("Ad session did not respond !"), 3);
    };

    private void scheduleAdTimeUpdate() {
        // Any pending tick is removed first, so calls from several places keep a single one-second
        // loop.
        handler.removeCallbacks(mAdTimeUpdatesRunnable);
        handler.postDelayed(mAdTimeUpdatesRunnable, 1000);
    }

    private void stopAdTimeUpdates() {
        handler.removeCallbacks(mAdTimeUpdatesRunnable);
        // Stopping also hides the remaining-time label.
        adRemainingTextView.setVisibility(GONE);
    }

    /**
     * Ad-timer runnable.
     */
    @NonNull
    private final Runnable mAdTimeUpdatesRunnable = () -> {
        // Example: a playhead of 3.7 s in a 15.2 s slot truncates to 3 and 15, so 12 seconds
        // remain and the plural text is shown. At 1 the singular text is used, and at 0 or below
        // the loop stops. Any state other than AD_PLAYING, or no current slot, also stops it.
        if(getState() == State.AD_PLAYING && currentTemporalSlot != null) {
            final int adCurrentTimeInSecond = (int) currentTemporalSlot.getPlayheadTime();
            final int adTotalDuration = (int) currentTemporalSlot.getTotalDuration();
            final int adRemainingTime = adTotalDuration - adCurrentTimeInSecond;
            if(adRemainingTime > 0) {
                if(adRemainingTextView.getVisibility() != VISIBLE) {
                    adRemainingTextView.setVisibility(VISIBLE);
                }
                final int adTextId = adRemainingTime > 1 ? R.string.ad_video_remaining_plural : R.string.ad_video_remaining;
                adRemainingTextView.setText(adRemainingTextView.getResources().getString(adTextId, adRemainingTime));
                scheduleAdTimeUpdate();
            } else {
                stopAdTimeUpdates();
            }
        } else {
            stopAdTimeUpdates();
        }
    };

    /**
     * Recheck for a Brightcove error seen during playback. If content is still playing, the error
     * is dropped and the spinner hidden. If the state is still CONTENT_PLAYING but the player has
     * stopped, the saved event is reported as a content error. In any other state, only the
     * spinner is hidden.
     */
    private class ErrorCheckRunnable implements Runnable {

        @NonNull
        private final Event errorEvent;

        ErrorCheckRunnable(@NonNull Event errorEvent) {
            this.errorEvent = errorEvent;
        }

        @Override
        public void run() {
            if (getState() == State.CONTENT_PLAYING) {
                if (contentVideoView.isPlaying()) {
                    hideLoading();
                } else {
                    onContentError(errorEvent);
                }
            } else {
                hideLoading();
            }
        }
    }

    //--------------------------------------------
    // FreeWheel.
    //--------------------------------------------


    /**
     * Reads the FreeWheel ad settings from the bundle.
     */
    private void configFreeWheelAdSession(@NonNull Bundle adConfigBundle) {
        // Missing string keys give null, and a missing network_id gives 0 through Bundle.getInt's
        // default.
        this.fwAdsURL = adConfigBundle.getString("url");
        this.fwNetworkId = adConfigBundle.getInt("network_id");
        this.fwProfile = adConfigBundle.getString("profile");
        this.fwSiteSectionId = adConfigBundle.getString("site_id");
        this.fwCustomerId = adConfigBundle.getString("customer_id");
    }

    /**
     * Requests ad from FreeWheel services.
     */
    @MainThread
    private void requestFreeWheelAds(@NonNull VideoAdsConfig adsConfig, @NonNull Activity activity) {
        try {
            // Each request gets a new context from the shared AdManager, bound to the Activity and
            // drawing ads into adFrame.
            final IAdManager adManager = AdManager.getInstance(activity.getApplicationContext());
            adManager.setNetwork(fwNetworkId);

            fwContext = adManager.newContext();
            fwContext.setActivity(activity);
            fwContext.registerVideoDisplayBase(adFrame);

            // Loads FreeWheel's Open Measurement extension by class name before the constants are
            // read from the context.
            fwContext.loadExtension("tv.freewheel.extension.openmeasurement.OpenMeasurementExtension");
            fwConstants = fwContext.getConstants();

            final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration(fwAdsURL, fwProfile, new Size(300, 300));
            // The advertising id is sent as a key-value pair only when the config has one.
            if(adsConfig.getAdvertisingId() != null) {
                adRequestConfiguration.addKeyValueConfiguration(new KeyValueConfiguration("_fw_did_google_advertising_id", adsConfig.getAdvertisingId()));
            }
            adRequestConfiguration.setSiteSectionConfiguration(new SiteSectionConfiguration(fwSiteSectionId, IConstants.IdType.CUSTOM));
            // VOD uses the config's duration converted from milliseconds, and other streams use
            // FREEWHEEL_LIVE_DURATION. A result of 0, for example a VOD config with 0 ms, is
            // raised to 1.
            double videoDurationInSeconds = adsConfig.getStreamType() == StreamType.VOD ? adsConfig.getDurationMs() / 1000 : FREEWHEEL_LIVE_DURATION;
            if(videoDurationInSeconds == 0) {
                // Avoid a zero duration.
                videoDurationInSeconds = 1;
            }
            adRequestConfiguration.setVideoAssetConfiguration(
                    new VideoAssetConfiguration(
                            adsConfig.getVideoId(),
                            IConstants.IdType.CUSTOM,
                            videoDurationInSeconds,
                            IConstants.VideoAssetDurationType.EXACT,
                            IConstants.VideoAssetAutoPlayType.ATTENDED));
            // Asks for one pre-roll slot at time position 0, with the customer id as the slot's
            // custom id.
            adRequestConfiguration.addSlotConfiguration(
                    new TemporalSlotConfiguration(fwCustomerId,
                            fwConstants.ADUNIT_PREROLL(),
                            0));

            // Listeners are registered before the request is submitted, so the request-complete
            // event can't arrive before its handler exists.
            fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), event -> onFreeWheelAdRequestResponse(event));
            fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED(), event -> onFreeWheelSlotStarted(event));
            fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), event -> onFreeWheelSlotEnded());
            fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION(), (event) -> onFreeWheelAdImpression(event));
            fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION_END(), (event) -> onFreeWheelAdImpressionEnd(event));
            fwContext.addEventListener(fwConstants.EVENT_AD_CLICK(), event -> onAdViewClick());

            // The timeout covers the whole request; onFreeWheelAdRequestResponse cancels it.
            scheduleAdSessionTimeout();

            fwContext.submitRequestWithConfiguration(adRequestConfiguration, 5.0);

        } catch(Exception exception) {
            Log.e(logTag(), "Failed to submit ad request !", exception);
            onAdSessionError(exception);
        }
    }

    @MainThread
    private void onFreeWheelAdRequestResponse(IEvent event) {
        // Content is chosen unless the event is REQUEST_COMPLETE with a success flag that reads as
        // true; Boolean.valueOf accepts "true" in any letter case. When the success key is absent,
        // nothing further happens.
        stopAdSessionTimeout();
        try {
            final String eventType = event.getType();
            final Map<String, Object> info = event.getData();
            final Object requestSuccessFlag = info.get(fwConstants.INFO_KEY_SUCCESS());
            if(requestSuccessFlag != null) {
                if(fwConstants != null) {
                    if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eventType)
                            && Boolean.valueOf(requestSuccessFlag.toString())) {
                        handleFreeWheelAdRequestSuccess();
                    } else {
                        onAdSessionStartContentRequest();
                    }
                }
            }

        } catch(Exception exception) {
            Log.e(logTag(), "Failed to handle ad request response !", exception);
            onAdSessionError(exception);
        }
    }

    @MainThread
    private void handleFreeWheelAdRequestSuccess() {
        try {
            // An empty or null pre-roll list sends the player straight to content.
            fwPreRollSlots = fwContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL);
            if (fwPreRollSlots != null) {
                if(fwPreRollSlots.size() > 0) {
                    playNextFreeWheelPreRoll();
                } else {
                    onAdSessionStartContentRequest();
                }
            } else {
                onAdSessionStartContentRequest();
            }

        } catch(Exception exception) {
            Log.e(logTag(), "Failed to handle ad request success !", exception);
            onAdSessionError(exception);
        }
    }

    @MainThread
    private void handleFreeWheelAdClicked() {
        try {
            // With no ad impression in progress, the click is dropped.
            if(currentAdInstance != null) {
                currentAdInstance.getRendererController().processEvent(fwConstants.EVENT_AD_CLICK());
            }
        } catch(Exception exception) {
            Log.e(logTag(), " Failed to handle ad click !", exception);
        }
    }

    @MainThread
    private void onFreeWheelSlotStarted(IEvent event) {
        // The timeout is cleared because the slot has answered. The slot is then looked up by the
        // custom id carried in the event.
        stopAdSessionTimeout();
        try {
            final Object slotId = event.getData().get(fwConstants.INFO_KEY_SLOT_CUSTOM_ID());
            currentTemporalSlot = fwContext.getSlotByCustomId((String) slotId);
            onAdPlayingEvent(false);
        } catch(Exception exception) {
            Log.e(logTag(), "Failed to handle slot start !", exception);
            onAdSessionError(exception);
        }
    }

    @MainThread
    private void onFreeWheelSlotEnded() {
        stopAdSessionTimeout();
        try {
            // If slot started, we should be in ad playing state.
            final State adState = getState();
            // A slot end in AD_PLAYING or AD_ERROR completes the ad and moves on: to the next
            // pre-roll while any remain, and to content when the queue is empty. Example with two
            // slots: request success takes the first, the first end takes the second, and the
            // second end finds size 0 and starts content. AD_STOP_REQUESTED reports stopped, and
            // other states are ignored.
            if(adState == State.AD_PLAYING || adState == State.AD_ERROR) {
                onAdCompletedEvent();
                if(fwPreRollSlots != null) {
                    if (fwPreRollSlots.size() == 0) {
                        onAdSessionStartContentRequest();
                    } else {
                        playNextFreeWheelPreRoll();
                    }
                }
            } else if(adState == State.AD_STOP_REQUESTED) {
                // Stopping via SDK, directly go to ad stopped state.
                onAdStoppedEvent();
            }

        } catch(Exception exception) {
            Log.e(logTag(), "Failed to handle slot end !", exception);
            onAdSessionError(exception);
        }
    }

    /**
     * The ad instance held between impression and impression end; it is used to forward clicks.
     */
    private @Nullable IAdInstance currentAdInstance;

    @MainThread
    private void onFreeWheelAdImpression(IEvent event) {
        try {
            // A failed cast or lookup is ignored, which leaves the previous instance in place.
            currentAdInstance = (IAdInstance) event.getData().get(fwConstants.INFO_KEY_ADINSTANCE());
        } catch (Exception exc) {}
    }

    @MainThread
    private void onFreeWheelAdImpressionEnd(IEvent event) {
        currentAdInstance = null;
    }

    @MainThread
    private void playNextFreeWheelPreRoll() {
        try {
            if(fwPreRollSlots != null) {
                if(fwPreRollSlots.size() > 0) {
                    // Removing the head means each slot is played once; the duration argument is
                    // 0.
                    onAdSessionStartAdRequest(fwPreRollSlots.remove(0), 0);
                } else {
                    // No more preroll, start content.
                    onAdSessionStartContentRequest();
                }
            } else {
                // There were no preroll, start content.
                onAdSessionStartContentRequest();
            }

        } catch(Exception exception) {
            Log.e(logTag(), "Failed to play next preroll !", exception);
            onAdSessionError(exception);
        }
    }

    @MainThread
    private void playFreeWheelSlot(@NonNull ISlot slot) {
        try {
            // The timeout is armed before play, so a slot that never starts is reported as error
            // type 3.
            scheduleAdSessionTimeout();
            slot.play();
        } catch (Exception exception) {
            Log.e(logTag(), "Failed to play the slot !", exception);
            onAdSessionError(exception);
        }
    }

    @MainThread
    private void stopFreeWheelSlot() {
        try {
            if(currentTemporalSlot != null) {
                // With a slot, the SDK's slot-ended event finishes the stop, under the timeout.
                // Without one, or if stop throws, onFreeWheelSlotEnded runs directly so the state
                // still moves on.
                scheduleAdSessionTimeout();
                currentTemporalSlot.stop();
            } else {
                // Sending slot end directly.
                Log.e(logTag(), "Stop called on null slot !");
                onFreeWheelSlotEnded();
            }
        } catch(Exception exception) {
            Log.e(logTag(), "Failed to stop the slot !", exception);
            onFreeWheelSlotEnded();
        }
    }

    @MainThread
    private void pauseFreeWheelSlot() {
        try {
            if(currentTemporalSlot != null) {
                currentTemporalSlot.pause();
            }
            // Paused is reported even when there is no current slot.
            onAdPausedEvent();
        } catch (Exception exception) {
            Log.e(logTag(), "Failed to pause slot !", exception);
            onAdSessionError(exception);
        }
    }

    @MainThread
    private void resumeFreeWheelSlot() {
        try {
            if(currentTemporalSlot != null) {
                currentTemporalSlot.resume();
            }
            // Resuming reports ad playing with isResuming set to true.
            onAdPlayingEvent(true);
        } catch(Exception exception) {
            Log.e(logTag(), "Failed to resume slot !", exception);
            onAdSessionError(exception);
        }
    }

    @MainThread
    private void setFreeWheelVolume(float newVolume) {
        try {
            // Does nothing before requestFreeWheelAds has created a context.
            if(fwContext != null) {
                fwContext.setAdVolume(newVolume);
            }
        } catch(Exception exception) {
            Log.e(logTag(), "Failed to set Ad volume", exception);
        }
    }

    /*
     * FreeWheel content support: video state notifications.
     */

    @MainThread
    private void notifyFreeWheelContentPlaying() {
        // These four notifiers keep FreeWheel's video state in step with content. Each does
        // nothing without a context and logs failures without rethrowing.
        try {
            if(fwContext != null) {
                fwContext.setVideoState(IConstants.VideoState.PLAYING);
            }
        } catch(Exception exception) {
            Log.e(logTag(), "FreeWheel call failed! ", exception);
        }
    }

    @MainThread
    private void notifyFreeWheelContentPaused() {
        try {
            if(fwContext != null) {
                fwContext.setVideoState(IConstants.VideoState.PAUSED);
            }
        } catch(Exception exception) {
            Log.e(logTag(), "FreeWheel call failed! ", exception);
        }
    }

    @MainThread
    private void notifyFreeWheelContentStopped() {
        try {
            if(fwContext != null) {
                fwContext.setVideoState(IConstants.VideoState.STOPPED);
            }
        } catch(Exception exception) {
            Log.e(logTag(), "FreeWheel call failed! ", exception);
        }
    }

    @MainThread
    private void notifyFreeWheelContentCompleted() {
        try {
            if(fwContext != null) {
                fwContext.setVideoState(IConstants.VideoState.COMPLETED);
            }
        } catch(Exception exception) {
            Log.e(logTag(), "FreeWheel call failed! ", exception);
        }
    }

    private void destroyFreeWheelResources() {
        // Disposes the context; a failure is only logged.
        if(fwContext != null) {
            try {
                fwContext.dispose();
            } catch(Exception exc) {
                Log.e(logTag(), "Failed to dispose FreeWheel Context !");
            }
        }
    }

    private void updateSetStreamType(@NonNull StreamType streamType) {
        super.setStreamType(streamType);
        // VOD gets a seek bar and pause; any other type hides progress controls and uses stop.
        if(streamType == StreamType.VOD) {
            mediaController.enableProgressControls(true);
            mediaController.setUsePauseInsteadOfStop(true);
        } else {
            mediaController.enableProgressControls(false);
            mediaController.setUsePauseInsteadOfStop(false);
        }
    }

    private boolean isConnected(@NonNull Context context) {
        // Returns false when there is no ConnectivityManager or no active network.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo != null) {
                return activeNetworkInfo.isConnected();
            }
        }
        return false;
    }


    //--------------------------------------------
    // Audiofocus.
    //--------------------------------------------

    private boolean requestPermanentAudioFocus(@NonNull Context context) {
        // Both audio focus hooks return false and make no AudioManager call, so hasAudioFocus
        // changes only in onAudioFocusChange.
        return false;
    }

    private boolean abandonAudioFocus(@NonNull Context context) {
        return false;
    }

    //--------------------------------------------
    // Destroyable listener.
    //--------------------------------------------

    private boolean isActivityLifecycleObserverRegistered = false;
    /**
     * Registration flags read by prepareImpl, so each observer is attached once per player.
     */
    private boolean isFragmentLifecycleObserverRegistered = false;

    /**
     * Forwards the activity lifecycle to the FreeWheel context while one exists, and destroys the
     * player when the activity is destroyed.
     */
    @NonNull
    private LifecycleObserver activityLifeCycleObserver = new LifecycleObserver() {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onLifeCycleStart() {
            if(fwContext != null) {
                fwContext.setActivityState(IConstants.ActivityState.STARTED);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onLifeCycleStop() {
            if(fwContext != null) {
                fwContext.setActivityState(IConstants.ActivityState.STOPPED);
            }
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onLifeCycleResume() {
            if(fwContext != null) {
                fwContext.setActivityState(IConstants.ActivityState.RESUMED);
            }
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onLifeCyclePause() {
            if(fwContext != null) {
                fwContext.setActivityState(IConstants.ActivityState.PAUSED);
            }
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onLifeCycleDestroy() {
            destroy();
        }
    };

    /**
     * Set only when this player paused an ad on ON_PAUSE, so ON_RESUME restarts only ads it paused
     * itself.
     */
    private boolean isAdPlaybackPausedByLifecycle;
    /**
     * Content is never resumed here; only an ad paused by the lifecycle that is still in AD_PAUSED
     * is played, with play(true).
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onLifeCycleResume() {
        if(isAdPlaybackPausedByLifecycle) {
            isAdPlaybackPausedByLifecycle = false;
            if(getState() == State.AD_PAUSED) {
                play(true);
            }
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onLifeCyclePause() {
        // Ads that are playing, requested or clicked are paused and flagged for resume. Ads
        // already pausing or paused are left alone. Anything else pauses VOD and stops other
        // stream types.
        final State currentState = getState();
        switch(currentState) {
            case AD_PLAYING:
            case AD_PLAY_REQUESTED:
            case AD_CLICKED: {
                pause();
                isAdPlaybackPausedByLifecycle = true;
                break;
            }
            case AD_PAUSE_REQUESTED:
            case AD_PAUSED: {
                break;
            }
            default: {
                if(getStreamType() == StreamType.VOD) {
                    pause();
                } else {
                    stop();
                }
                break;
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifeCycleDestroy() {
        // The activity observer also calls destroy on its own ON_DESTROY.
        destroy();
    }

    /**
     * Works like the lifecycle flag, but for view visibility changes.
     */
    private boolean isAdPlaybackPausedByVisibilityChange;
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        final VideoPlayerHost videoPlayerHost = getVideoPlayerHost();
        // A null host visibility counts as visible. While the host is hidden, an ad paused by a
        // visibility change stays paused even when this view becomes visible.
        final Boolean isParentVisible = videoPlayerHost != null ? videoPlayerHost.getVideoPlayerHostVisibility() : null;
        if(visibility == View.VISIBLE) {
            // Only resume ad if ad was paused by visibility change.
            if(isParentVisible == null || isParentVisible) {
                if (isAdPlaybackPausedByVisibilityChange) {
                    isAdPlaybackPausedByVisibilityChange = false;

                    if (getState() == State.AD_PAUSED) {
                        play(true);
                    }
                }
            }
        } else {
            // Hiding follows the ON_PAUSE rules: active ads are paused and flagged, paused ads are
            // left alone, VOD pauses and other streams stop.
            final State currentState = getState();
            switch(currentState) {
                case AD_PLAYING:
                case AD_PLAY_REQUESTED:
                case AD_CLICKED: {
                    pause();
                    isAdPlaybackPausedByVisibilityChange = true;
                    break;
                }
                case AD_PAUSE_REQUESTED:
                case AD_PAUSED: {
                    break;
                }
                default: {
                    if(getStreamType() == StreamType.VOD) {
                        pause();
                    } else {
                        stop();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public @NotNull String logTag() {
        return BrightcoveFreeWheelPlayer.class.getSimpleName();
    }

}
