/*
 * Checks application-wide behaviour against the kit of three units. It covers the log file written
 * by the logger, and how sending the setup screen to the background and back stops and restarts
 * the model's topology and friendly-info executors, the discovery tracker's timer and the Wi-Fi
 * receiver. It also covers how connectivity broadcasts reach the screen in front and reset the
 * unit map when the phone joins another network. Tests start the kit, build the setup screen and
 * wait with waitForUnits() until every unit is found and polled, then drive lifecycle or
 * connectivity and assert on the model's fields.
 */
package com.mivino.applibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.mivino.applibrary.WifiStateReceiver;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ApplicationTest extends KitTestBase {
    /**
     * The three addresses the default kit answers on; arrays indexed by unit follow this order.
     */
    private static final String[] UNITS = {"127.0.0.2", "127.0.0.3", "127.0.0.4"};

    @Test
    public void applicationFromTheManifestWritesTheLogFile() throws Exception {
        ApiApplication.LOGGER.severe("written to the log file");
        // Reads the whole app.log from the application's files directory as UTF-8 and expects the
        // line just logged.
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "app.log").toPath()), "UTF-8").contains("written to the log file"));
    }

    @Test
    public void backgroundStopsSearchPollingAndReceiverAndForegroundRestartsThemForEveryUnit() throws Exception {
        startKit();
        ActivityController<SetupSolutionPackActivity> screen = Robolectric.buildActivity(SetupSolutionPackActivity.class).setup();
        waitForUnits();
        assertEquals(1, wifiReceivers());
        // Kept to prove that resuming builds a new executor, since a ThreadPoolExecutor that has
        // been shut down refuses new tasks and cannot be reused.
        ScheduledThreadPoolExecutor topologyTimer = model.topologyTimer;

        screen.pause().stop();
        assertTrue(model.topologyTimer.isShutdown());
        assertTrue(model.friendlyInfoTimer.isShutdown());
        // The tracker's private timer is read by reflection: null means stopped, non-null means
        // running.
        assertNull(ReflectionHelpers.getField(model.ssdpTracker, "timer"));
        assertEquals(0, wifiReceivers());

        // Two counters per unit, interleaved: slot 2i holds topology requests and slot 2i+1
        // friendly-info requests, so the unit at index 1 uses slots 2 and 3.
        final int[] before = new int[UNITS.length * 2];
        for (int i = 0; i < UNITS.length; i++) {
            before[2 * i] = kit.unit(UNITS[i]).requests("/topology.txt");
            before[2 * i + 1] = kit.unit(UNITS[i]).requests("/friendlyinfo.txt");
        }
        screen.restart().resume();
        assertNotSame(topologyTimer, model.topologyTimer);
        assertFalse(model.topologyTimer.isShutdown());
        assertFalse(model.friendlyInfoTimer.isShutdown());
        assertNotNull(ReflectionHelpers.getField(model.ssdpTracker, "timer"));
        assertEquals(1, wifiReceivers());
        // Every unit must see both files requested strictly more often than before the restart; a
        // single unit left unpolled fails the wait.
        waitFor("every unit polled again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < UNITS.length; i++) {
                    if (kit.unit(UNITS[i]).requests("/topology.txt") <= before[2 * i]
                            || kit.unit(UNITS[i]).requests("/friendlyinfo.txt") <= before[2 * i + 1])
                        return false;
                }
                return true;
            }
        });
    }

    @Test
    public void wifiChangesReachTheScreenInFrontAndAnotherNetworkForgetsTheMesh() throws Exception {
        startKit();
        String home = kit.unit("127.0.0.2").getMac();
        // The BSSID is the gateway unit's MAC, which marks this network as the mesh.
        connectWifi("Home-Mesh", home);
        SetupSolutionPackActivity screen = Robolectric.buildActivity(SetupSolutionPackActivity.class).setup().get();
        waitForUnits();
        broadcastConnectivityChange();
        assertEquals(3, model.getApMap().size());
        // A null subtitle means the screen shows no connection warning while on the mesh.
        assertNull(screen.getSupportActionBar().getSubtitle());

        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network info makes the next broadcast put the lost-connection text
        // in the screen's action bar subtitle.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        broadcastConnectivityChange();
        assertEquals("Wi-Fi connection lost", String.valueOf(screen.getSupportActionBar().getSubtitle()));

        connectWifi("Home-Mesh", home);
        broadcastConnectivityChange();
        assertNull(screen.getSupportActionBar().getSubtitle());
        waitForUnits();

        ScheduledThreadPoolExecutor topologyTimer = model.topologyTimer;
        ScheduledThreadPoolExecutor friendlyInfoTimer = model.friendlyInfoTimer;
        // A BSSID belonging to no unit: the broadcast must empty the unit map and shut down the
        // executors captured above, and the final wait shows discovery finding all three units
        // again.
        connectWifi("Neighbour", "0a:11:22:33:44:55");
        broadcastConnectivityChange();
        assertTrue(model.getApMap().isEmpty());
        assertTrue(topologyTimer.isShutdown() && friendlyInfoTimer.isShutdown());
        waitForUnits();
    }

    private void broadcastConnectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receivers the broadcast reached, so the assertions that follow see their
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the three units are found and each is polled since, so that no discovery is
     * still under way when the network changes again.
     */
    private void waitForUnits() throws Exception {
        // Baseline friendly-info counts; each unit must exceed its own count, so a poll made
        // before the wait cannot satisfy it.
        final int[] before = new int[UNITS.length];
        for (int i = 0; i < UNITS.length; i++)
            before[i] = kit.unit(UNITS[i]).requests("/friendlyinfo.txt");
        waitFor("the three units polled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < UNITS.length; i++) {
                    if (kit.unit(UNITS[i]).requests("/friendlyinfo.txt") <= before[i])
                        return false;
                }
                // Both the access point map and the valid-address set must hold three entries, not
                // just the request counts.
                return model.getApMap().size() == 3 && model.getValidDeviceIpSet().size() == 3;
            }
        });
    }

    private int wifiReceivers() {
        int count = 0;
        // Counts only WifiStateReceiver registrations, so a double registration after resume would
        // show as two.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof WifiStateReceiver)
                count++;
        }
        return count;
    }
}
