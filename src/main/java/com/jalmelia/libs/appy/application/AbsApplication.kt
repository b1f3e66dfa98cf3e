/*
 * Base Application that prepares the app's shared libraries in three stages. onCreate stores the
 * singleton, clears the prepared flag, checks consent, then sets up Batch push and Adjust and
 * tracks the session. Later, prepareApp runs on a worker thread with an activity context
 * (Crashlytics, legacy file cleanup, device id, push opt-in, mini player, Firebase). After that,
 * prepareConfDependentModules sets up the modules driven by config and only then sets
 * isAppPrepared. killApp broadcasts a local shutdown action and, when asked, clears that flag and
 * relaunches through the splash screen.
 */
package com.jalmelia.libs.appy.application

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDex

import com.jalmelia.libs.appy.activity.SplashScreenActivity
import com.jalmelia.libs.appy.activity.common.AbsAudioPlayerActivityCommon
import com.jalmelia.libs.appy.analytics.batch.BatchHelper
import com.jalmelia.libs.appy.analytics.firebase.FirebaseAnalyticsHelper
import com.jalmelia.libs.appy.helper.DeviceIdHelper
import com.jalmelia.libs.appy.helper.FileHelper
import com.jalmelia.libs.appy.helper.PreferencesHelper
import com.jalmelia.libs.appy.helper.PushInAppHelper
import com.jalmelia.libs.appy.helper.PushOptinHelper
import com.jalmelia.libs.appy.helper.UrlHelper
import com.jalmelia.libs.appy.helper.VideoHelper
import com.jalmelia.libs.appy.utils.Loggable
import com.jalmelia.libs.itineris.repo.NonApiObjectsInjector
import com.jalmelia.libs.itineris.repo.RemoteDataSource
import com.jalmelia.libs.pushy.helper.PushHelper
import com.jalmelia.libs.wavy.AudioHelper
import com.jalmelia.libs.wavy.controller.MiniPlayerHelper

import java.io.File

/**
 * Subclasses provide the abstract providers; cmpProvider, configProvider and adjustProvider must
 * already work inside onCreate, which reads them before super.onCreate runs.
 */
abstract class AbsApplication : Application(), Loggable {

    abstract val cmpProvider: AbsCmpProvider

    abstract val configProvider: AbsConfigProvider

    abstract val smartAdProvider: AbsSmartAdProvider
    /**
     * Built once, on first read (the subclass's providers exist by then), and kept, so the state
     * that prepare sets is there for every later call; the same holds for oneNextProvider and
     * crashlyticsProvider.
     */
    val outbrainProvider: OutbrainProvider by lazy { OutbrainProvider(libsProvider, configProvider) }
    val oneNextProvider: OneNextProvider by lazy { OneNextProvider(libsProvider) }

    val crashlyticsProvider: CrashlyticsProvider by lazy { CrashlyticsProvider(libsProvider) }

    abstract val libsProvider: AbsLibsProvider

