// Stand-in for the Brightcove Player SDK (not served): the callback of an EventEmitter subscription.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
