package com.torlalia.io.libs.cmp

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager

import com.torlalia.io.libs.cmp.interfaces.CMPInterface

/**
 * Entry point of the consent library for the host app, working through [CMPManager].
 */
class CMP {

    /**
     * Initialize the library: the consent SDK, then the categories and pages files read from assets/.
     * The answer comes through [CMPInterface.onInitFinished], possibly off the main thread.
     */
    fun init(
        context: Context,
        siteId: Int,
        privacyId: Int,
        categoriesFilename: String,
        pagesFilename: String,
        cmpInterface: CMPInterface
    ) = CMPManager.init(context, siteId, privacyId, categoriesFilename, pagesFilename, cmpInterface)

    /**
     * Start [PrivacyActivity]; it answers [Activity.RESULT_OK] to [requestCode] once the user validates.
     * @param cancellable true if the user may leave the screen without validating
     */
    fun showPrivacy(activity: Activity, cancellable: Boolean, requestCode: Int) {
        // The answer arrives in the activity's onActivityResult under requestCode. Leaving without
        // validating gives the default RESULT_CANCELED.
        activity.startActivityForResult(PrivacyActivity.newIntent(activity, cancellable), requestCode)
    }

    /**
     * @return true if the stored version of the category with this non IAB purpose is [categoryVersion]
     */
    fun checkNonIABPurposeVersion(context: Context, categoryNonIABPurposeId: Int, categoryVersion: Int): Boolean =
        CMPManager.checkNonIABPurposeVersion(context, categoryNonIABPurposeId, categoryVersion)

    /**
     * @return the stored consent for this non IAB purpose, null if none was given yet
     */
    fun getConsentForPurpose(context: Context, categoryNonIABPurposeId: Int): Boolean? =
        CMPManager.getConsentForPurposes(context, categoryNonIABPurposeId)

    /**
     * @return the IAB consent string the consent SDK stored under the IAB key, null if none
     */
    fun getIABConsentString(context: Context): String? =
        PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ConsentString", null)
}
