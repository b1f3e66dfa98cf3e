// Stand-in for the FreeWheel AdManager SDK (not served): the ad manager. It is an ad service that serves no ad here: every
// request of its contexts completes successfully with no slot, so the caller's no-ad path runs.
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;

public class AdManager implements IAdManager {
    private static AdManager instance;

    private final Context context;
    private int networkId;

    private AdManager(Context context) {
        this.context = context;
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }

    private static final class Constants implements IConstants {
        static final Constants INSTANCE = new Constants();

        @Override public String ADUNIT_PREROLL() { return "preroll"; }
        @Override public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
        @Override public String EVENT_SLOT_STARTED() { return "slotStarted"; }
        @Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }
        @Override public String EVENT_AD_IMPRESSION() { return "adImpression"; }
        @Override public String EVENT_AD_IMPRESSION_END() { return "adImpressionEnd"; }
        @Override public String EVENT_AD_CLICK() { return "adClick"; }
        @Override public String INFO_KEY_SUCCESS() { return "success"; }
        @Override public String INFO_KEY_SLOT_CUSTOM_ID() { return "slotCustomId"; }
        @Override public String INFO_KEY_ADINSTANCE() { return "adInstance"; }
    }

    private static final class Event implements IEvent {
        private final String type;
        private final Map<String, Object> data;

        Event(String type, Map<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override public String getType() { return type; }
        @Override public Map<String, Object> getData() { return data; }
    }

    /** One ad request; its answer is delivered on the main thread, and never after dispose(). */
    private static final class AdContext implements IAdContext {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Map<String, List<IEventListener>> listeners = new HashMap<>();
        private final List<ISlot> slots = new ArrayList<>();
        private AdRequestConfiguration requestConfiguration;
        private Activity activity;
        private FrameLayout videoDisplayBase;
        private float adVolume = 1f;
        private IConstants.VideoState videoState;
        private IConstants.ActivityState activityState;
        private boolean disposed;

        @Override public void setActivity(Activity activity) { this.activity = activity; }
        @Override public void registerVideoDisplayBase(FrameLayout base) { this.videoDisplayBase = base; }
        // No extension ships with this stand-in: loading one does nothing.
        @Override public void loadExtension(String extensionName) { }
        @Override public IConstants getConstants() { return Constants.INSTANCE; }

        @Override
        public void addEventListener(String eventType, IEventListener listener) {
            List<IEventListener> forType = listeners.get(eventType);
            if (forType == null) {
                forType = new ArrayList<>();
                listeners.put(eventType, forType);
            }
            forType.add(listener);
        }

        @Override
        public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
            this.requestConfiguration = configuration;
            handler.post(() -> {
                final Map<String, Object> data = new HashMap<>();
                data.put(Constants.INSTANCE.INFO_KEY_SUCCESS(), "true");
                dispatch(new Event(Constants.INSTANCE.EVENT_REQUEST_COMPLETE(), data));
            });
        }

        @Override
        public List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) {
            return new ArrayList<>(slots);
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            return null;
        }

        @Override public void setAdVolume(float volume) { this.adVolume = volume; }
        @Override public void setVideoState(IConstants.VideoState videoState) { this.videoState = videoState; }
        @Override public void setActivityState(IConstants.ActivityState activityState) { this.activityState = activityState; }

        @Override
        public void dispose() {
            disposed = true;
            handler.removeCallbacksAndMessages(null);
            listeners.clear();
        }

        private void dispatch(IEvent event) {
            if (disposed) {
                return;
            }
            final List<IEventListener> forType = listeners.get(event.getType());
            if (forType != null) {
                for (IEventListener listener : new ArrayList<>(forType)) {
                    listener.run(event);
                }
            }
        }
    }
}
