package com.garberia.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jalmelia.libs.appy.activity.SplashScreenActivity
import com.torlalia.io.libs.cmp.PrivacyActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream

/**
 * Boots the app as Android would under Robolectric: the launcher activity first, then every activity
 * the app starts, running the main looper (and letting the app's worker threads run) until a
 * condition holds on the front activity.
 */
class AppLauncher {

    private val application = ApplicationProvider.getApplicationContext<Application>()
    val controllers = mutableListOf<ActivityController<out Activity>>()

    /**
     * The latest started activity that is not finishing. Throws NoSuchElementException when every
     * activity is finishing.
     */
    val front: Activity get() = controllers.last { !it.get().isFinishing }.get()

    fun launch(link: String? = null): AppLauncher {
        val intent = Intent(Intent.ACTION_MAIN).setClassName(application, SplashScreenActivity::class.java.name)
        link?.let { intent.data = Uri.parse(it) }
        start(intent)
        return this
    }

    /** Intents started for other apps (chooser, browser...), which no activity of the app handles. */
    val outsideIntents = mutableListOf<Intent>()

    /** A first launch: the privacy screen shows, and its validate button (accept all) is pressed. */
    fun launchAcceptingPrivacy(link: String? = null): AppLauncher {
        launch(link)
        // Throws IllegalStateException when the privacy screen never shows, rather than clicking
        // on some other screen.
        check(runUntil { it is PrivacyActivity }) { "the privacy screen did not show" }
        front.findViewById<View>(com.torlalia.io.libs.cmp.R.id.bt_homepage_validate).performClick()
        return this
    }

    fun start(intent: Intent) {
        // An implicit intent is resolved through the package manager. One that resolves to
        // nothing, or to another package, is recorded and not started.
        if (intent.component == null) {
            val resolved = application.packageManager.resolveActivity(intent, 0)?.activityInfo
            if (resolved == null || resolved.packageName != application.packageName) { outsideIntents.add(intent); return }
            intent.setClassName(application, resolved.name)
        }
        // Read before the new controller is added, so the parent is the activity that was in front
        // when the start was asked.
        val parent = controllers.lastOrNull { !it.get().isFinishing }?.get()
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() drives the activity through create, start, post-create, resume and visible.
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        controllers.add(controller)
        // Only an activity with a parent gets its result handed back.
        if (parent != null) parents[controller] = parent to intent
    }

    private val parents = mutableMapOf<ActivityController<out Activity>, Pair<Activity, Intent>>()

    /** Hands the result of each activity that finished to the activity that started it. */
    private fun deliverResults() {
        // The filter makes a copy, so removing from parents inside the loop is allowed. Removal
        // also means each result is delivered once.
        for (controller in controllers.filter { it.get().isFinishing && parents.containsKey(it) }) {
            val (parent, intent) = parents.remove(controller)!!
            val child = shadowOf(controller.get())
            shadowOf(parent).receiveResult(intent, child.resultCode, child.resultIntent)
        }
    }

    /**
     * Runs the looper, starting each activity the app asks for, until [condition] holds on the
     * front activity or [timeoutMs] passes; answers whether it held.
     */
    fun runUntil(timeoutMs: Long = 20_000, condition: (Activity) -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            deliverResults()
            // the shadow hands back the latest start first: start them in the order the app did
            val started = generateSequence { shadowOf(application).nextStartedActivity }.toList()
            if (started.isNotEmpty()) {
                // generateSequence stopped at the first null, once the queue was empty. Reversing
                // undoes its newest-first order.
                started.asReversed().forEach { start(it) }
                // Idle again so the new activities' posted work runs before the condition is
                // tested.
                continue
            }
            // Tested only while some activity is alive, because front throws otherwise.
            if (controllers.any { !it.get().isFinishing } && condition(front)) return true
            // The main looper is paused and runs only on idle(). The sleep gives the app's worker
            // threads time to finish.
            Thread.sleep(20)
        }
        System.err.println("runUntil timed out; activities: " + controllers.map { it.get().javaClass.simpleName + (if (it.get().isFinishing) " (finishing)" else "") })
        return false
    }

    companion object {
        /** The texts of the visible TextViews of the activity's window, top to bottom, left to right. */
        fun screenTexts(activity: Activity): List<String> = viewTexts(activity.window.decorView)

        /** The texts of the visible TextViews under the view, top to bottom, left to right. */
        fun viewTexts(root: View): List<String> {
            val found = mutableListOf<Triple<Int, Int, String>>()
            fun visit(view: View) {
                if (!view.isShown) return
                if (view is TextView && view.text.isNotBlank()) {
                    val location = IntArray(2).also { view.getLocationInWindow(it) }
                    found.add(Triple(location[1], location[0], view.text.toString().trim()))
                }
                if (view is ViewGroup) (0 until view.childCount).forEach { visit(view.getChildAt(it)) }
            }
            visit(root)
            // Sorted by y, then x. sortedWith is stable, so views at the same place keep their
            // tree order.
            return found.sortedWith(compareBy({ it.first }, { it.second })).map { it.third }
        }

        /** The view and every view under it, depth first. */
        fun descendants(root: View): List<View> =
            listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

        /** Draws the activity's window into a PNG file. */
        fun screenshot(activity: Activity, file: File): File {
            val root = activity.window.decorView
            // createBitmap throws on a zero width or height, as a window has before layout.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
