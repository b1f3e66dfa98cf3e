// Stand-in for the Mediametrie eStat SDK (fr.mediametrie.mesure, not served): a streaming tagger
// that records the events it is told (with the player position at each) and its settings; it
// sends nothing.
package fr.mediametrie.mesure.library.android;

import java.util.ArrayList;
import java.util.List;

public class EstatStreamingTagger {
    public enum StreamingType { LIVE, REPLAY }

    public enum StreamingEvent { PLAY, PAUSE, STOP }

    public interface PositionCallback {
        int getPosition();
    }

    public static class StreamingConfig {
        public String level1;
        public String level2;
        public String level3;
        public String level4;
        public String level5;
    }

    public final String serial;
    public final String title;
    public final int volume;
    public final String url;
    public final StreamingType type;
    public final StreamingConfig config;
    private final PositionCallback positionCallback;
    private int mediaLength;
    private String netMeasurement;
    private String mediaDiffMode;
    private String mediaContentId;
    private String mediaChannel;
    private boolean stopped;
    private boolean activityPaused;
    private final List<String> events = new ArrayList<>();

    EstatStreamingTagger(String serial, String title, int volume, String url, int mediaLength,
            StreamingType type, PositionCallback positionCallback, StreamingConfig config) {
        this.serial = serial;
        this.title = title;
        this.volume = volume;
        this.url = url;
        this.mediaLength = mediaLength;
        this.type = type;
        this.positionCallback = positionCallback;
        this.config = config;
    }

    /** Records the event with the position the player gives at that time, e.g. "PLAY@12". */
    public void notifyEvent(StreamingEvent event) {
        if (stopped) return;
        events.add(event + "@" + positionCallback.getPosition());
    }

    public void stop() {
        stopped = true;
    }

    public void onActivityResume() {
        activityPaused = false;
    }

    public void onActivityPause() {
        activityPaused = true;
    }

    public List<String> getEvents() {
        return events;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isActivityPaused() {
        return activityPaused;
    }

    public int getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(int mediaLength) {
        this.mediaLength = mediaLength;
    }

    public String getNetMeasurement() {
        return netMeasurement;
    }

    public void setNetMeasurement(String netMeasurement) {
        this.netMeasurement = netMeasurement;
    }

    public String getMediaDiffMode() {
        return mediaDiffMode;
    }

    public void setMediaDiffMode(String mediaDiffMode) {
        this.mediaDiffMode = mediaDiffMode;
    }

    public String getMediaContentId() {
        return mediaContentId;
    }

    public void setMediaContentId(String mediaContentId) {
        this.mediaContentId = mediaContentId;
    }

    public String getMediaChannel() {
        return mediaChannel;
    }

    public void setMediaChannel(String mediaChannel) {
        this.mediaChannel = mediaChannel;
    }
}
