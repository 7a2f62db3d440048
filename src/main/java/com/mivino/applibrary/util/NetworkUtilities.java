/*
 * Reads the phone's network state from the system services: which Wi-Fi access point and network
 * it is on, and whether the active connection is Wi-Fi. It also hands out the platform's default
 * TLS socket factory. The BSSID and SSID getters share getWifiInfo and fall back to fixed values
 * rather than returning null.
 */
package com.mivino.applibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import javax.net.ssl.SSLSocketFactory;

public class NetworkUtilities {
    private static final String NO_BSSID = "00:00:00:00:00:00";

    public static SSLSocketFactory getSslSocketFactory(Context context) {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
     * The BSSID of the Wi-Fi access point the phone is on, "00:00:00:00:00:00" when none.
     */
    public static String getConnectedWifiBssid(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info != null && info.getBSSID() != null ? info.getBSSID() : NO_BSSID;
    }

    /**
     * The SSID of the Wi-Fi network the phone is on, without quotes; "" when none.
     */
    public static String getConnectedWifiSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        // The platform reports a named network in double quotes, so "\"Home-Mesh\"" becomes
        // Home-Mesh. WifiManager.UNKNOWN_SSID, given when the name can't be read, is turned into
        // "" just like no connection.
        String ssid = info != null ? info.getSSID() : null;
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID))
            return "";
        return ssid.replace("\"", "");
    }

    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // This is false when there is no active network, when it is not connected, or when it is
        // of another type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static WifiInfo getWifiInfo(Context context) {
        // The service is taken from the application context. A null manager yields null info, so
        // both callers fall back to their defaults.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }
}
