/*
 * Prepares PushHelper and opts in, then hands push intents directly to
 * BatchTranslatorReceiver.onReceive and reads the posted notifications from Robolectric's
 * notification manager shadow. The cases cover the muted sound channel, opting out and back in,
 * and alerts turned off.
 */
package com.jalmelia.libs.pushy

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.jalmelia.libs.pushy.helper.PushHelper
import com.jalmelia.libs.pushy.receiver.BatchTranslatorReceiver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushHelperTest {

    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Read through a getter, so each access lists the notifications posted up to that point.
     */
    private val notifications
        get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun prepare() {
        PushHelper.prepare(context, android.R.string.ok, android.R.drawable.stat_notify_chat, android.R.color.black)
        PushHelper.updateOptIn(context, true)
    }

    private fun receivePush(vararg extras: Pair<String, String>) {
        val intent = Intent(context, BatchTranslatorReceiver::class.java)
            .putExtra("a4stitle", " Flash ").putExtra("a4scontent", " Breaking news ")
        extras.forEach { intent.putExtra(it.first, it.second) }
        BatchTranslatorReceiver().onReceive(context, intent)
    }

    @Test
    fun pushWithMutedSoundIsShownOnTheMutedChannel() {
        // A notification sound of "none" is expected to put the notification on MUTED_CHANNEL_ID.
        receivePush("a4snotifsound" to "none")
        // single fails if anything other than exactly one notification was posted.
        val notification = notifications.single()
        assertEquals("Flash", shadowOf(notification).contentTitle)
        assertEquals("Breaking news", shadowOf(notification).contentText)
        assertEquals(PushHelper.MUTED_CHANNEL_ID, notification.channelId)
    }

    @Test
    fun optOutStopsNotificationsAndOptInBringsThemBack() {
        PushHelper.optOut(context)
        receivePush()
        assertEquals(0, notifications.size)

        // optIn takes an activity, so a Robolectric one is built here; after it, the same push
        // must post exactly one notification.
        PushHelper.optIn(Robolectric.buildActivity(Activity::class.java).setup().get())
        receivePush()
        assertEquals(1, notifications.size)
    }

    @Test
    fun alertsTurnedOffShowNoNotification() {
        // Undoes the opt-in from prepare, so this push must post nothing.
        PushHelper.updateOptIn(context, false)
        receivePush()
        assertEquals(0, notifications.size)
    }
}
