// Stand-in for the Batch SDK (com.batch.android, not served): the attributes of a tracked event.
package com.batch.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class BatchEventData {
    private final Map<String, String> values = new LinkedHashMap<>();

    public BatchEventData put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
