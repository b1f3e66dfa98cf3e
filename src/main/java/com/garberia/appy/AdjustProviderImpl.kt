/*
 * Starts the Adjust SDK from string resources and reports app events to it by token. prepare must
 * run first: it picks sandbox or production from the config provider, builds the config, starts
 * the SDK, attaches the lifecycle and audio listeners and finally sets isPrepared. trackEvent does
 * nothing until that flag is set, or while the libs provider reports Adjust disabled, and maps
 * each EventType to a token resource before sending it.
 */
package com.garberia.appy

import android.content.Context
import android.util.Log
import androidx.annotation.MainThread
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.jalmelia.libs.appy.analytics.adjust.AdjustAudioEventListener
import com.jalmelia.libs.appy.analytics.adjust.AdjustLifeCycleEventsListener
import com.jalmelia.libs.appy.application.AbsAdjustProvider
import com.jalmelia.libs.appy.application.AbsApplication
import com.garberia.R

class AdjustProviderImpl(application:AbsApplication) : AbsAdjustProvider(application) {

    @MainThread
    override fun prepare(context:Context) {
        if(application.libsProvider.isAdjustEnabled) {
            // Repeat calls after a successful run are only logged; a run that threw leaves
            // isPrepared false, so a later call retries.
            if (!isPrepared) {
                try {
                    val appToken: String = context.getString(com.garberia.R.string.adjust_app_token)
                    val environment: String
                    val logLevel: LogLevel
                    // Sandbox pairs with verbose logging, production with logging suppressed.
                    if (application.configProvider.isAdjustSandboxEnabled(context)) {
                        environment = AdjustConfig.ENVIRONMENT_SANDBOX
                        logLevel = LogLevel.VERBOSE
                    } else {
                        environment = AdjustConfig.ENVIRONMENT_PRODUCTION
                        logLevel = LogLevel.SUPRESS
                    }
                    // The trailing true allows the SUPRESS level chosen above to take effect.
                    val config = AdjustConfig(context, appToken, environment, true)

                    // Secrets configuration
                    val secretId: String = context.getString(com.garberia.R.string.adjust_secret_id)
                    // An empty secret id skips setAppSecret; otherwise all five strings must parse
                    // as Long, or a NumberFormatException ends the attempt in the catch below.
                    if (secretId.isNotEmpty()) {
                        val secretIdLong: Long = secretId.toLong()
                        val infosLong1: Long = context.getString(com.garberia.R.string.adjust_infos1).toLong()
                        val infosLong2: Long = context.getString(com.garberia.R.string.adjust_infos2).toLong()
                        val infosLong3: Long = context.getString(com.garberia.R.string.adjust_infos3).toLong()
                        val infosLong4: Long = context.getString(com.garberia.R.string.adjust_infos4).toLong()
                        config.setAppSecret(secretIdLong, infosLong1, infosLong2, infosLong3, infosLong4)
                    }

                    config.setLogLevel(logLevel)

                    Adjust.onCreate(config)

                    // The null checks keep each listener created, and the lifecycle callback
                    // registered, at most once for this provider.
                    if (adjustLifeCycleEventsListener == null) {
                        adjustLifeCycleEventsListener = AdjustLifeCycleEventsListener()
                        adjustLifeCycleEventsListener?.let { application.registerActivityLifecycleCallbacks(it) }
                    }
                    if (adjustAudioEventListener == null)
                        adjustAudioEventListener = AdjustAudioEventListener(this)
                    // Set last, so only a run that got past every step above blocks later calls
                    // and enables trackEvent.
                    isPrepared = true;
                } catch (ex:Exception) {
                    Log.e(logTag(),"Adjust call failed !",ex)
                }
            } else {
                Log.w(logTag(), "prepare() has been already called, ignoring...")
            }
        } else {
            // Adjust library is not enabled, ignoring this "empty" prepare call
            Log.w(logTag(), "prepare() called but Adjust library is disabled, ignoring...");

        }
    }

    override fun trackEvent(eventType: EventType) {
        if(application.libsProvider.isAdjustEnabled && isPrepared) {
            val appContext:Context = application.applicationContext
            // The when has no else branch, so a new EventType constant will not compile until it
            // gets a token resource here.
            var eventToken:String  = when(eventType) {
                EventType.ARTICLE  -> appContext.getString(com.garberia.R.string.adjust_token_article)
                EventType.VIDEO_PAGE -> appContext.getString(com.garberia.R.string.adjust_token_videopage)
                EventType.VIDEO_VOD -> appContext.getString(com.garberia.R.string.adjust_token_video_vod)
                EventType.VIDEO_LIVE -> appContext.getString(com.garberia.R.string.adjust_token_video_live)
                EventType.AUDIO_VOD -> appContext.getString(com.garberia.R.string.adjust_token_audio_vod)
                EventType.AUDIO_LIVE -> appContext.getString(com.garberia.R.string.adjust_token_audio_live)
                AbsAdjustProvider.EventType.VERTICAL_LIVE_ON_BOARDING_DISCOVER -> appContext.getString(R.string.adjust_token_vertical_live_discover)
                AbsAdjustProvider.EventType.VERTICAL_LIVE_ON_BOARDING_CLOSE -> appContext.getString(R.string.adjust_token_vertical_live_close)
            }
            // Only the SDK call is guarded; a failure is logged and the event is dropped.
            try {
                Adjust.trackEvent(AdjustEvent(eventToken))
            } catch (ex:Exception) {
                Log.e(logTag(),"Adjust call failed !",ex)
            }
        }
    }
}
