// Stand-in for Crashlytics (com.crashlytics.android, not served): a Fabric kit that keeps the
// custom keys set once it is started; it reports nothing.
package com.crashlytics.android;

import android.content.Context;
import io.fabric.sdk.android.Kit;
import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {
    private static boolean started;
    private static final Map<String, Object> keys = new HashMap<>();

    @Override
    protected void onStart(Context context) {
        started = true;
    }

    private static void setKey(String key, Object value) {
        if (!started) throw new IllegalStateException("Crashlytics must be started through Fabric.with");
        keys.put(key, value);
    }

    public static void setString(String key, String value) {
        setKey(key, value);
    }

    public static void setLong(String key, long value) {
        setKey(key, value);
    }

    public static void setInt(String key, int value) {
        setKey(key, value);
    }

    public static Map<String, Object> getKeys() {
        return keys;
    }
}
