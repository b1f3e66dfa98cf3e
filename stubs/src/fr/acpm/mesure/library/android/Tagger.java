// Stand-in for the ACPM/OneNext measurement SDK (fr.acpm.mesure, not served): records the serials
// sent after init; it sends nothing.
package fr.acpm.mesure.library.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class Tagger {
    private static boolean logsEnabled;
    private static boolean initialized;
    private static final List<String> sentSerials = new ArrayList<>();

    private Tagger() {
    }

    public static void enableLogs(boolean enabled) {
        logsEnabled = enabled;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void send(String serial) {
        if (!initialized) throw new IllegalStateException("Tagger.init was not called");
        sentSerials.add(serial);
    }

    public static List<String> getSentSerials() {
        return sentSerials;
    }
}
