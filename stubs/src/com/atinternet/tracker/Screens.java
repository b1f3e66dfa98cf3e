// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker, not served): adds screens to
// the tracker they come from, to be recorded on its next dispatch.
package com.atinternet.tracker;

import java.util.List;

public class Screens {
    private final List<Screen> pendingScreens;

    Screens(List<Screen> pendingScreens) {
        this.pendingScreens = pendingScreens;
    }

    public Screen add() {
        Screen screen = new Screen();
        pendingScreens.add(screen);
        return screen;
    }
}
