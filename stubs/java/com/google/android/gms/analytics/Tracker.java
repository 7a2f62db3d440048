/*
 * Plain stand-in for Google Analytics' tracker: it keeps the hits it is given and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    private final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setSessionTimeout(long sessionTimeout) {
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
