// Stand-in for the Batch SDK (com.batch.android, not served): the kinds of notification Batch may
// show. A push is shown only when ALERT is in the set (EnumSet.of(NONE) shows nothing).
package com.batch.android;

public enum PushNotificationType {
    NONE, SOUND, VIBRATE, LIGHTS, ALERT
}
