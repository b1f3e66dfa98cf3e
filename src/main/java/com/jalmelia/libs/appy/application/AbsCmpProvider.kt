/*
 * Keeps third-party libraries in step with the user's consent as recorded by a CMP SDK and the
 * app's stored "consent outdated" flag. checkConsentValidityAndUpdatesLibs reads the stored flag
 * and the purpose versions, turns essentials on or off, keeps non-essentials off and decides
 * mustShowPrivacyScreen. prepareAsync stores two lambdas and starts SDK init. onInitFinished moves
 * the answer to the main thread, and handlePrepareSuccess or handlePrepareError applies the
 * accepted purposes and invokes one stored lambda. Once isCmpPrepared is set, the privacy screen
 * can be shown, and a RESULT_OK from it marks consent current and reapplies every library.
 */
package com.jalmelia.libs.appy.application

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.UiThread

import com.torlalia.io.libs.cmp.CMP
import com.torlalia.io.libs.cmp.interfaces.CMPInterface
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.utils.Loggable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Subclasses only supply the site id. Every library switch goes through application.libsProvider,
 * and ad consent goes through application.smartAdProvider.
 */
abstract class AbsCmpProvider(protected val application: AbsApplication) : CMPInterface, Loggable {
    companion object {
        protected const val cmpCategoriesFile = "cmp/categories.json"
        protected const val cmpPagesFile = "cmp/pages.json"
        /**
         * privacyId and the site id are passed to init. The purpose ids below are the keys used
         * for the version checks and the consent queries.
         */
        protected const val privacyId = 1
        protected const val essentialsPurposeId = 101
        protected const val statisticsPurposeId = 102
        protected const val personalAdsPurposeId = 103

        /**
         * notifyPrivacyActivityResult does not check the request code, so callers must filter
         * their activity results with this value before forwarding them.
         */
        const val REQUEST_CODE_PRIVACY = 565

        /**
         * Versions of the non IAB purposes, checked against the CMP SDK
         */
        protected const val essentialsVersion = 1
        protected const val statisticsVersion = 1
        protected const val personalAdsVersion = 1
    }

    /**
     * Created on first use by getCmpSdkInstance, then reused for the life of this provider.
     */
    private var cmpSdk: CMP? = null

    abstract fun getBrandCmpSiteId(context: Context): Int

    /**
     * Resolved on each access rather than cached, so it follows whatever the application currently
     * exposes.
     */
    private val libsProvider: AbsLibsProvider get() = application.libsProvider

    /**
     * True if a privacy screen should be displayed
     */
    var mustShowPrivacyScreen = false

    /**
     * Current enabled state of each category of libs
     */
    var areEssentialsEnabled = false
    var areStatisticsEnabled = false
    var arePersonalizedAdsEnabled = false



    // Cmp SDK preparation
    var isCmpPrepared = false
    /**
     * Set by prepareAsync before init and cleared by the first answer. A second answer or error
     * then finds it false and is ignored.
     */
    var isWaitingForCmpPrepare = false
    /**
     * Held only while a prepare is pending; both are cleared after either one runs.
     */
    private var prepareSuccessLambda: (() -> Unit)? = null
    private var prepareFailureLambda: (() -> Unit)? = null

    /**
     * Temporary mocking of 'on consent outdated' callback (after 30s)
     */
    var tempMockConsentOutdated = false


    // Callback from CMP SDK: mark the stored consent as outdated
    override fun onConsentOutdated() {
        // Only persists the flag. The libraries keep their current state until the next call to
        // checkConsentValidityAndUpdatesLibs.
        PreferencesHelper.setConsentOutdated(application, true)
    }

    // Callback from CMP SDK, handled on the main thread
    override fun onInitFinished(succeed: Boolean) {
        // The SDK may call back on any thread, so flags and lambdas are handled on the main
        // thread, as prepareAsync promises.
        CoroutineScope(Dispatchers.Main).launch {
            if (isWaitingForCmpPrepare) {
                isWaitingForCmpPrepare = false

                if (succeed) {
                    handlePrepareSuccess()
                } else {
                    handlePrepareError()
                }
            } else {
                Log.w(logTag(), "We already got an answer for init call !")
            }
        }
    }

