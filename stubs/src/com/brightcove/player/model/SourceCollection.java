// Stand-in for the Brightcove Player SDK (not served): the sources of a video that share a delivery type.
package com.brightcove.player.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class SourceCollection {
    private final DeliveryType deliveryType;
    private final Set<Source> sources = new LinkedHashSet<>();

    public SourceCollection(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Set<Source> getSources() {
        return sources;
    }
}
