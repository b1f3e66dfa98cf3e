/*
 * Hosts the consent pages in a single fragment container. onCreate reads the cancellable flag from
 * the intent built by newIntent, marks CMPManager as showing the screen until onDestroy clears the
 * mark, styles the toolbar and opens the home page. The fragments navigate through
 * NavigationInterface: the home page replaces the current page without a back stack entry, while
 * the customize and details pages are pushed onto the back stack.
 */
package com.torlalia.io.libs.cmp

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.torlalia.io.libs.cmp.fragments.CategoryDetailsPageFragment
import com.torlalia.io.libs.cmp.fragments.CustomizePageFragment
import com.torlalia.io.libs.cmp.fragments.HomePageFragment
import com.torlalia.io.libs.cmp.interfaces.NavigationInterface
import com.torlalia.io.libs.cmp.objects.Category

/**
 * The privacy screen: home page, customize page and a category's details, answering RESULT_OK once the
 * user validates. When not cancellable, the screen can only be left by validating.
 */
internal class PrivacyActivity : AppCompatActivity(), NavigationInterface {

    companion object {
        private const val EXTRA_CANCELLABLE = "cmp_cancellable"

        fun newIntent(context: Context, cancellable: Boolean): Intent =
            Intent(context, PrivacyActivity::class.java).putExtra(EXTRA_CANCELLABLE, cancellable)
    }

    private val logTag = PrivacyActivity::class.java.simpleName

    /**
     * False when the intent carries no extra.
     */
    var cancellable: Boolean = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cmp_activity_privacy)
        cancellable = intent.getBooleanExtra(EXTRA_CANCELLABLE, false)
        // The flag lives in CMPManager and is set back to false in onDestroy.
        CMPManager.isPrivacyDisplayed = true

        findViewById<ImageView>(R.id.iv_activity_toolbar_back).setOnClickListener { onBackPressed() }
        bindGlobalStyle()

        // On recreation the fragment manager restores the shown page and its back stack, so the
        // home page is added only on first creation.
        if (savedInstanceState == null) {
            onDisplayHomePage()
        }
    }

    override fun onDestroy() {
        CMPManager.isPrivacyDisplayed = false
        super.onDestroy()
    }

    /**
     * An empty hex keeps the layout's color. An unparseable hex stops the try and is logged, so a
     * bad header color also skips the body color.
     */
    private fun bindGlobalStyle() = CMPManager.globalStyle.let { style ->
        try {
            if (style.headerBackgroundColorHex.isNotEmpty()) {
                findViewById<View>(R.id.cmp_toolbar).setBackgroundColor(Color.parseColor(style.headerBackgroundColorHex))
            }
            if (style.bodyBackgroundColorHex.isNotEmpty()) {
                findViewById<View>(R.id.cmp_fragment_container).setBackgroundColor(Color.parseColor(style.bodyBackgroundColorHex))
            }
        } catch (e: RuntimeException) {
            Log.w(logTag, "${CMPManager.ErrorType.WARNING}: Cannot parse global style colors")
        }
        // getIdentifier returns 0 when no drawable has that name, which keeps the layout's logo.
        val headerImage = resources.getIdentifier(style.headerImageName, "drawable", packageName)
        if (headerImage != 0) {
            findViewById<ImageView>(R.id.iv_activity_toolbar_logo).setImageResource(headerImage)
        }
        // The light status bar flag needs API level M.
        if (style.whiteStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.WHITE
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        // replace removes the page shown before it. With addToBackStack, Back brings that page
        // back.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.cmp_fragment_container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onDisplayHomePage() = show(HomePageFragment(), false)

    override fun onDisplayCustomizePage() = show(CustomizePageFragment(), true)

    override fun onDisplayCategoryDetailsPage(category: Category) = show(CategoryDetailsPageFragment.launch(category), true)

    /**
     * Called once the choices are saved: their categories' versions are stored with them.
     */
    override fun onValidate() {
        CMPManager.updateCategoriesVersionInSharedPref()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Back returns to the previous page; on the home page it leaves the screen only when cancellable.
     */
    override fun onBackPressed() {
        // A back stack count above 0 means a customize or details page is on top, and Back pops it
        // even when the screen is not cancellable.
        if (cancellable || supportFragmentManager.backStackEntryCount > 0) {
            // Leaving without validating drops the switched choices: the categories read the stored consent again.
            if (supportFragmentManager.backStackEntryCount == 0) CMPManager.userChoices.keys.retainAll { !it.editable }
            super.onBackPressed()
        }
    }
}
