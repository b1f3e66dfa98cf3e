package com.jalmelia.libs.appy.helper

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.jalmelia.libs.appy.utils.Loggable

/**
 * Firebase Cloud Messaging topics of the app: the remote configuration's update messages
 * (CONFIG_STATE, handled by FcmService) are sent to the topic below.
 */
object FcmHelper : Loggable {

    const val REMOTE_CONFIG_TOPIC = "PUSH_RC"

    fun subscribeToPushTopics() {
        // Asynchronous. A failure is only logged, not retried, so the app stays off the topic
        // until this is called again.
        FirebaseMessaging.getInstance().subscribeToTopic(REMOTE_CONFIG_TOPIC)
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) Log.e(logTag(), "Subscription to $REMOTE_CONFIG_TOPIC failed", task.exception)
            }
    }
}