    abstract val adjustProvider: AbsAdjustProvider

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so the secondary dex files are loadable before onCreate
        // touches any library class.
        MultiDex.install(this)
    }

    override fun onCreate() {
        // Assigned first because every companion helper called below reads appInstance, and
        // reading a lateinit before assignment throws.
        appInstance = this

        resetPreparedState()

        updateStrictModeWhenDebugging()

        // Consent is checked before push and Adjust are prepared on the next line.
        cmpProvider.checkConsentValidityAndUpdatesLibs(this)

        prepareMandatoryOnAppCreationLibs(this)

        BatchHelper.trackSessionCount(this)
        BatchHelper.setAudioAutoTagging()

        // Called only after all of the setup above has run.
        super.onCreate()
    }

    private fun updateStrictModeWhenDebugging() {
    }

    companion object {
        private const val ENABLE_STRICT_MODE = true

        /**
         * Only onCreate assigns it, through the private setter.
         */
        lateinit var appInstance: AbsApplication
            private set
        /**
         * The property already compiles to a JVM getter named getAppInstance, so this function is
         * renamed to avoid the clashing signature.
         */
        @JvmName("getAppInstanceCompat")
        fun getAppInstance() = appInstance

        /**
         * True only between a finished prepareConfDependentModules and the next reset by onCreate,
         * killApp with restart, or resetPreparedState; being a public var, anything may also write
         * it.
         */
        var isAppPrepared: Boolean = false

        const val KILL_APP_ACTION = "killAppAction"
        private val logTag = AbsApplication::class.java.simpleName

        /**
         * onCreate passes the Application itself here, and it depends on appInstance being set.
         */
        fun prepareMandatoryOnAppCreationLibs(context: Context) {
            // == Batch push
            PushHelper.prepare(
                context,
                appInstance.configProvider.getBatchApiKey(),
                appInstance.configProvider.getBatchNotificationIcon(),
                appInstance.configProvider.getBatchNotificationColor(),
                appInstance.configProvider.getNotificationCustomSoundIfAny(context)
            )

            appInstance.adjustProvider.prepare(context)
        }

        /**
         * Marked for a worker thread; exceptions from any step propagate to the caller, except
         * those from legacy file removal, which are caught there.
         */
        @WorkerThread
        @Throws(Exception::class)
        fun prepareApp(activityContext: Context) {
            val config = appInstance.configProvider

            // == Crashlytics
            appInstance.crashlyticsProvider.prepare(activityContext)

            removeLegacyFilesIfAny(activityContext)

            if (config.isApiEnvSwitchEnabled(activityContext)) {
                // Clears the flag killApp sets before a restart; when the API environment switch
                // is disabled it is left untouched.
                if (PreferencesHelper.isRestarting(activityContext)) {
                    // Flag all set to false so next kill app will work again
                    PreferencesHelper.setIsRestarting(activityContext, false)
                }
            }

            // == Device ID
            DeviceIdHelper.prepare(activityContext)

            // Push alerting dialog init
            PushOptinHelper.prepare(activityContext)

            // Mini player
            val miniPlayerBackgroundColor = ContextCompat.getColor(activityContext, config.getMiniPlayerBackgroundColor())
            val miniPlayerTextTitleColor = ContextCompat.getColor(activityContext, config.getMiniPlayerTitleColor())
            val miniPlayerTextContentColor = ContextCompat.getColor(activityContext, config.getMiniPlayerContentColor())
            val backgroundDrawable = config.getPlayerButtonsButtonsBackground()
            val imagePlaceHolderDrawable = config.getPlayerImagePlaceHolder()
            val miniPlayerLiveTitleStyle = config.getMiniPlayerLiveTitleStyle()
            val miniPlayerLiveProgramTitleStyle = config.getMiniPlayerLiveProgramTitleStyle()
            val miniPlayerPodcastProgramStyle = config.getMiniPlayerPodcastProgramStyle()
            // Config returns a string resource id, resolved here against the activity context.
            val miniPlayerLiveTitle = activityContext.getString(config.getMiniPlayerLiveTitle())

            MiniPlayerHelper.prepare(
                activityContext,
                miniPlayerBackgroundColor,
                miniPlayerTextTitleColor,
                miniPlayerTextContentColor,
                backgroundDrawable,
                imagePlaceHolderDrawable,
                miniPlayerLiveTitleStyle,
                miniPlayerLiveProgramTitleStyle,
                miniPlayerPodcastProgramStyle,
                miniPlayerLiveTitle
            )

            FirebaseAnalyticsHelper.prepare(activityContext, appInstance.libsProvider)
        }

        /**
         * Steps run in a fixed order, and any exception stops the sequence before isAppPrepared is
         * set.
         */
        fun prepareConfDependentModules(context: Context) {
            val config = appInstance.configProvider

            // == Outbrain
            appInstance.outbrainProvider.prepare(context)

            // == Research libs
            RemoteDataSource.prepare(context, appInstance.configProvider.getApiUrl(context), appInstance.configProvider.apiToken, appInstance.configProvider.directStudioUrl, true)
            NonApiObjectsInjector.prepare(
                appInstance.configProvider.sasData,
                appInstance.configProvider.outbrainData,
                appInstance.configProvider.getLiveVideoInjectionUrlIfAny(context),
                appInstance.configProvider.brandWebUrl
            )

            // == One next
            appInstance.oneNextProvider.prepare(context, config.getOneNextSerial(context))

            // ==  Smart AD
            appInstance.smartAdProvider.prepare(context)

            // Audio player
            val podcastNotificationClickIntent = getPodcastNotificationClickIntent(context)
            val liveNotificationClickIntent = getLiveNotificationClickIntent(context)
            val audioPlayerNotificationBackgroundColor = ContextCompat.getColor(context, config.getNotificationBackgroundColor())
            val audioPlayerNotificationTextTitleColor = ContextCompat.getColor(context, config.getNotificationTitleColor())
            val audioPlayerNotificationTextContentColor = ContextCompat.getColor(context, config.getNotificationContentColor())
            val backgroundDrawable = config.getNotificationPlayPauseBackground()
            val liveTitle = context.getString(config.getNotificationLiveTitle())
            AudioHelper.prepare(
                podcastNotificationClickIntent,
                liveNotificationClickIntent,
                audioPlayerNotificationBackgroundColor,
                audioPlayerNotificationTextTitleColor,
                audioPlayerNotificationTextContentColor,
                backgroundDrawable,
                liveTitle
            )

            // Video player
            VideoHelper.prepare(context, config)

            // In-app push
            PushInAppHelper.prepare(context, config)

            // Url helper
            UrlHelper.prepare(
                config.getCustomTabsToolbarColor(),
                "(newsbrand|techbrand).example", // TODO: move to config
                appInstance.configProvider.getStoreApplicationUrl(appInstance.configProvider.appPackageStr)
            )

            // Reached only when every preparation call above returned normally.
            isAppPrepared = true
        }

        /**
         * LocalBroadcastManager delivers KILL_APP_ACTION only to receivers registered in this
         * process.
         */
        fun killApp(context: Context, restartApp: Boolean) {
            var intent = Intent()
            intent.action = KILL_APP_ACTION
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

            if (restartApp) {
                // The flag is cleared so the splash flow runs the preparation again; isRestarting
                // is stored for prepareApp to clear later.
                resetPreparedState()
                PreferencesHelper.setIsRestarting(context, true)
                SplashScreenActivity.start(context)
            }
        }

        fun resetPreparedState() {
            isAppPrepared = false
        }

        /**
         * Returns null when the podcast redirection setting is off, and AudioHelper receives that
         * null.
         */
        private fun getPodcastNotificationClickIntent(context: Context): PendingIntent? {
            var notificationClickIntent: PendingIntent? = null

            if (appInstance.configProvider.isPodcastNotifMiniPlayerRedirectionEnabled(context)) {
                // Request code 1 here and 2 in the live variant keep the two PendingIntents
                // distinct, because equal intents with the same request code would resolve to the
                // same PendingIntent and FLAG_UPDATE_CURRENT would overwrite its extras.
                notificationClickIntent = AbsAudioPlayerActivityCommon
                        .getStartIntent(context, false)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .let { PendingIntent.getActivity(context.applicationContext, 1, it, PendingIntent.FLAG_UPDATE_CURRENT) }
            }

            return notificationClickIntent
        }

        private fun getLiveNotificationClickIntent(context: Context): PendingIntent? {
            var notificationClickIntent: PendingIntent? = null

            if (appInstance.configProvider.isLiveNotifMiniPlayerRedirectionEnabled(context)) {
                notificationClickIntent = AbsAudioPlayerActivityCommon
                        .getStartIntent(context, false)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .let { PendingIntent.getActivity(context.applicationContext, 2, it, PendingIntent.FLAG_UPDATE_CURRENT) }
            }

            return notificationClickIntent
        }

        /**
         * Deletes the four files once per install. The preference is set only after all four
         * deleteFile calls return, so if one of them throws, the error is logged and the cleanup
         * is tried again on the next prepareApp.
         */
        private fun removeLegacyFilesIfAny(context: Context) {
            try {
                if (!PreferencesHelper.areLegacyPersistenceFilesDeleted(context)) {
                    FileHelper.deleteFile(context.cacheDir.absolutePath + File.separator + "cache.db")
                    FileHelper.deleteFile(context.filesDir.absolutePath + File.separator + "user.db")
                    FileHelper.deleteFile(context.cacheDir.absolutePath + File.separator + "cache.db-journal")
                    FileHelper.deleteFile(context.filesDir.absolutePath + File.separator + "user.db-journal")

                    PreferencesHelper.setLegacyPersistenceFilesDeleted(context, true)
                }
            } catch (e: Exception) {
                Log.e(logTag, "Failed to remove legacy files !", e)
            }
        }
    }
}
