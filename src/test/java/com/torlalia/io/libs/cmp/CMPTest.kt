/*
 * Robolectric tests of the consent library. The first test initialises CMP from two asset JSON
 * files and waits for its callback. It then takes the intent that showPrivacy starts and builds
 * PrivacyActivity from it by hand. It clicks through the customize pages and reads the stored
 * answers back through getConsentForPurpose and checkNonIABPurposeVersion on the same CMP. The
 * other two tests check that a parsed Category survives a Parcel round trip, and that back is
 * ignored when showPrivacy was called with cancellable set to false.
 */
package com.torlalia.io.libs.cmp

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.Parcel
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.torlalia.io.libs.cmp.helpers.CategoryHelper
import com.torlalia.io.libs.cmp.interfaces.CMPInterface
import com.torlalia.io.libs.cmp.objects.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The consent library as AbsCmpProvider drives it: init, showPrivacy, then the stored answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CMPTest {

    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Robolectric records activities started from the host instead of launching them, so the
     * shadow gives back the intent that showPrivacy started. Asserting request code 565 shows that
     * showPrivacy started it for a result with the code it was given. Callers then build
     * PrivacyActivity from that intent themselves.
     */
    private fun privacyIntent(cmp: CMP, cancellable: Boolean) =
        Robolectric.buildActivity(Activity::class.java).setup().get().let { host ->
            cmp.showPrivacy(host, cancellable, 565)
            shadowOf(host).nextStartedActivityForResult.also { assertEquals(565, it.requestCode) }.intent
        }

    @Test
    fun customizedConsentIsStoredAndAnswered() {
        val cmp = CMP()
        val answers = mutableListOf<Boolean>()
        // The latch lets the test wait up to 10 seconds for onInitFinished, whether init answers
        // at once or later. The answers list then shows that the callback came exactly once, with
        // true.
        val done = CountDownLatch(1)
        cmp.init(context, 1, 1, "cmp/categories.json", "cmp/pages.json", object : CMPInterface {
            override fun onInitFinished(succeed: Boolean) { answers.add(succeed); done.countDown() }
            override fun onConsentOutdated() {}
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(true), answers)

        val intent = privacyIntent(cmp, true)
        assertEquals(PrivacyActivity::class.java.name, intent.component?.className)
        // setup() takes the activity through create, start and resume, so its first page is laid
        // out before any view is looked up.
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        privacy.findViewById<Button>(R.id.bt_homepage_customize).performClick()
        // Idling runs what the click posted to the main looper, so the page it opens is in place
        // before its views are searched.
        shadowOf(Looper.getMainLooper()).idle()

        // a category's details, then back to the list
        privacy.findViewById<RecyclerView>(R.id.rv_customize_page_categories).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Essentials", privacy.findViewById<TextView>(R.id.tv_category_details_page_title).text.toString())
        assertEquals(6, privacy.findViewById<RecyclerView>(R.id.rv_category_details_page_tools).adapter!!.itemCount)
        // Because the screen was opened as cancellable, back here leaves the details page for the
        // category list instead of closing the screen. The lookups below need that list on screen
        // again.
        privacy.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // statistics (102) accepted, personalised ads (103) left refused
        val categories = privacy.findViewById<RecyclerView>(R.id.rv_customize_page_categories)
        // One click flips the switch on; a second click would leave the category refused again.
        categories.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CompoundButton>(R.id.sw_cmp_category_choice).performClick()
        privacy.findViewById<Button>(R.id.bt_customize_page_validate).performClick()

        // Validate must both set RESULT_OK and finish the activity, which is what the host's
        // request 565 receives.
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).resultCode)
        assertTrue(privacy.isFinishing)
        // Purpose 101 is expected to be granted even though no switch was touched for it.
        assertEquals(true, cmp.getConsentForPurpose(context, 101))
        assertEquals(true, cmp.getConsentForPurpose(context, 102))
        assertEquals(false, cmp.getConsentForPurpose(context, 103))
        assertTrue(cmp.checkNonIABPurposeVersion(context, 103, 1))
        // the app's version 2 is newer than the stored one: outdated
        assertFalse(cmp.checkNonIABPurposeVersion(context, 103, 2))
    }

    @Test
    fun aCategoryThroughAParcelKeepsItsToolsAndWhatFollowsIt() {
        // A string is written after the category, so reading it back proves that Category reads
        // exactly as many bytes as it writes. If it read too few or too many, "after" would not
        // come back.
        val parcel = Parcel.obtain()
        parcel.writeParcelable(CategoryHelper.parseCategories(context, "cmp/categories.json")[0], 0)
        parcel.writeString("after")
        // The position is reset to 0 so that reading starts from the first value written.
        parcel.setDataPosition(0)
        assertEquals(6, parcel.readParcelable<Category>(Category::class.java.classLoader)!!.tools!!.size)
        assertEquals("after", parcel.readString())
        parcel.recycle()
    }

    @Test
    fun nonCancellableScreenIgnoresBack() {
        // The intent comes from showPrivacy with cancellable set to false, on a fresh CMP that was
        // never initialised.
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, privacyIntent(CMP(), false)).setup().get()
        privacy.onBackPressed()
        assertFalse(privacy.isFinishing)
    }
}
