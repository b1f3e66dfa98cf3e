/*
 * Singleton that tracks device conditions for the SDK (location availability, battery level and
 * state) and supplies random numbers. It passes SDK-wide local notifications on to TCLocation and
 * TCPredefinedVariables. setApplicationContext must come first: it creates the lifecycle
 * callbacks, then calls registerBroadcastReceiver. That method captures the application context,
 * stores an initial battery level, and registers this object for system battery broadcasts and
 * five local SDK notifications. onReceive routes each action, and the location and battery paths
 * broadcast only when their state flips.
 */
package com.zentatix.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentatix.lib.core.ITCEventListener;
import com.zentatix.lib.core.TCLogger;

import java.util.Random;

public class TCState extends BroadcastReceiver implements ITCEventListener {
    @SuppressLint("StaticFieldLeak")
    private static volatile TCState INSTANCE;
    /**
     * Seeded here and reseeded by the constructor; seedRandom lets callers fix the sequence.
     */
    private final Random randomizer = new Random(System.currentTimeMillis());
    /**
     * Set only by registerBroadcastReceiver, and the broadcasting methods below pass it to
     * LocalBroadcastManager, so they rely on registration having happened.
     */
    private volatile Context appContext;
    private TCLifeCycleCallbacks lifeCycleCallbacks;
    private TCLocation locationDelegate;
    private Boolean locationAvailable;
    /**
     * Holds the last battery notification sent, Battery Available or Low Battery, and drives the
     * threshold switching in onReceive.
     */
    private String batteryState;
    Boolean blockHTTPHitOperations;

    private TCState() {
        seedRandom(System.currentTimeMillis());
        locationAvailable = false;
        batteryState = "TCNotification: Battery Available";
        blockHTTPHitOperations = false;
    }

    @TargetApi(14)
    public void setApplicationContext(Context context){
        // The callbacks are created before registerBroadcastReceiver because that method attaches
        // them only if they already exist. Once appContext is set, later calls do nothing, and
        // calling registerBroadcastReceiver directly first leaves the lifecycle callbacks
        // unattached.
        if(appContext == null) {
            if (Build.VERSION.SDK_INT >= 14)
                lifeCycleCallbacks = new TCLifeCycleCallbacks(context);
            registerBroadcastReceiver(context);
        }
    }

