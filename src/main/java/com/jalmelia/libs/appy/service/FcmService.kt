/*
 * Handles Firebase Cloud Messaging callbacks: a new token resubscribes to push topics, and a
 * message carrying a CONFIG_STATE data key calls RemoteConfigFetchHelper.staleRemoteConf with this
 * service.
 */
package com.jalmelia.libs.appy.service

import com.jalmelia.libs.appy.helper.FcmHelper
import com.jalmelia.libs.appy.helper.RemoteConfigFetchHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FcmService : FirebaseMessagingService(), Loggable {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FcmHelper.subscribeToPushTopics()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Only the key's presence matters; its value is never read, and other messages do nothing
        // here.
        if (remoteMessage.data.containsKey("CONFIG_STATE")) {
            RemoteConfigFetchHelper.staleRemoteConf(this)
        }
    }
}
