// Stand-in for the Brightcove Player SDK (not served): a video as the catalog answers it (id, name, duration
// in milliseconds, sources by delivery type).
package com.brightcove.player.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Video {
    private final String id;
    private final String name;
    private final int duration;
    private final Map<DeliveryType, SourceCollection> sourceCollections = new LinkedHashMap<>();

    public Video(String id, String name, int durationMs) {
        this.id = id;
        this.name = name;
        this.duration = durationMs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** In milliseconds; 0 or less for a live stream. */
    public int getDuration() {
        return duration;
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return sourceCollections;
    }

    public void addSource(Source source) {
        SourceCollection collection = sourceCollections.get(source.getDeliveryType());
        if (collection == null) {
            collection = new SourceCollection(source.getDeliveryType());
            sourceCollections.put(source.getDeliveryType(), collection);
        }
        collection.getSources().add(source);
    }
}