    /**
     * Compare stored CMP purpose versions with current values and update libs accordingly
     */
    fun checkConsentValidityAndUpdatesLibs(context: Context) {
        // if no consent stored -> disable libs and force privacy screen
        if (isConsentMissing(context)) {
            // A null stored flag means consent was never recorded.
            disableAllLibs(context)
            mustShowPrivacyScreen = true
            return
        }

        // if consent is outdated -> disable libs and force privacy screen
        if (isConsentOutdated(context)) {
            // Because a null flag already returned above, this branch is reached only when the
            // flag is stored as true.
            disableAllLibs(context)
            mustShowPrivacyScreen = true
            return
        }

        // Version checks call into the SDK and may throw. A failure in the essentials check lands
        // in the outer catch with everything off.
        try {
            // check essential first
            if (isEssentialsCmpPurposeValid(context)) {
                enableEssentialsLibsFromContext(context)

                // then all other
                try {
                    // Both checks run before the test, so a throw from either one reaches the
                    // inner catch with essentials already on.
                    val statisticsValid = isStatisticsCmpPurposeValid(context)
                    val personalAdsValid = isPersonalAdsCmpPurposeValid(context)

                    if (!statisticsValid || !personalAdsValid) {
                        // Example: statistics at version 1 is valid but the personal ads version
                        // differs, so essentials run and the screen is forced.
                        mustShowPrivacyScreen = true
                    }

                    // non essentials stay disabled until preparation succeeds
                    disableNonEssentials(context)
                } catch (ex: Throwable) {
                    Log.e(logTag(), "CMP library call failed !", ex)
                    disableNonEssentials(context)
                    // A failing SDK call here forces the screen on, like the outer catch;
                    // essentials stay enabled in this branch.
                    mustShowPrivacyScreen = true
                }
            } else {
                // essentials outdated -> force privacy screen
                disableAllLibs(context)
                mustShowPrivacyScreen = true
            }
        } catch (ex: Throwable) {
            // Any SDK failure outside the inner try is treated like missing consent.
            Log.e(logTag(), "CMP library call failed !", ex)
            disableAllLibs(context)
            mustShowPrivacyScreen = true
        }
    }

    private fun isConsentMissing(context: Context): Boolean {
        // PreferencesHelper returns a nullable flag here; null is the "never stored" state.
        return (PreferencesHelper.isConsentOutdated(context) == null)
    }

    private fun isConsentOutdated(context: Context): Boolean {
        // A missing flag also counts as outdated.
        return (PreferencesHelper.isConsentOutdated(context) ?: true)
    }

    // Prepare call, lambdas are invoked on UI Thread
    fun prepareAsync(context: Context, @UiThread onSuccessLambda : () -> Unit, @UiThread onFailureLambda : () -> Unit) {
        // The lambdas and the waiting flag are set before init, so a callback delivered during
        // init still finds them. A second call before an answer replaces the pending lambdas.
        try {
            // Prepare lambdas for later
            prepareSuccessLambda = onSuccessLambda
            prepareFailureLambda = onFailureLambda

            isWaitingForCmpPrepare = true

            getCmpSdkInstance()?.init(
                context.applicationContext,
                getBrandCmpSiteId(context),
                privacyId,
                cmpCategoriesFile,
                cmpPagesFile,
                this
            )
        } catch (ex: Throwable) {
            Log.e(logTag(), "CMP library call failed !", ex)
            // A synchronous failure invokes the failure lambda directly on the calling thread, not
            // posted to the main thread.
            handleError("Prepare call failed !")
        }
    }

    private fun handleError(message: String) {
        // Acts only while a prepare is pending, so an error after the answer never calls the
        // failure lambda again.
        if (isWaitingForCmpPrepare) {
            isWaitingForCmpPrepare = false
            handlePrepareError()
        }

    }

    private fun handlePrepareError() {
        isCmpPrepared = false

        prepareFailureLambda?.invoke()

        prepareSuccessLambda = null
        prepareFailureLambda = null
    }

