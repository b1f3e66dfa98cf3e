// Stand-in for the Batch SDK (com.batch.android, not served): an in-app message, holding the
// payload it came with.
package com.batch.android;

import android.os.Bundle;

public class BatchMessage {
    private final Bundle payload;

    public BatchMessage(Bundle payload) {
        this.payload = payload;
    }

    public Bundle getPayload() {
        return payload;
    }
}
