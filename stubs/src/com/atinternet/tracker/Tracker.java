// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker, not served): keeps its
// configuration, lets screens be added and records them when dispatched; it sends nothing.
package com.atinternet.tracker;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, Object> configuration;
    private final List<Screen> pendingScreens = new ArrayList<>();
    private final List<Screen> dispatchedScreens = new ArrayList<>();

    public Tracker(Context context, Map<String, Object> configuration) {
        this.configuration = new HashMap<>(configuration);
    }

    public Screens Screens() {
        return new Screens(pendingScreens);
    }

    /** Records the screens added since the last dispatch. */
    public void dispatch() {
        dispatchedScreens.addAll(pendingScreens);
        pendingScreens.clear();
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }

    public List<Screen> getDispatchedScreens() {
        return dispatchedScreens;
    }
}
