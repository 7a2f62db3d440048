package com.mivino.applibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivino.applibrary.base.ApiApplication;
import com.mivino.applibrary.base.Model;
import com.mivino.applibrary.util.NetworkUtilities;

/**
 * Follows connectivity changes: the screen in front shows whether Wi-Fi is connected, and when the
 * phone is on another Wi-Fi network than before, the model forgets the old mesh and searches
 * again. The first broadcast after the first registration only records the network.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    private String bssid;

    @Override
    public void onReceive(Context context, Intent intent) {
        Model model = ((ApiApplication) context.getApplicationContext()).getModel();
        boolean connected = NetworkUtilities.isConnectedWifi(context);
        String currentBssid = connected ? NetworkUtilities.getConnectedWifiBssid(context) : null;
        if (model.firstReceiverRegistered) {
            model.firstReceiverRegistered = false;
        } else if (currentBssid == null ? bssid != null : !currentBssid.equals(bssid)) {
            model.clearAll();
            if (connected)
                model.ssdpTracker.startTimer(true, false);
        }
        bssid = currentBssid;
        model.updateConnectionStatus(connected);
    }
}
