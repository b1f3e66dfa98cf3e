/*
 * Wraps the Open Measurement (OMID) SDK so that ad views can be measured. The SDK is activated
 * asynchronously on the main thread, and an HTML snippet can get the OM script tag injected into
 * its head. startSession creates one AdViewSessionImpl per view on the main thread and keeps it in
 * adViewSessionMap until stopSession removes it. Session creation needs the library activated and,
 * for native views, the OM script text, which is downloaded once and cached in a static field.
 * Each session then forwards impression, obstruction and video playback events to the SDK, mostly
 * by posting them to the main looper.
 */
package com.smartadserver.android.library.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.smartadserver.Omid;
import com.iab.omid.library.smartadserver.adsession.AdEvents;
import com.iab.omid.library.smartadserver.adsession.AdSession;
import com.iab.omid.library.smartadserver.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver.adsession.Owner;
import com.iab.omid.library.smartadserver.adsession.Partner;
import com.iab.omid.library.smartadserver.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver.adsession.video.PlayerState;
import com.iab.omid.library.smartadserver.adsession.video.Position;
import com.iab.omid.library.smartadserver.adsession.video.VastProperties;
import com.iab.omid.library.smartadserver.adsession.video.VideoEvents;
import com.smartadserver.android.coresdk.util.SCSFileUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.components.remotelogger.node.SASLogOpenMeasurementNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class to handle Open measurement SDK calls.
 */
public class SASOpenMeasurementManagerImpl extends SASOpenMeasurementManager {

    private static final String TAG = SASOpenMeasurementManagerImpl.class.getSimpleName();

    /**
     * The URL to open measurement script library
     */
    public static final String OM_LIBRARY_SCRIPT_URL = "https://ns.sascdn.com/js/omsdk/1.2.15/omsdk-v1.js";

    /**
     * Script used by OMSDK
     */
    private static String OMLibraryScriptContent;

    /**
     * Name of the Partner for Open Measurement SDK
     */
    private static final String OM_PARTNER_NAME = "Smartadserver";

    /**
     * Partner used by Open Measurement SDK for impression tracking
     */
    private Partner partner = null;

    /**
     * Boolean indicating if the activation done
     */
    private boolean activated = false;

    /**
     * To be used to send logs to remote logging server
     */
    private SASRemoteLoggerManager remoteLoggerManager = new SASRemoteLoggerManager(false);

    /**
     * Map allowing to retrieve the correct AdSession according to their ad view.
     */
    HashMap<View, AdViewSessionImpl> adViewSessionMap = new HashMap<>();


