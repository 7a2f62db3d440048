/*
 * Counts started activities in one instance per application context. Registered listeners are
 * called when the count goes from zero to one (foreground) or from one to zero (background). get
 * replaces the instance whenever it is called with a different application context. Listeners sit
 * in a copy-on-write list, so adding one during a notification does not disturb the loop.
 */
package com.mivino.applibrary.base;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells when the application goes to the background (no activity started) and comes back, from
 * the activity starts and stops that LifecycleHandler reports.
 */
public class ApplicationLifeCycleTracker {
    private static ApplicationLifeCycleTracker instance;
    private final Context application;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;

    private ApplicationLifeCycleTracker(Context application) {
        this.application = application;
    }

    public static synchronized ApplicationLifeCycleTracker get(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ApplicationLifeCycleTracker(application);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isBackground() {
        return startedActivities == 0;
    }

    public void onActivityStarted() {
        // The post-increment tests the old count, so only the start that moves the count from 0 to
        // 1 notifies.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    public void onActivityStopped() {
        // The guard keeps the count from going below zero when a stop comes without a matching
        // start; in that case no listener is called.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
