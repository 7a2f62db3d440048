package com.mivino.applibrary.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.mivino.applibrary.Configuration;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.AccessPointStandIn;

/**
 * The application as the manifest makes it, with the access point stand-in when a test starts
 * it. After each test the model's timers stop and the buses are reset, so the next test's
 * application starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KitTestBase {
    protected ApiApplication app;
    protected Model model;
    protected AccessPointStandIn kit;

    @Before
    public void setUpApplication() {
        app = (ApiApplication) RuntimeEnvironment.getApplication();
        model = app.getModel();
        Configuration.STRONG_APPLICATION = true;
    }

    @After
    public void tearDownKit() {
        model.ssdpTracker.stopTimer();
        model.topologyTimer.shutdownNow();
        model.friendlyInfoTimer.shutdownNow();
        if (kit != null)
            kit.close();
        ReflectionHelpers.setStaticField(BusProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(ReplayBusProvider.class, "instance", null);
    }

    protected AccessPointStandIn startKit() throws IOException {
        kit = AccessPointStandIn.startDefaultKit();
        Configuration.SSDP_SEARCH_PORT = kit.getSsdpPort();
        return kit;
    }

    /**
     * Starts the app on its setup screen, as the splash leads to it.
     */
    protected void startApp() {
        Robolectric.buildActivity(SetupSolutionPackActivity.class).setup();
    }

    /**
     * Puts the phone on a Wi-Fi network with this SSID and BSSID.
     */
    protected void connectWifi(String ssid, String bssid) {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what);
    }
}