    /**
     * Only posts the activation and returns at once, so activated stays false until the main
     * looper runs the task, and any startSession call made before then returns null.
     */
    @Override
    public void initialize(final Context context) {
        /* SDK activated on the UI thread */
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Activates against the bundled library's own version; the partner is created
                    // only when activation succeeds, from the partner name constant and the ad
                    // library version.
                    activated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
                    if (activated) {
                        partner = Partner.createPartner(OM_PARTNER_NAME, SASLibraryInfo.getSharedInstance().getVersion());
                    }
                } catch (IllegalArgumentException e) {
                    // A rejected activation is only logged; activated stays false, so every later
                    // startSession returns null.
                    SCSLog.getSharedInstance().logDebug(TAG, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Adds a script tag that loads the OM library just before the closing head tag, for example
     * "<head></head>" becomes "<head><script src=...></script></head>".
     */
    @Override
    public String injectJavascriptTag(String html) {
        // Skipped when the markup already references the script URL, so the library is not loaded
        // twice.
        if (!html.contains(OM_LIBRARY_SCRIPT_URL)) {
            // String.replace rewrites every "</head>" occurrence; markup without one comes back
            // unchanged.
            html = html.replace("</head>", "<script src=\"" + OM_LIBRARY_SCRIPT_URL + "\"></script>" + "</head>");
        }
        return html;
    }

    /**
     * Retrieve the script used by open measurement
     *
     * @return the string of the script
     */
    private synchronized String getOMLibraryScriptContent() {
        // Downloads lazily and retries on each call while the cache is still null. On the main
        // thread the download runs on a new thread and this call returns the current cache without
        // waiting, so the result can be null; on any other thread the download runs inline and its
        // result is returned.
        if (OMLibraryScriptContent == null) { // content has not yet been retrieved
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL omURL = new URL(OM_LIBRARY_SCRIPT_URL);
                        // Locks the same monitor as this synchronized method, so a download
                        // started from the main thread cannot store its result until the calling
                        // method has returned and released the lock.
                        synchronized (SASOpenMeasurementManagerImpl.this) {
                            OMLibraryScriptContent = SCSFileUtil.getFileContentsFromURL(omURL);
                        }
                    } catch (MalformedURLException e) {
                    }
                }
            };
            /* retrieve the script content outside the UI thread (as network operation) */
            if (isMainThread()) {
                new Thread(runnable).start();
            } else {
                runnable.run();
            }
        }
        return OMLibraryScriptContent;
    }

    /**
     * Looks the session up by the view it was started with; null when none was started or after
     * stopSession removed it.
     */
    @Override
    public AdViewSession getSession(View adView) {
        return adViewSessionMap.get(adView);
    }

    /**
     * Returns the session for the view, creating it when needed. Returns null when the SDK is not
     * activated or when creation failed, since the map is then left without an entry for the view.
     */
    @Override
    public AdViewSession startSession(final View adView, final List<HashMap<String, String>> adVerifications) {
        if (!activated) { // SDK not activated: force to return null
            return null;
        }

        // be sure the script content has been retrieved before
        getOMLibraryScriptContent();

        // An existing session is returned as is, and adVerifications passed now are ignored for
        // it.
        if (getSession(adView) == null) { // check if a session is already existing for this ad view
            Runnable startSessionRunnable = new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> vendorInfo = null;
                    if (adVerifications != null && adVerifications.size() > 0) {
                        // Picks one vendor at random, only for remote logging: with 3 entries and
                        // Math.random() giving 0.7, 0.7 * 3 = 2.1 truncates to index 2. The
                        // session itself still gets every verification.
                        int vendorIndex = (int) (Math.random() * adVerifications.size());
                        vendorInfo = adVerifications.get(vendorIndex);
                    }

                    try {
                        // The constructor can throw IllegalArgumentException from the SDK; the map
                        // is updated only after it succeeds.
                        AdViewSessionImpl adViewSession = new AdViewSessionImpl(partner, adView, adVerifications);
                        adViewSessionMap.put(adView, adViewSession);
                        SCSLog.getSharedInstance().logDebug(TAG, "Start session for Open Measurement SDK");

                        if (vendorInfo != null) {
                            remoteLoggerManager.logOMInfo(vendorInfo.get("vendor"), vendorInfo.get("javascriptResourceUrl"), SASLogOpenMeasurementNode.ImplementationType.NATIVE);
                        }
                    } catch (IllegalArgumentException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can start session for Open Measurement SDK : " + e.getMessage());


                        // On failure the log tells WebView sessions apart from native ones.
                        SASLogOpenMeasurementNode.ImplementationType implementationType = (adView instanceof WebView) ? SASLogOpenMeasurementNode.ImplementationType.WEBVIEW :
                                SASLogOpenMeasurementNode.ImplementationType.NATIVE;

                        if (vendorInfo != null) {
                            remoteLoggerManager.logOMAPIError(e, vendorInfo.get("vendor"), vendorInfo.get("javascriptResourceUrl"), implementationType);
                        } else {
                            // no vendor was picked, so no vendor info is sent
                            remoteLoggerManager.logOMAPIError(e, null, null, implementationType);
                        }
                    }
                    // "this" is the Runnable itself, the same object the background caller waits
                    // on below; when the Runnable ran inline on the main thread nobody is waiting
                    // and notify has no effect.
                    synchronized (this) {
                        this.notify();
                    }
                }
            };


            /* perform the session creation on the UI thread, waiting for it when called from another thread */
            if (isMainThread()) {
                // Already on the main thread, so the session is created inline before the lookup
                // below.
                startSessionRunnable.run();
            } else {

                // The monitor is held from posting until wait releases it, so the Runnable's
                // notify cannot run before the wait starts and the wakeup cannot be lost.
                synchronized (startSessionRunnable) {
                    SCSUtil.getMainLooperHandler().post(startSessionRunnable);
                    try {
                        startSessionRunnable.wait();
                    } catch (InterruptedException e) {
                        // If interrupted, the wait ends early and the lookup below may find no
                        // session yet.
                        e.printStackTrace();
                    }
                }
            }

        }
        // The result is always read back from the map, so either path returns whatever session is
        // registered for the view.
        return getSession(adView);
    }

    /**
     * Check if current thread is the main thread
     *
     * @return boolean indicating if the current thread is the main thread
     */
    private boolean isMainThread() {
        // True only when the calling thread's looper is the main looper; threads without a looper
        // get null and count as background threads.
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * Holds one OM ad session bound to one view, together with the context, configuration and
     * verification resources used to build it, and forwards playback and impression events to it.
     */
    private class AdViewSessionImpl implements AdViewSession {

        AdSessionContext adSessionContext;

        AdSessionConfiguration adSessionConfiguration;

        View adView;

        List<VerificationScriptResource> adVerificationScriptResources;

        /**
         * Set to null once the posted finish in stopSession has run.
         */
        AdSession currentAdSession;

        /**
         * Stays null for WebView sessions; only native sessions create video events.
         */
        VideoEvents currentVideoEvents;

        /**
         * Builds the verification resources, then the context and configuration for the view type,
         * and starts the session. SDK rejections propagate as IllegalArgumentException to
         * startSession.
         */
        public AdViewSessionImpl(Partner partner, View adView, List<HashMap<String, String>> adVerifications) throws IllegalArgumentException {
            this.adView = adView;
            this.adVerificationScriptResources = new ArrayList<>();
            // setup configuration info for each vendor

            if (adVerifications != null && adVerifications.size() > 0) {
                for (HashMap<String, String> vendorInfo : adVerifications) {
                    try {
                        // Get Vendor info
                        String verificationParameters = vendorInfo.get("verificationParameters");
                        String vendor = vendorInfo.get("vendor");
                        // A missing or malformed URL throws here, and that vendor is skipped by
                        // the catch below while the others are kept.
                        URL resourceUrl = new URL(vendorInfo.get("javascriptResourceUrl"));

                        VerificationScriptResource verificationScriptResource;
                        // Based on delivered params, we pick the correct func to create the VerificationScriptResource
                        if (vendor != null && vendor.length() == 0) { // No vendorKey
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(resourceUrl);
                        } else if (verificationParameters.length() > 0) {
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, resourceUrl, verificationParameters);
                        } else {

                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendor, resourceUrl);
                        }
                        adVerificationScriptResources.add(verificationScriptResource);
                    } catch (Exception e) {
                        // Any failure for one vendor is printed and the loop goes on to the next,
                        // so a bad entry never stops session creation.
                        e.printStackTrace();
                    }

                }
            }

            // create an ad event tracker
            if (adView instanceof WebView) {// creation of the ad session for a webview
                // HTML session context on the WebView with an empty reference string; the
                // verification resources built above are not passed to it.
                adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) adView, "");

                // Impressions are owned by native code; no video events owner is given, so no
                // VideoEvents object is created for this kind of session.
                adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false);

                currentAdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

            } else { // creation of the ad session for a native view
                // Native context built from the script text returned by getOMLibraryScriptContent
                // and every verification resource collected above.
                adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, getOMLibraryScriptContent(),
                        adVerificationScriptResources, "");

                // Native code owns both impression and video events, which is what lets
                // VideoEvents be created for this session below.
                adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false);

                currentAdSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

                currentVideoEvents = VideoEvents.createVideoEvents(currentAdSession);
            }

            // The view is registered before start so that the session measures it from the
            // beginning.
            currentAdSession.registerAdView(adView);
            currentAdSession.start();

        }

        /**
         * Removes the map entry at once, so getSession returns null and startSession can build a
         * new session for the view even before the posted finish has run.
         */
        @Override
        public void stopSession() {
            adViewSessionMap.remove(adView);
            if (currentAdSession != null) {
                /* This is done on the UI thread */
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because several posted tasks may run in turn, and only the
                        // first one should finish the session.
                        if (currentAdSession != null) {
                            currentAdSession.finish();
                            currentAdSession = null;
                        }
                    }
                });
            }

            try { // short pause after posting the session end
                // Blocks the calling thread for 100 ms; when it is the main thread, the posted
                // finish runs only after this method returns.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports a skippable standalone video with the given skip offset and autoplay flag; SDK
         * argument or state errors are only logged.
         */
        @Override
        public void onVideoAdLoaded(final float skipOffset, final boolean isAutoplay) {
            /* This is done on the UI thread */
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableVideo(skipOffset, isAutoplay, Position.STANDALONE);
                        currentVideoEvents.loaded(vastProperties);
                        SCSLog.getSharedInstance().logDebug(TAG, "trigger onVideoAdLoaded for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        /**
         * Creates a new AdEvents object on each call and reports the impression on the main
         * thread; SDK argument or state errors are only logged.
         */
        @Override
        public void onImpression() {
            /* All should be done on the UI thread */
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Creates an AdEvents object and report the impressionOccurred
                        AdEvents adEvents = AdEvents.createAdEvents(currentAdSession);
                        adEvents.impressionOccurred();
                        SCSLog.getSharedInstance().logDebug(TAG, "trigger impression for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.getSharedInstance().logDebug(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        /**
         * Runs on the calling thread rather than being posted, unlike the event methods; SDK
         * argument or state errors are logged.
         */
        @Override
        public void addFriendlyObstruction(View view) {
            try {
                currentAdSession.addFriendlyObstruction(view);
            } catch (IllegalArgumentException | IllegalStateException e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }

        /**
         * Same threading and error handling as addFriendlyObstruction.
         */
        @Override
        public void removeFriendlyObstruction(View view) {
            try {
                currentAdSession.removeFriendlyObstruction(view);
            } catch (IllegalArgumentException | IllegalStateException e) {
                SCSLog.getSharedInstance().logDebug(TAG, "Can not remove Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }

        /**
         * Passes duration and volume straight to the SDK on the main thread; only
         * IllegalStateException is caught.
         */
        @Override
        public void onVideoStart(final float duration, final float volume) {
            /* This is done on the UI thread */
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.start(duration, volume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Posted tasks run on the main looper in the order they were posted, so quartile events
         * reach the SDK in call order.
         */
        @Override
        public void onVideoFirstQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.firstQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Midpoint event, posted and handled like the quartile events.
         */
        @Override
        public void onVideoMidPoint() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.midpoint();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Third quartile event, posted and handled like the first quartile.
         */
        @Override
        public void onVideoThirdQuartile() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.thirdQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Completion event; a state error from the SDK is only printed.
         */
        @Override
        public void onVideoComplete() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.complete();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Pause event, queued behind any earlier posted video events.
         */
        @Override
        public void onVideoPaused() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Resume event, same posting and error handling as pause.
         */
        @Override
        public void onVideoResumed() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.resume();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Skip event, same posting and error handling as the other video events.
         */
        @Override
        public void onVideoSkipped() {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.skipped();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * The new volume is passed through unchanged on the main thread.
         */
        @Override
        public void onVolumeChange(final float volume) {
            SCSUtil.getMainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        currentVideoEvents.volumeChange(volume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoFullScreen(final boolean fullscreen) {
            // For WebView sessions currentVideoEvents is null, so nothing is posted.
            if (currentVideoEvents != null) {
                SCSUtil.getMainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // true maps to FULLSCREEN and false to NORMAL.
                            PlayerState state = fullscreen ? PlayerState.FULLSCREEN : PlayerState.NORMAL;
                            currentVideoEvents.playerStateChange(state);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
