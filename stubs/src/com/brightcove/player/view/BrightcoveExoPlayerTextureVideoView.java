// Stand-in for the Brightcove Player SDK (not served): the video view. It plays the video it is given on a
// playback clock and drives the events its listeners wait for through its EventEmitter: "readyToPlay" once the
// view is set up; on add(video) the source selection ("selectSource", answered through respond() or else the
// first source), "didSetSource", "didSetVideo" and the prepared listener; "play"/"didPlay", "progress"
// (playheadPosition and duration, in ms), "pause"/"didPause", "stop"/"didStop"; at the end of a video with a
// duration, "completed" and the completion listener. A live stream (no duration) plays until stopped.
// Nothing is drawn: the volume is held by the served ExoPlayer of its display component.
package com.brightcove.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveExoPlayerTextureVideoView extends FrameLayout {
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final EventEmitter eventEmitter = new EventEmitter();
    private final Analytics analytics = new Analytics();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Video> videos = new ArrayList<>();
    private ExoPlayerVideoDisplayComponent videoDisplay;
    private MediaController mediaController;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    private Video currentVideo;
    private Source currentSource;
    private boolean playing;
    private int positionMs;
    private long playStartUptimeMs;

    private final Runnable progressTick = this::onProgressTick;

    public BrightcoveExoPlayerTextureVideoView(Context context) {
        super(context);
        init();
    }

    public BrightcoveExoPlayerTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrightcoveExoPlayerTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Posted, so the owner of the view can subscribe before the view says it is ready.
        handler.post(() -> eventEmitter.emit("readyToPlay"));
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public VideoDisplayComponent getVideoDisplay() {
        if (videoDisplay == null) {
            videoDisplay = new ExoPlayerVideoDisplayComponent(getContext());
        }
        return videoDisplay;
    }

    public void setMediaController(MediaController mediaController) {
        this.mediaController = mediaController;
    }

    /** Whether the view may show its own media controller. */
    protected boolean canShowMediaControls() {
        return true;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    /** Adds a video to the playlist; the first one becomes the current video. */
    public void add(final Video video) {
        videos.add(video);
        if (currentVideo == null) {
            currentVideo = video;
            final Event selection = new Event("selectSource");
            selection.properties.put("video", video);
            final boolean answeredByListener = eventEmitter.request(selection,
                    answer -> setSource(video, (Source) answer.properties.get("source")));
            if (!answeredByListener) {
                setSource(video, firstSource(video));
            }
        }
    }

    /** Removes every video and stops the clock, with no event. */
    public void clear() {
        stopClock();
        videos.clear();
        currentVideo = null;
        currentSource = null;
        positionMs = 0;
    }

    public void start() {
        if (currentSource == null || playing) {
            return;
        }
        if (currentVideo.getDuration() > 0 && positionMs >= currentVideo.getDuration()) {
            positionMs = 0;
        }
        playing = true;
        playStartUptimeMs = SystemClock.uptimeMillis() - positionMs;
        eventEmitter.emit("play", positionProperties());
        eventEmitter.emit("didPlay", positionProperties());
        if (mediaController != null && canShowMediaControls()) {
            mediaController.show();
        }
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = getCurrentPosition();
        stopClock();
        eventEmitter.emit("pause", positionProperties());
        eventEmitter.emit("didPause", positionProperties());
    }

    public void stopPlayback() {
        stopClock();
        positionMs = 0;
        eventEmitter.emit("stop");
        eventEmitter.emit("didStop");
    }

    public void seekTo(int msec) {
        positionMs = Math.max(0, msec);
        if (playing) {
            playStartUptimeMs = SystemClock.uptimeMillis() - positionMs;
        }
        eventEmitter.emit("didSeekTo", positionProperties());
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        final int position = (int) (SystemClock.uptimeMillis() - playStartUptimeMs);
        final int duration = currentVideo != null ? currentVideo.getDuration() : 0;
        return duration > 0 ? Math.min(position, duration) : position;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (videoDisplay != null) {
            videoDisplay.release();
        }
    }

    private void setSource(Video video, Source source) {
        if (video != currentVideo) {
            return;
        }
        if (source == null) {
            final Map<String, Object> properties = new HashMap<>();
            properties.put("error_message", "no playable source for video " + video.getId());
            eventEmitter.emit("error", properties);
            return;
        }
        currentSource = source;
        positionMs = 0;
        final Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        properties.put("source", source);
        eventEmitter.emit("didSetSource", properties);
        eventEmitter.emit("didSetVideo", properties);
        // The listener is called with null rather than the MediaPlayer that Android's
        // OnPreparedListener contract passes, so a listener here must not use its argument.
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(null);
        }
    }

    private static Source firstSource(Video video) {
        for (SourceCollection collection : video.getSourceCollections().values()) {
            for (Source source : collection.getSources()) {
                return source;
            }
        }
        return null;
    }

    private void onProgressTick() {
        if (!playing) {
            return;
        }
        final int duration = currentVideo.getDuration();
        final int position = getCurrentPosition();
        eventEmitter.emit("progress", positionProperties());
        if (duration > 0 && position >= duration) {
            positionMs = duration;
            stopClock();
            eventEmitter.emit("completed");
            // As with the prepared listener, onCompletion gets null instead of a MediaPlayer,
            // unlike the Android OnCompletionListener contract.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(null);
            }
        } else {
            handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
    }

    private void stopClock() {
        playing = false;
        handler.removeCallbacks(progressTick);
    }

    private Map<String, Object> positionProperties() {
        final Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", getCurrentPosition());
        properties.put("duration", currentVideo != null ? currentVideo.getDuration() : 0);
        return properties;
    }
}
