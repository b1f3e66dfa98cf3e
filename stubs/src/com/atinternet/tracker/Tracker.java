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
        return new Screens();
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

    public class Screens {
        public Screen add() {
            Screen screen = new Screen();
            pendingScreens.add(screen);
            return screen;
        }
    }

    public static class Screen {
        private int level2;
        private String name;
        private String chapter1;
        private String chapter2;

        public Screen setLevel2(int level2) {
            this.level2 = level2;
            return this;
        }

        public int getLevel2() {
            return level2;
        }

        public String getName() {
            return name;
        }

        public Screen setName(String name) {
            this.name = name;
            return this;
        }

        public String getChapter1() {
            return chapter1;
        }

        public Screen setChapter1(String chapter1) {
            this.chapter1 = chapter1;
            return this;
        }

        public String getChapter2() {
            return chapter2;
        }

        public Screen setChapter2(String chapter2) {
            this.chapter2 = chapter2;
            return this;
        }
    }
}
