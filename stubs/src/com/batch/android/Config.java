// Stand-in for the Batch SDK (com.batch.android, not served): the configuration given to
// Batch.setConfig, holding the API key.
package com.batch.android;

public class Config {
    private final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
