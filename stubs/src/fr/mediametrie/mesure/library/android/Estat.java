// Stand-in for the Mediametrie eStat SDK (fr.mediametrie.mesure, not served): creates the
// streaming taggers, which record what they are told; it sends nothing.
package fr.mediametrie.mesure.library.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class Estat {
    private static boolean initialized;
    private static boolean logEnabled;
    private static final List<EstatStreamingTagger> taggers = new ArrayList<>();

    private Estat() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setLog(boolean enabled) {
        logEnabled = enabled;
    }

    public static EstatStreamingTagger getStreaming(String serial, String title, int volume, String url,
            int mediaLength, EstatStreamingTagger.StreamingType type,
            EstatStreamingTagger.PositionCallback positionCallback, EstatStreamingTagger.StreamingConfig config) {
        if (!initialized) throw new IllegalStateException("Estat.init was not called");
        EstatStreamingTagger tagger = new EstatStreamingTagger(serial, title, volume, url, mediaLength, type,
                positionCallback, config);
        taggers.add(tagger);
        return tagger;
    }

    public static List<EstatStreamingTagger> getTaggers() {
        return taggers;
    }
}
