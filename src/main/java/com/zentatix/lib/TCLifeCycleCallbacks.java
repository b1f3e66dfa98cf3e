/*
 * Infers whether the whole app went to the foreground or background from the order of activity
 * lifecycle callbacks. Each callback adds its event name to a short history through addNewEvent,
 * which drops the history when events arrive too far apart. Resume and stop then test the tail of
 * that history and send a local broadcast on a match. The static state records the last announced
 * transition so that a foreground broadcast is not repeated.
 */
package com.zentatix.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
class TCLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks{
    private static String kTCOnActivityCreated = "onActivityCreated";
    private static String kTCOnActivityStarted = "onActivityStarted";
    private static String kTCOnActivityResumed = "onActivityResumed";
    private static String kTCOnActivityPaused = "onActivityPaused";
    private static String kTCOnActivityStopped = "onActivityStopped";
    private static String kTCOnActivitySaveInstanceState = "onActivitySaveInstanceState";
    private static String kTCOnActivityDestroyed = "onActivityDestroyed";
    /**
     * Static, so every instance shares it; starting at BACKGROUND lets the first started-resumed
     * pair announce a foreground.
     */
    static ETCApplicationState state = ETCApplicationState.BACKGROUND;
    List<String> events;
    /**
     * Timestamp of the most recent event, set at construction so the first event is measured
     * against creation time.
     */
    long lastEvent;
    private final Context applicationContext;


    public TCLifeCycleCallbacks(Context context){
        applicationContext = context;
        events = new ArrayList<>();
        lastEvent = TCPredefinedVariables.getInstance().getNow();
    }

    private void addNewEvent(String evt){
        long now = TCPredefinedVariables.getInstance().getNow();
        // Compares in whatever units getNow returns: with kTCEventDeltaT at 3, an event at 104
        // after one at 100 gives a gap of 4, so older events are dropped and the new one starts a
        // fresh history.
        if ((now - lastEvent) > TCSDKConstants.kTCEventDeltaT) {
            events.clear(); // too old
        }
        events.add(evt);
        lastEvent = now;
    }

    /**
     * Background means the latest events are paused, then stopped, optionally with
     * save-instance-state between them. On a match the history is cleared so the same events
     * cannot fire twice.
     */
    private Boolean checkIsBackground() {
        int size = events.size();
        if (size > 1 && events.get(size - 1).equals(kTCOnActivityStopped)
                && (events.get(size - 2).equals(kTCOnActivityPaused)
                || (size > 2 && events.get(size - 3).equals(kTCOnActivityPaused) && events.get(size - 2).equals(kTCOnActivitySaveInstanceState)))) {
            events.clear();
            return true;
        }
        return false;
    }

    private Boolean checkIsForeground() {
        int size = events.size();
        // The tail must be started then resumed, and if the event four back is paused, another
        // activity was just paused. For example, [paused, created, started, resumed] is a switch
        // inside the app and gives false, while [started, resumed] after a background clear gives
        // true.
        if (size > 1 && events.get(size - 2).equals(kTCOnActivityStarted) && events.get(size - 1).equals(kTCOnActivityResumed))
            return (size > 3 ? !events.get(size - 4).equals(kTCOnActivityPaused) : true);
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addNewEvent(kTCOnActivityCreated);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        addNewEvent(kTCOnActivityStarted);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        addNewEvent(kTCOnActivityResumed);
        // Checking state first keeps a resume during an in-app switch, or a repeated resume, from
        // broadcasting again.
        if (state != ETCApplicationState.FOREGROUND && checkIsForeground()) {
            Intent intent = new Intent("TCNotification: On Foreground");
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            state = ETCApplicationState.FOREGROUND;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        addNewEvent(kTCOnActivityPaused);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        addNewEvent(kTCOnActivityStopped);
        // Unlike the foreground path this does not consult state, so the broadcast goes out
        // whenever the tail matches.
        if (checkIsBackground()) {
            Intent intent = new Intent("TCNotification: On Background");
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            state = ETCApplicationState.BACKGROUND;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        addNewEvent(kTCOnActivitySaveInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        addNewEvent(kTCOnActivityDestroyed);
    }
}