    public static TCState getInstance() {
        if (INSTANCE == null) {
            synchronized (TCState.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TCState();
                }
            }
        }
        return INSTANCE;
    }

    public void seedRandom(long seed) {
        randomizer.setSeed(seed);
    }

    public int getRandomUnsignedInt() {
        return Math.abs(randomizer.nextInt());
    }

    public void locationUnavailable() {
        // Broadcasts only on the available-to-unavailable transition, so repeated calls send one
        // notification.
        if(locationAvailable) {
            locationAvailable = false;
            Intent intent = new Intent("TCNotification: LocationUnavailable");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    public void setLongitudeLatitude(double longitude, double latitude) {
        // The coordinates are stored on every call; the LocationAvailable broadcast goes out only
        // on the first call after location was unavailable.
        TCPredefinedVariables.getInstance().setLongitudeLatitude(longitude, latitude);
        if(!locationAvailable) {
            locationAvailable = true;
            Intent intent = new Intent("TCNotification: LocationAvailable");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    public Boolean isLocationAvailable(){
        return locationAvailable;
    }

    public double getLongitude() {
        // The first call only obtains the TCLocation delegate and returns 0. Later calls read the
        // stored longitude and still return 0 when it is missing or empty. If getInstance returned
        // null for lack of permission, the next call tries again.
        if(locationDelegate == null)
            locationDelegate = TCLocation.getInstance(appContext);
        else {
            String str = TCPredefinedVariables.getInstance().getData(TCSDKConstants.kTCPredefinedVariable_Longitude);
            if(str != null && !str.isEmpty())
                return Double.valueOf(str);
        }
        return 0d;
    }

    public double getLatitude() {
        // Same lazy pattern as getLongitude, reading the stored latitude instead.
        if(locationDelegate == null)
            locationDelegate = TCLocation.getInstance(appContext);
        else {
            String str = TCPredefinedVariables.getInstance().getData(TCSDKConstants.kTCPredefinedVariable_Latitude);
            if(str != null && !str.isEmpty())
                return Double.valueOf(str);
        }
        return 0d;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action_type = intent.getAction();
        if(action_type != null) {
            float batteryPct;
            // Local SDK notifications are matched by action name; any other action, such as the
            // system battery-changed broadcast, falls to the battery branch.
            switch (action_type) {
                case "TCNotification: Internet Changed":
                    TCPredefinedVariables.getInstance().setLocalConnexion();
                    break;
                case "TCNotification: Internet Up":
                    TCPredefinedVariables.getInstance().initIP();
                    break;
                case "TCNotification: Internet Down":
                    // carries no battery extras
                    break;
                case "TCNotification: Starting SDK":
                    // The delegate exists only after getLongitude or getLatitude has run, so
                    // earlier start and stop notifications are ignored.
                    if (locationDelegate != null)
                        locationDelegate.startListeningToLocation();
                    break;
                case "TCNotification: Stopping SDK":
                    if (locationDelegate != null)
                        locationDelegate.stopListeningToLocation();
                    break;
                default:
                    try {
                        // Level over scale as a percentage: level 12 with scale 50 gives 24.0,
                        // stored as "24".
                        batteryPct = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0) * 100.0F;
                        TCPredefinedVariables.getInstance().addData(TCSDKConstants.kTCPredefinedVariable_BatteryLevel, (int) batteryPct + "");
                        // The state goes low at 15 or below and returns to available only at 30 or
                        // above, so levels 16 to 29 never switch it, and each notification fires
                        // once per transition.
                        if ((int) batteryPct <= 15 && batteryState.equals("TCNotification: Battery Available")) {
                            Intent batteryIntent = new Intent("TCNotification: Low Battery");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(batteryIntent);
                            if (locationDelegate != null) {
                                // Low battery also stops location updates; the recovery branch
                                // below resumes them.
                                locationDelegate.onLowBattery();
                            }
                            batteryState = "TCNotification: Low Battery";
                        } else if ((int) batteryPct >= 30 && batteryState.equals("TCNotification: Low Battery")) {
                            Intent batteryIntent = new Intent("TCNotification: Battery Available");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(batteryIntent);
                            if (locationDelegate != null) {
                                locationDelegate.onBatteryAvailable();
                            }
                            batteryState = "TCNotification: Battery Available";
                        }
                    } catch (Exception e) {
                        // A failure while reading extras or broadcasting is logged instead of
                        // escaping onReceive.
                        TCLogger.getInstance().logMessage("Battery Info Error: " + e.getMessage(), 6);
                    }
                    break;
            }
        }
    }

    private void getInitialBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery-changed action returns its last
        // intent without subscribing, so a level is known before the first broadcast.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            float batteryPct = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) * 100.0F;
            TCPredefinedVariables.getInstance().addData(TCSDKConstants.kTCPredefinedVariable_BatteryLevel, (int) batteryPct + "");
        }
    }
    @Override
    @TargetApi(14)
    public void registerBroadcastReceiver(final Context context) {
        // Guarding on appContext lets this method register receivers at most once.
        if(appContext == null) {
            appContext = context.getApplicationContext();
            getInitialBatteryLevel(context);
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Battery broadcasts come from the system, so they need a real receiver registration
            // rather than LocalBroadcastManager.
            appContext.registerReceiver(this, batteryFilter);
            // Lifecycle callbacks can only be attached to an Application. Otherwise the case is
            // logged and no foreground or background detection runs.
            if(context.getApplicationContext() instanceof Application) {
                if(lifeCycleCallbacks != null)
                    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifeCycleCallbacks);
            }
            else
                TCLogger.getInstance().logMessage("NOT instanceof Application", 3);
            // The five SDK notifications are delivered within the process through
            // LocalBroadcastManager and are all handled by onReceive.
            LocalBroadcastManager local = LocalBroadcastManager.getInstance(context);
            local.registerReceiver(this, new IntentFilter("TCNotification: Internet Up"));
            local.registerReceiver(this, new IntentFilter("TCNotification: Internet Down"));
            local.registerReceiver(this, new IntentFilter("TCNotification: Internet Changed"));
            local.registerReceiver(this, new IntentFilter("TCNotification: Stopping SDK"));
            local.registerReceiver(this, new IntentFilter("TCNotification: Starting SDK"));
        }
    }
}
