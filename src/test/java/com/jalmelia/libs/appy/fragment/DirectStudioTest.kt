/*
 * Opens the studio form from the menu, fills it in and sends it, then checks the toast, the
 * activity's state and what the local server recorded. The server is a class rule, so messages
 * from earlier tests stay on it. Each test therefore searches the server's list for its own e-mail
 * or text.
 */
package com.jalmelia.libs.appy.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garberia.testing.AppLauncher
import com.garberia.testing.LocalContentServer
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.common.AbsDirectStudioActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The menu's "Write to the studio": the form's checks and the message posted to the local server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class DirectStudioTest {
    private val launcher = AppLauncher()

    private fun openStudio(): AbsDirectStudioActivity {
        MenuScreensTest.clickMenuItem(MenuScreensTest.openMenu(launcher), "Write to the studio")
        assertTrue(launcher.runUntil { it is AbsDirectStudioActivity })
        return launcher.front as AbsDirectStudioActivity
    }

    /**
     * Fills all three fields before the click, since the form checks them when sending.
     */
    private fun fill(studio: AbsDirectStudioActivity, pseudo: String, email: String, message: String) {
        studio.findViewById<EditText>(R.id.personPseudoText).setText(pseudo)
        studio.findViewById<EditText>(R.id.emailText).setText(email)
        studio.findViewById<EditText>(R.id.messageText).setText(message)
        studio.findViewById<View>(R.id.sendButton).performClick()
    }

    /**
     * Reads the server's recorded messages with a plain GET; the tests only search this text for a
     * unique string.
     */
    private fun serverMessages() = URL(server.baseUrl + "/directstudio/messages").readText()

    @Test
    fun aMessageWithoutItsTextIsRefusedByTheForm() {
        val studio = openStudio()
        fill(studio, "Bob", "bob@example.org", "")
        // The condition is always false: this lets the main looper run for half a second so any
        // toast or request can happen.
        launcher.runUntil(500) { false }
        assertEquals(studio.getString(R.string.direct_studio_mandatories_inputs), ShadowToast.getTextOfLatestToast())
        assertFalse(studio.isFinishing)
        assertFalse(serverMessages().contains("bob@example.org"))
    }

    @Test
    fun aFullMessageReachesTheServerAndShowsTheSuccessView() {
        val studio = openStudio()
        fill(studio, "Ann", "ann@example.org", "Hello studio")
        // The characters-left count runs from a limit of 500: "Hello studio" is 12 characters, and
        // 500 - 12 = 488.
        assertEquals("488", studio.findViewById<TextView>(R.id.charactereLeft).text.toString())
        assertTrue(launcher.runUntil { studio.isFinishing })
        // single() fails unless exactly one loading-and-success dialog is attached.
        val dialog = studio.supportFragmentManager.fragments.filterIsInstance<DirectStudioFragment.LoadingAndSuccessDialogFragment>().single()
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.successView).visibility)
        val messages = serverMessages()
        assertTrue(messages, messages.contains("Hello studio") && messages.contains("ann@example.org"))
    }

    @Test
    fun aMessageWithAmpersandAndEqualsSignReachesTheServerWhole() {
        val studio = openStudio()
        // The ampersand and equals sign separate fields in form encoding, yet the server must
        // still receive the text whole.
        fill(studio, "Dee", "dee@example.org", "Tom & Jerry = 1+1")
        assertTrue(launcher.runUntil { studio.isFinishing })
        val messages = serverMessages()
        assertTrue(messages, messages.contains("Tom & Jerry = 1+1"))
    }

    @Test
    fun aMessageTheServerRefusesShowsTheError() {
        val studio = openStudio()
        fill(studio, "Cid", "cid@example.org", "x".repeat(501))
        // 501 characters against the 500 limit gives -1; the message is still sent, and the
        // server's refusal must surface as the unknown-error toast.
        assertEquals("-1", studio.findViewById<TextView>(R.id.charactereLeft).text.toString())
        assertTrue(launcher.runUntil { ShadowToast.getTextOfLatestToast() == studio.getString(R.string.direct_studio_unknown_error) })
        assertFalse(studio.isFinishing)
        assertFalse(serverMessages().contains("cid@example.org"))
    }

    companion object {
        /** One server for the class: the app keeps the remote configuration's addresses in singletons. */
        @ClassRule @JvmField
        val server = LocalContentServer()
    }
}