    private fun handlePrepareSuccess() {
        isCmpPrepared = true

        // When the screen is pending, non-essentials stay off until the user validates it.
        if (!mustShowPrivacyScreen) {
            updateNonEssentialLibsFromConsentValues(application)
        }

        prepareSuccessLambda?.invoke()

        // Clearing both lambdas makes each prepare resolve at most once.
        prepareSuccessLambda = null
        prepareFailureLambda = null

        // Mocking -- consent becomes outdated 30 seconds after preparation (once)
        if (tempMockConsentOutdated) {
            // Runs once, 30000 ms after a successful prepare, and only sets the stored flag
            // through onConsentOutdated.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    onConsentOutdated()
                }
            }, 30 * 1000L)
        }
    }


    // PRIVACY ----------------

    @Throws(Exception::class)
    fun startPrivacyActivityForResult(activity: Activity, cancellable: Boolean = false) {
        // Precondition: prepareAsync must have succeeded first, otherwise this throws before
        // touching the SDK.
        if (!isCmpPrepared) throw Exception("CMP library not prepared")

        try {
            getCmpSdkInstance()?.showPrivacy(activity, cancellable, REQUEST_CODE_PRIVACY)
        } catch (ex: Throwable) {
            // Only affects a still-pending prepare; the original exception is rethrown to the
            // caller.
            handleError("Privacy call failed !")
            throw ex
        }
    }

    fun notifyPrivacyActivityResult(activity: Activity, resultCode: Int) {
        // Any other result code leaves the flags and libraries untouched, so the screen stays
        // required.
        if (resultCode == Activity.RESULT_OK) {
            handlePrivacyValidation(activity)
        }
    }

    // We confirmed privacy settings
    private fun handlePrivacyValidation(activity: Activity) {
        // Storing false makes the next checkConsentValidityAndUpdatesLibs pass the outdated test.
        mustShowPrivacyScreen = false
        PreferencesHelper.setConsentOutdated(activity, false)

        // Enable all essential libs
        enableEssentialsLibsFromActivity(activity)
        // Applies the purpose choices the user just made, read back from the SDK.
        updateNonEssentialLibsFromConsentValues(activity)
    }

    private fun disableAllLibs(context: Context) {
        disableEssentialsLibs(context)
        disableNonEssentials(context)
    }

    /**
     * Unlike the activity variant, this does not call optInBatch or setMediametrie.
     */
    private fun enableEssentialsLibsFromContext(appContext: Context) {
        areEssentialsEnabled = true

        // Turn ON essential libs
        libsProvider.setBrightcove(true)
        libsProvider.setCrashlytics(true)
        libsProvider.setFirebase(true, appContext)
        libsProvider.setXiti(true)
    }

    private fun enableEssentialsLibsFromActivity(activity: Activity) {
        areEssentialsEnabled = true

        // Turn ON essential libs
        libsProvider.optInBatch(activity)
        libsProvider.setBrightcove(true)
        libsProvider.setCrashlytics(true)
        libsProvider.setFirebase(true, activity)
        libsProvider.setXiti(true)

        libsProvider.setMediametrie(true)
    }

    /**
     * Also turns off what only the activity variant turns on, so a full disable covers both enable
     * paths.
     */
    private fun disableEssentialsLibs(context: Context) {
        areEssentialsEnabled = false

        // Turn OFF essential libs
        libsProvider.optOutBatch(context)
        libsProvider.setBrightcove(false)
        libsProvider.setCrashlytics(false)
        libsProvider.setFirebase(false, context)
        libsProvider.setXiti(false)

        libsProvider.setMediametrie(false)
    }

    private fun disableNonEssentials(context: Context) {
        // Passing true means "disabled by the app": statistics only leave online mode, and the ad
        // provider is not notified.
        disableStatisticsLibs(context, true)
        disablePersonalizedAdsLibs(context, true)
    }

    private fun disableStatisticsLibs(context: Context, useAdjustOfflineMode: Boolean) {
        areStatisticsEnabled = false

        // The app-driven path uses online mode, while a user refusal disables the library fully.
        if (useAdjustOfflineMode) {
            libsProvider.setAdjustOnlineMode(false, context)
        } else {
            libsProvider.setAdjust(false, context)
        }

        libsProvider.setOneNext(false)
    }

    private fun enableStatisticsLibs(context: Context) {
        areStatisticsEnabled = true

        libsProvider.setAdjustOnlineMode(true, context)
        libsProvider.setOneNext(true)
    }

    private fun disablePersonalizedAdsLibs(context: Context, isDisabledByApp: Boolean) {
        arePersonalizedAdsEnabled = false

        // The ad provider is told only when the user refused, together with the IAB string; an
        // app-driven disable leaves its consent as it was.
        if (!isDisabledByApp) {
            try {
                val iabConsentString = getIabConsentString(context)
                application.smartAdProvider.updatePersonalizedAdConsent(
                    false,
                    iabConsentString
                )
            } catch (ex: Throwable) {
                Log.e(logTag(), "Failed to update Personalized Ads consent", ex)
            }
        }
    }

    private fun enablePersonalizedAdsLibs(context: Context) {
        arePersonalizedAdsEnabled = true

        try {
            // A failure here is logged and the flag stays true even if the ad provider was not
            // updated.
            val iabConsentString = getIabConsentString(context)
            application.smartAdProvider.updatePersonalizedAdConsent(
                true,
                iabConsentString
            )
        } catch (ex: Throwable) {
            Log.e(logTag(), "Failed to update Personalized Ads consent", ex)
        }
    }

    private fun updateNonEssentialLibsFromConsentValues(context: Context) {

        // The consent queries return false on error, so an SDK failure leaves the purpose
        // disabled.
        if (isStatisticsCmpPurposeAccepted(context)) {
            enableStatisticsLibs(context)
        } else {
            disableStatisticsLibs(context, false)
        }

        if (isPersonalAdsCmpPurposeAccepted(context)) {
            enablePersonalizedAdsLibs(context)
        } else {
            disablePersonalizedAdsLibs(context, false)
        }
    }


    private fun isEssentialsCmpPurposeValid(context: Context): Boolean {
        return checkNonIabPurposeVersion(context, essentialsPurposeId, essentialsVersion)
    }

    private fun isStatisticsCmpPurposeValid(context: Context): Boolean {
        return checkNonIabPurposeVersion(context, statisticsPurposeId, statisticsVersion)
    }

    private fun isPersonalAdsCmpPurposeValid(context: Context): Boolean {
        return checkNonIabPurposeVersion(context, personalAdsPurposeId, personalAdsVersion)
    }


    private fun checkNonIabPurposeVersion(context: Context, purposeId: Int, purposeVersionId: Int): Boolean {
        // A null instance counts as invalid. Exceptions are not caught here but in
        // checkConsentValidityAndUpdatesLibs.
        return getCmpSdkInstance()?.checkNonIABPurposeVersion(
            context,
            purposeId,
            purposeVersionId
        ) ?: false
    }

    private fun isStatisticsCmpPurposeAccepted(context: Context): Boolean {
        try {
            // A null answer from the SDK counts as refused.
            return (getCmpSdkInstance()?.getConsentForPurpose(context, statisticsPurposeId) ?: false)
        } catch (ex: Throwable) {
            Log.e(logTag(), "CMP library call failed !", ex)
            return false
        }
    }

    private fun isPersonalAdsCmpPurposeAccepted(context: Context): Boolean {
        try {
            return (getCmpSdkInstance()?.getConsentForPurpose(context, personalAdsPurposeId) ?: false)
        } catch (ex: Throwable) {
            Log.e(logTag(), "CMP library call failed !", ex)
            return false
        }
    }

    /**
     * Get IAB consent string (nullable)
     */
    private fun getIabConsentString(context: Context): String? {
        // May throw; both callers wrap it and log.
        return getCmpSdkInstance()?.getIABConsentString(context)
    }


    // --------------------------------------

    // Instantiate sdk once we need It
    private fun getCmpSdkInstance(): CMP? {
        if (cmpSdk == null) {
            cmpSdk = CMP()
        }

        return cmpSdk
    }
}
