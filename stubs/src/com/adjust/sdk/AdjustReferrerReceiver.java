// Stand-in for the Adjust SDK (com.adjust.sdk, not served): the install referrer receiver; it
// records the "referrer" extra of each install broadcast it is handed.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    private static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null) referrers.add(referrer);
    }

    public static List<String> getReferrers() {
        return referrers;
    }
}
