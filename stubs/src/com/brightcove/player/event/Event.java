// Stand-in for the Brightcove Player SDK (not served): an event of the EventEmitter, with its properties.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    public final Map<String, Object> properties = new HashMap<>();
    private final String type;
    private boolean defaultPrevented;
    private boolean propagationStopped;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The emitter's default action for this event (e.g. the source the view picks itself) is skipped. */
    public void preventDefault() {
        defaultPrevented = true;
    }

    /** Listeners registered after the current one do not get this event. */
    public void stopPropagation() {
        propagationStopped = true;
    }

    public boolean isDefaultPrevented() {
        return defaultPrevented;
    }

    boolean isPropagationStopped() {
        return propagationStopped;
    }
}
