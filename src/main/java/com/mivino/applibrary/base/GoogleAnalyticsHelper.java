/*
 * Builds an event hit with the given category and label, using the enum constant's name as the
 * action. It sends the hit through the tracker that ApiApplication supplies. Nothing is sent while
 * the configuration's force-stop flag is set.
 */
package com.mivino.applibrary.base;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.mivino.applibrary.Configuration;

/**
 * Sends the screens' analytics events through the application's tracker.
 */
public class GoogleAnalyticsHelper {

    public enum Events {
        ADD_MIVINO_UNIT_CLICKED
    }

    public static void sendEvent(Activity activity, String category, Events event, String label) {
        if (Configuration.ANALYTICKS_GA_FORCE_STOP)
            return;
        ((ApiApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(event.name())
                .setLabel(label)
                .build());
    }
}
