// Stand-in for the Brightcove Player SDK (not served): the event bus of a video view. Listeners subscribe by
// event type and get a token to unsubscribe; an emitter of an event whose default a listener prevented can
// be answered through respond().
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    private final Map<String, LinkedHashMap<Integer, EventListener>> listeners = new HashMap<>();
    private final Map<Event, EventListener> responseHandlers = new IdentityHashMap<>();
    private int nextToken = 1;

    public int on(String type, EventListener listener) {
        LinkedHashMap<Integer, EventListener> byToken = listeners.get(type);
        if (byToken == null) {
            byToken = new LinkedHashMap<>();
            listeners.put(type, byToken);
        }
        final int token = nextToken++;
        byToken.put(token, listener);
        return token;
    }

    public void off(String type, int token) {
        final LinkedHashMap<Integer, EventListener> byToken = listeners.get(type);
        if (byToken != null) {
            byToken.remove(token);
        }
    }

    public void emit(String type) {
        emit(type, new HashMap<String, Object>());
    }

    public void emit(String type, Map<String, Object> properties) {
        final Event event = new Event(type);
        event.properties.putAll(properties);
        dispatch(event);
    }

    /**
     * Emits an event whose answer comes back through respond(): the view uses it for the source selection.
     * Returns true when a listener prevented the default.
     */
    public boolean request(Event event, EventListener responseHandler) {
        responseHandlers.put(event, responseHandler);
        dispatch(event);
        if (!event.isDefaultPrevented()) {
            responseHandlers.remove(event);
        }
        return event.isDefaultPrevented();
    }

    /** Hands an event whose default was prevented back to its emitter, with the properties the listener set. */
    public void respond(Event event) {
        final EventListener handler = responseHandlers.remove(event);
        if (handler != null) {
            handler.processEvent(event);
        }
    }

    private void dispatch(Event event) {
        final LinkedHashMap<Integer, EventListener> byToken = listeners.get(event.getType());
        if (byToken == null) {
            return;
        }
        // A copy, so listeners may unsubscribe while the event is dispatched.
        final List<EventListener> current = new ArrayList<>(byToken.values());
        for (EventListener listener : current) {
            listener.processEvent(event);
            if (event.isPropagationStopped()) {
                break;
            }
        }
    }
}
