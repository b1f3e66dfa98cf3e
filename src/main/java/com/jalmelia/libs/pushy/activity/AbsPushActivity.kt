package com.jalmelia.libs.pushy.activity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.jalmelia.libs.pushy.helper.PushHelper

/**
 * Abstract Activity class with PushHelper integration
 */
abstract class AbsPushActivity : AppCompatActivity() {
    /**
     * Keeps in-app push disabled for this activity when it starts.
     * See [PushHelper.enableInAppPush] & [PushHelper.disableInAppPush]
     */
    protected var isInAppPushLocked: Boolean = false

    /**
     * Batch has to see the new intent so that a push that brought an existing activity to the
     * front is handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        PushHelper.onPushActivityNewIntent(this, intent)
    }

    override fun onStart() {
        super.onStart()
        // The lock is read on every start, so changing it takes effect the next time the activity
        // starts.
        PushHelper.onPushActivityStart(this, isInAppPushLocked)
    }

    override fun onStop() {
        super.onStop()
        PushHelper.onPushActivityStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PushHelper.onPushActivityDestroy(this)
    }
}
