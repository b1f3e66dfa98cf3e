package com.torlalia.io.libs.cmp

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.util.Log

import androidx.core.content.res.ResourcesCompat

import com.torlalia.io.libs.cmp.helpers.CategoryHelper
import com.torlalia.io.libs.cmp.helpers.GlobalStyleHelper
import com.torlalia.io.libs.cmp.helpers.PageHelper
import com.torlalia.io.libs.cmp.interfaces.CMPInterface
import com.torlalia.io.libs.cmp.objects.Category
import com.torlalia.io.libs.cmp.objects.GlobalStyle
import com.torlalia.io.libs.cmp.objects.Page
import com.torlalia.io.libs.cmp.objects.Style
import com.zentatix.lib.privacy.TCPrivacy
import com.zentatix.lib.privacy.TCPrivacyCallbacks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object CMPManager: TCPrivacyCallbacks {

    /**
     * Enum for error / warning types
     * ERROR -> Errors that cannot be ignored
     * WARNING -> Errors that does not stop the initialization but tells you there is a potential issue to check.
     */
    enum class ErrorType {
        ERROR,
        WARNING,
    }

    /**
     * Code errors for each error / warning type
     */
    enum class ErrorCode(val value: Int) {
        ENDED_WITHOUT_CONFIG(10),
        ENDED_WITHOUT_CONSENT(11),
        INIT_HAS_FAILED(20),
        INIT_PROCESS_NOT_FINISHED(21),
        INIT_ERROR(22),
        FAILED_TO_SAVE_CONSENT(30)
    }

    private val tag: String = CMPManager::class.java.name

    /**
     * Every categories
     */
    val categories: ArrayList<Category> = arrayListOf()

    /**
     * Every pages
     */
    private val pages: ArrayList<Page> = arrayListOf()

    /**
     * Categories version SharedPref
     */
    private var categoriesSharedPref: SharedPreferences? = null

    /**
     * Boolean to indicate if CMPManager init method has finished
     */
    var isInitSucceed: Boolean = false
        private set

    /**
     * The global style of every pages
     */
    var globalStyle: GlobalStyle = GlobalStyle()
        private set

    /**
     * User choices HashMap with Category as Key and User's choice boolean as Value
     * P.S: It must be a boolean and not boolean? Because at init, non editable categories are automatically set to true
     */
    var userChoices: HashMap<Category, Boolean> = hashMapOf()

    /**
     * Shared preferences names for categories version in shared preferences
     */
    private const val categoriesVersionSharedPrefName = "cmp_categories_version_prefs"

    /**
     * Shared preferences name used by ZentaTix
     */
    private const val tagCoPrefName = "MySharedPreferencesTC"

    /**
     * Boolean to indicate if the privacy is displayed
     */
    var isPrivacyDisplayed: Boolean = false

    /**
     * Interface from customer
     */
    private var cmpInterface: CMPInterface? = null

    /**
     * Values for users actions
     */
    var consent: HashMap<String, String> = hashMapOf()
        private set
    /**
     * Booleans to indicate progress of initialization
     */
    private var tagCoInitFinished: Boolean = false
    private var categoriesParsingFinished: Boolean = false
    private var pagesParsingFinished: Boolean = false
    private var styleParsingFinished: Boolean = false

    /**
     * Initialize CMPManager and ZentaTix.
     * @param context Context used by ZentaTix -> Activity or Application context
     * @param siteId Your site ID in ZentaTix
     * @param privacyId Your template ID in ZentaTix
     * @param categoriesFilename The categories JSON's filename -> containing every categories to manage
     * @param pagesFilename The design JSON's filename -> containing every design values for the privacy to display.
     * @param cmpInterface Add this param to have CMPManager callback on CMP operations.
     */
    fun init(
        context: Context,
        siteId: Int,
        privacyId: Int,
        categoriesFilename: String,
        pagesFilename: String,
        cmpInterface: CMPInterface? = null
    ) {
        // A second init after success does no work but still reports success to the new interface.
        // That interface is not stored, so later callbacks still go to the earlier one.
        if (isInitSucceed) {
            Log.d(tag, "TagCo is already initialize, abort initialization process")
            cmpInterface?.onInitFinished(true)
            return
        }
        categoriesSharedPref = context.getSharedPreferences(categoriesVersionSharedPrefName, Context.MODE_PRIVATE)
        // A null interface never replaces one passed to an earlier init call.
        if (cmpInterface != null) {
            this.cmpInterface = cmpInterface
        }

        // Initiate ZentaTix
        initTagCo(siteId, privacyId, context, cmpInterface)

        // The three parses run in parallel on the IO dispatcher. Their flags and collections are
        // written from worker threads, so callbacks may arrive off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val categoriesAsync = async { launchCategoriesCoroutine(context, categoriesFilename) }
                val pagesAsync = async { launchPagesCoroutine(context, pagesFilename) }
                val styleAsync = async { launchStyleCoroutine(context, pagesFilename) }

                categoriesAsync.await()
                pagesAsync.await()
                styleAsync.await()

                // All three parsers have returned by this point. If any of them failed, its flag
                // stays false, so this call does nothing and that parser's own
                // onInitFinished(false) is the only callback sent.
                finishInitialization()
            } catch (e: Exception) {
                Log.e(tag, "${ErrorType.ERROR} - ${ErrorCode.INIT_HAS_FAILED}: Coroutines failure")
                cmpInterface?.onInitFinished(false)
            }
        }
    }

    /**
     * Get a style based on name
     * @param styleName the style name string
     * @return Style  style object
     */
    fun getStyleForName(styleName: String): Style? {
        // Returns the first style with this exact title, or null when the global style has not
        // been parsed yet.
        val style = globalStyle.styles.find { it.title == styleName }
        if (style == null) {
            Log.w(tag, "${ErrorType.WARNING}: Style not found for name: $styleName")
        }

        return style
    }

    /**
     * Synchronise Category and purpose states with ZentaTix.
     * @param acceptAll true to accept every category before saving
     */
    fun validateAndSaveUserChoices(acceptAll: Boolean = false) {
        val values: HashMap<String, String> = hashMapOf()
        if (acceptAll) {
            // Only categories in the list are added. Entries already in userChoices, including
            // ones from an older category list, are also sent.
            categories.forEach {
                userChoices[it] = true
            }
        }

        userChoices.forEach {
            // ZentaTix stores each choice as the string "1" or "0", not a boolean.
            // getConsentForPurposes reads these strings back.
            val value = if (it.value) "1" else "0"
            val category = it.key

            // When two categories share a purpose or vendor id, the category visited later in the
            // HashMap iteration overwrites the earlier value. That order is not defined.
            category.iab_purposes?.forEachIndexed { _, iabPurpose ->
                values["PRIVACY_CAT_$iabPurpose"] = value
            }

            // A non_iab_purpose of -1 means the category has no non-IAB purpose, so no key is
            // written for it.
            if (category.non_iab_purpose != -1) {
                values["PRIVACY_CAT_${category.non_iab_purpose}"] = value
            }

            category.tools?.forEach {
                if (it.iab_vendor != null) {
                    values["PRIVACY_VEN_${it.iab_vendor}"] = value
                }
            }
        }

        try {
            TCPrivacy.getInstance().saveConsent(values)
            // consent is replaced only after a successful save, so a failed save keeps the
            // previous values.
            consent =  values
        } catch (e: NullPointerException) {
            Log.e(tag, "${ErrorType.ERROR} - ${ErrorCode.FAILED_TO_SAVE_CONSENT}: TagCo failed to save consent")
        }
    }

    /**
     * Check if a Tool is IAB compliant
     * @param vendorId The vendor ID
     * @return Boolean is_iab value
     */
    fun isToolIABCompliant(vendorId: String): Boolean? {
        categories.forEach { category ->
            category.tools?.forEach {
                if (it.tool_id == vendorId) {
                    return it.is_iab
                }
            }
        }

        return null
    }

    /**
     * Check if a non IAB tool is allowed
     * @param vendorId The vendor ID
     * @return Boolean is allowed
     */
    fun isNonIABToolAuthorized(vendorId: String): Boolean? {
        categories.forEach { category ->
            category.tools?.let { tools ->
                tools.find { it.tool_id == vendorId }?.let {
                    // The first tool with a matching id decides the result, using its category's
                    // non-IAB purpose. A missing key gives false, not null. The result is null
                    // only when no category holds the tool.
                    return consent["PRIVACY_CAT_${category.non_iab_purpose}"]?.toInt() == 1
                }
            }
        }

        return null
    }

    /**
     * Check if a user's choices for a Category are up to date or outdated
     * @param context Application / Activity context
     * @param categoryNonIABPurposeId The category unique ID in shared preferences
     * @param categoryVersion The version of the category
     * @return Boolean true if they are up to date
     */
    fun checkNonIABPurposeVersion(context: Context, categoryNonIABPurposeId: Int, categoryVersion: Int): Boolean {
        val pref = context.getSharedPreferences(categoriesVersionSharedPrefName, Context.MODE_PRIVATE)

        // Keys are the non_iab_purpose as a string. When no version is stored, the default of -1
        // is returned, which counts as outdated unless categoryVersion is also -1.
        return categoryVersion == pref.getInt(categoryNonIABPurposeId.toString(), -1)
    }

    /**
     * Update Categories version in shared preferences
     */
    fun updateCategoriesVersionInSharedPref() {
        // This does nothing until init has set categoriesSharedPref. Categories that share a
        // non_iab_purpose overwrite each other's stored version, and the last one in the list
        // wins.
        categoriesSharedPref?.let { pref ->
            with(pref.edit()) {
                categories.forEach {
                    putInt(it.non_iab_purpose.toString(), it.category_version)
                }
                apply()
            }
        }
    }

    /**
     * Check if a consent for a given category is available
     * The given category identifier must be the non_iab_purpose value.
     * @param context The android mobile context
     * @param categoryNonIABPurposeId the Category non_iab_purpose value
     * @return Boolean? true if the user has given is consent, false if he has not given his consent and null if the
     * consent has not been given yet.
     */
    fun getConsentForPurposes(context: Context, categoryNonIABPurposeId: Int): Boolean? {
        val sharedPreferences = context.getSharedPreferences(tagCoPrefName, Context.MODE_PRIVATE)
        // This reads ZentaTix's own preferences file directly, not the in-memory consent map.
        // Any stored value other than "0" or "1" is reported as not given yet.
        return when(sharedPreferences.getString("PRIVACY_CAT_$categoryNonIABPurposeId", null)) {
            "0" -> false
            "1" -> true
            else -> null
        }
    }

    /**
     * Initialize ZentaTix with SDK values
     * @param siteId Your site ID in ZentaTix
     * @param privacyId Your template ID in ZentaTix
     * @param context Context used by ZentaTix -> Activity or Application context
     * @param cmpInterface Add this param to have CMPManager callback on CMP operations.
     */
    private fun initTagCo(siteId: Int, privacyId: Int, context: Context, cmpInterface: CMPInterface?) {
        try {
            // Registering the callback first means consentUpdated and consentOutdated can reach
            // this object during ZentaTix's own setup.
            TCPrivacy.getInstance().registerCallback(this)

            // IAB mode and the vendor list version are set before setSiteIDPrivacyIDAppContext, so
            // ZentaTix starts with these settings.
            TCPrivacy.getInstance().enableIAB = true
            TCPrivacy.getInstance().vendorListVersion = 146

            TCPrivacy.getInstance().setUserID("#TC_NORMALIZED_ID#")

            TCPrivacy.getInstance().setSiteIDPrivacyIDAppContext(siteId, privacyId, context)
            Log.i(tag, "ZentaTix initialized")
            tagCoInitFinished = true

            finishInitialization()
        } catch (e: Exception) {
            cmpInterface?.onInitFinished(false)
            Log.e(tag, "${ErrorType.ERROR} - ${ErrorCode.INIT_HAS_FAILED}: ZentaTix initialization has failed, cannot retrieve user consent or display privacy. Check error message in your cmpInterface.onError() for more details.")
        }
    }

    /**
     * Finish initialization if every part is initialized
     */
    internal fun finishInitialization() {
        // Initialization completes only when ZentaTix and all three parsers have each set
        // their flag. Both initTagCo and the background coroutine call this method, so whichever
        // finishes last triggers the success callback. Non-editable categories are forced to true
        // before onInitFinished(true) fires.
        if (tagCoInitFinished && categoriesParsingFinished && pagesParsingFinished && styleParsingFinished) {
            categories.forEach {
                if (!it.editable) {
                    userChoices[it] = true
                }
            }

            isInitSucceed = true
            cmpInterface?.onInitFinished(true)
        }
    }

    /**
     * Find a font by name, first in res/font/ then in assets/.
     * @param context Application / Activity context
     * @param fontName Font name to find
     * @return Typeface the font, or null if not found
     */
    fun getFontForString(context: Context?, fontName: String): Typeface? {
        if (context == null) {
            Log.w(tag, "${ErrorType.WARNING}: Cannot find font with a null context")
            return null
        }
        var tf: Typeface? = findFontInResourcesForString(context, fontName)
        if (tf == null) {
            tf = findFontInAssets(context, fontName)
        }

        if (tf == null) {
            Log.w(tag, "${ErrorType.WARNING}: Cannot find font in assets/ or res/font/ for name $fontName")
        }

        return tf
    }

    /**
     * Get font in resources
     * @param context Context of the activity
     * @param name Font name to find in resources
     */
    private fun findFontInResourcesForString(context: Context, name: String): Typeface? {
        return try {
            ResourcesCompat.getFont(
                context,
                context.resources.getIdentifier(name, "font", context.packageName)
            )
        } catch (e: RuntimeException) {
            null
        }
    }

    /**
     * Get font in assets folder.
     * @param context Application / Activity context
     * @param name Font name to find in assets folder
     */
    private fun findFontInAssets(context: Context, name: String): Typeface? {
        try {
            val assets = context.assets.list("")
            assets?.forEach { asset ->
                if (name == asset.substringBefore(".")) {
                    return Typeface.createFromAsset(context.assets, asset)
                }
            }
        } catch (e: RuntimeException) {
        }

        return null
    }

    /**
     * Clear categories version, user choices and consent
     * Notify the interface that the consent is outdated
     */
    private fun handleConsentOutdated() {
        Log.d(tag, "Consent outdated triggered")
        // While the privacy screen is shown, outdated notifications are ignored entirely. Nothing
        // is deferred until later.
        if (!isPrivacyDisplayed) {
            // Clearing the stored versions makes checkNonIABPurposeVersion return false for every
            // category until updateCategoriesVersionInSharedPref runs again.
            categoriesSharedPref?.edit()?.clear()?.apply()
            userChoices.clear()
            consent.clear()
            cmpInterface?.onConsentOutdated()
        }
    }

    /**
     * Get Home page -> Page with title "homePage"
     * @return Page the home page
     */
    fun getHomePage(): Page? {
        // Returns null until pages have been parsed, or when no page has this title.
        return pages.find { it.title == "homePage" }
    }

    /**
     * Get Customize page -> Page with title "customizePage"
     * @return Page the customize page
     */
    fun getCustomizePage(): Page? {
        return pages.find { it.title == "customizePage" }
    }

    /**
     * Get category page -> Page with title "categoryPage"
     * @return Page the category page
     */
    fun getCategoryPage(): Page? {
        return pages.find { it.title == "categoryPage" }
    }

    internal fun launchCategoriesCoroutine(context: Context, categoriesFilename: String) {
        val fetchedCategories = CategoryHelper.parseCategories(context, categoriesFilename)
        if (fetchedCategories.isNotEmpty()) {
            // The list is replaced only when parsing returned at least one category. An empty
            // result keeps the previous categories and the flag.
            categories.clear()
            categories.addAll(fetchedCategories)
            categoriesParsingFinished = true
        } else {
            cmpInterface?.onInitFinished(false)
        }
    }

    internal fun launchPagesCoroutine(context: Context, pagesFilename: String) {
        // This method parses the global style from the pages file and sets styleParsingFinished.
        // launchStyleCoroutine parses the pages. Both read pagesFilename, so together they fill
        // pages and globalStyle regardless of which name is called.
        val fetchedStyle = GlobalStyleHelper.parseStyle(context, pagesFilename)

        if (fetchedStyle != null) {
            globalStyle = fetchedStyle
            styleParsingFinished = true
        } else {
            cmpInterface?.onInitFinished(false)
        }
    }

    internal fun launchStyleCoroutine(context: Context, pagesFilename: String) {
        val fetchedPages = PageHelper.parsePages(context, pagesFilename)

        if (fetchedPages.isNotEmpty()) {
            pages.clear()
            pages.addAll(fetchedPages)
            pagesParsingFinished = true
        } else {
            cmpInterface?.onInitFinished(false)
        }
    }

    override fun consentUpdated(tagList: MutableMap<String, String>?) {
        // Entries are merged into the map, not replaced wholesale, so keys absent from tagList
        // keep their old values. A null tagList changes nothing.
        tagList?.forEach { entry ->
            consent[entry.key] = entry.value
        }
    }

    override fun consentCategoryChanged() {
        Log.d(tag, "Consent category changed triggered")
    }

    override fun consentOutdated() {
        handleConsentOutdated()
    }
}
