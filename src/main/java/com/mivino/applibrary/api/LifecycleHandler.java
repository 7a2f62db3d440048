/*
 * Of the lifecycle callbacks, only start and stop do any work. Each one fetches the tracker with
 * ApplicationLifeCycleTracker.get for the activity at hand and calls the matching method; every
 * other callback is empty.
 */
package com.mivino.applibrary.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mivino.applibrary.base.ApplicationLifeCycleTracker;

/**
 * Reports the activities' starts and stops to the ApplicationLifeCycleTracker.
 */
public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Called for each activity that starts, so the tracker sees one call per start, matched by
        // onActivityStopped below.
        ApplicationLifeCycleTracker.get(activity).onActivityStarted();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ApplicationLifeCycleTracker.get(activity).onActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
