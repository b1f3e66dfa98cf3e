// Stand-in for the Batch SDK (com.batch.android, not served): a received push, as handed to the
// channel id interceptor.
package com.batch.android;

import android.os.Bundle;

public class BatchPushPayload {
    private final Bundle pushBundle;

    public BatchPushPayload(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }
}
