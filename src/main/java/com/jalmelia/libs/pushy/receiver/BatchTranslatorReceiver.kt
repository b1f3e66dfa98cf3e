/*
 * Copies an incoming push's a4s-prefixed extras into the msg and title extras Batch reads, then
 * passes the same intent to a new Batch receiver.
 */
package com.jalmelia.libs.pushy.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.jalmelia.libs.pushy.utils.Loggable
import com.batch.android.BatchPushMessageReceiver

/**
 * Used to receive the data payload and translate it into the data payload that Batch expects
 */
class BatchTranslatorReceiver : BroadcastReceiver(), Loggable {

    override fun onReceive(context: Context, intent: Intent) {
        val messageType = intent.getStringExtra("message_type")
        if (messageType == null || "gcm".equals(
                messageType, ignoreCase = true
            )
        ) {
            // An existing msg extra means the intent is already in Batch's form, so it is left
            // alone.
            if (!TextUtils.isEmpty(intent.getStringExtra("msg"))) {
                return
            }
            var message = intent.getStringExtra("a4scontent")
            val title = intent.getStringExtra("a4stitle")
            // Trimming removes every character up to and including space, so a Hi wrapped in tabs
            // and newlines becomes Hi. A blank or missing message stops handling without
            // forwarding.
            message = message?.trim { it <= ' ' }
            if (TextUtils.isEmpty(message)) {
                return
            }
            if (title != null) {
                intent.putExtra("title", title.trim { it <= ' ' })
            }
            intent.putExtra("msg", message)
            BatchPushMessageReceiver().onReceive(context, intent)
        }
    }
    override fun logTag() = super<Loggable>.logTag()
}
