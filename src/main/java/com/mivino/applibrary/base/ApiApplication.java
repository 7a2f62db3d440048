/*
 * Application subclass that builds the shared Model, file logging, a Realm default configuration
 * and lifecycle tracking at startup, then drives background work from foreground/background
 * changes. When the app comes to the foreground, a listener registers a connectivity receiver,
 * notifies the model, starts SSDP discovery and schedules repeating topology and friendly-info
 * tasks for each valid device IP. It then refreshes the connection status on the foreground
 * activity. Going to the background unregisters the receiver and stops those timers. Activities
 * report pause and resume through package-private methods, and an analytics tracker is created
 * lazily on first request.
 */
package com.mivino.applibrary.base;

import android.content.Context;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.mivino.applibrary.Configuration;
import com.mivino.applibrary.FriendlyInfoScheduler;
import com.mivino.applibrary.R;
import com.mivino.applibrary.TopologyScheduler;
import com.mivino.applibrary.WifiStateReceiver;
import com.mivino.applibrary.api.LifecycleHandler;
import com.mivino.applibrary.util.NetworkUtilities;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Preconditions;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ApiApplication extends MultiDexApplication {
    /**
     * Global java.util.logging logger: onCreate lowers it to SEVERE and every onResume raises it
     * back to INFO.
     */
    public static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    private ApplicationLifeCycleTracker applicationLifeCycleTracker;
    private WifiStateReceiver receiver;
    @Nullable
    private Model model;
    @Nullable
    private WeakReference<ApiActivity<?>> foregroundActivityReference;

    private Tracker tracker;
    private GoogleAnalytics analytics;
    private RealmConfiguration realmConfig = null;
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";


    /**
     * Preconditions.checkNotNull throws NullPointerException if this is called before onCreate has
     * created the model.
     */
    @Nonnull
    public Model getModel() {
        return Preconditions.checkNotNull(this.model);
    }



    /**
     * Added to the lifecycle tracker at the end of onCreate; each callback uses model directly
     * without a null check.
     */
    ApplicationLifeCycleTracker.Listener myListener = new ApplicationLifeCycleTracker.Listener() {
        @Override
        public void onBecameForeground() {

            //on app(activity) init caricato nel foreground lancio startTimers e startSsdpTimer
            Log.d("air", "onBecameForeground");
            LOGGER.info("onBecameForeground");
            // Registered on every foreground and paired with the unregister in onBecameBackground.
            registerReceiver(receiver, new IntentFilter(CONNECTIVITY_CHANGE_ACTION));
            Log.d("air", "Receiver Registered");
            LOGGER.info("Receiver Registered");
            model.onApplicationStatusChanged();
            model.ssdpTracker.startTimer(true, false);
            // A null set schedules nothing; otherwise each address gets one topology task and one
            // friendly-info task, each running at once (delay 0) and then repeating. For example,
            // two IPs give two tasks on each executor.
            if (model.getValidDeviceIpSet() != null) {

                for (String ipAddress : model.getValidDeviceIpSet()) {
                    // shutdownNow in onBecameBackground leaves an executor that rejects new tasks,
                    // so a fresh pool sized DEVICE_NODE_COUNT replaces it; after the first loop
                    // pass the check is false.
                    if (model.topologyTimer.isShutdown()) {
                        model.topologyTimer = new MyScheduledThreadPoolExecutor(Configuration.DEVICE_NODE_COUNT);
                    }
                    if (model.friendlyInfoTimer.isShutdown()) {
                        model.friendlyInfoTimer = new MyScheduledThreadPoolExecutor(Configuration.DEVICE_NODE_COUNT);
                    }
                    model.topologyTimer.scheduleWithFixedDelay(
                            new TopologyScheduler(model, ipAddress),
                            0,
                            Configuration.TOPOLOGY_TIME_INTERVAL,
                            TimeUnit.SECONDS);
                    Log.d("scheduler", "TopologyTimer Scheduled");
                    LOGGER.info("TopologyTimer Scheduled");
                    model.friendlyInfoTimer.scheduleWithFixedDelay(
                            new FriendlyInfoScheduler(model, ipAddress),
                            0,
                            Configuration.FRIENDLY_INFO_TIME_INTERVAL,
                            TimeUnit.SECONDS);
                    Log.d("scheduler", "FriendlyInfoTimer Scheduled");
                    LOGGER.info("FriendlyInfoTimer Scheduled");
                }
            }
            //GESTIONE DELLA VIEW IN BASE AL TIPO DI CONNESSIONE

            if (getForegroundActivity() != null) {
                // The cast assumes that the foreground ApiActivity is a BaseActivity; any other
                // subclass would throw ClassCastException here.
                BaseActivity<?> baseActivity = (BaseActivity)getForegroundActivity();
                if (baseActivity.getHostFragmentManager().getFragments() != null &&
                        baseActivity.getHostFragmentManager().getFragments().size() > 0) {
                    // The check compares the first fragment's simple class name, and only when it
                    // is not WifiConnectionInfoFragment is the current Wi-Fi state pushed to the
                    // activity.
                    if (baseActivity.getHostFragmentManager().getFragments().get(0) != null &&
                        !baseActivity.getHostFragmentManager().getFragments().get(0).getClass().getSimpleName().equals("WifiConnectionInfoFragment")) {
                        baseActivity.updateConnectionStatus(NetworkUtilities.isConnectedWifi(getApplicationContext()));
                    }
                }
            }


        }

        @Override
        public void onBecameBackground() {
            LOGGER.info("Application in background");
            Log.d("air", "Application in background");
            //quando esce dal foreground blocco i timers
            //quando il device va in background ho bisogno che si fermino i background
            // timers quando non mi serve ottimizzo
            unregisterReceiver(receiver);
            LOGGER.info("Unregister Receiver");
            Log.d("air", "Unregister Receiver");
            model.onApplicationStatusChanged();

            model.ssdpTracker.stopTimer();
            LOGGER.info("ssdpTracker shutdownNow");
            Log.d("air", "ssdpTracker shutdownNow");
            // shutdownNow interrupts running tasks and drops queued ones; the next
            // onBecameForeground builds new executors.
            model.topologyTimer.shutdownNow();
            LOGGER.info("topologyTimer shutdownNow");
            Log.d("air", "topologyTimer shutdownNow");
            LOGGER.info("friendlyInfoTimer shutdownNow");
            model.friendlyInfoTimer.shutdownNow();
            LOGGER.info("friendlyInfoTimer shutdownNow");
            Log.d("air", "friendlyInfoTimer shutdownNow");

        }
    };


    public void onCreate() {

        //ABILITA MULTIDEX
        MultiDex.install(getApplicationContext());
        super.onCreate();

        // The model is built before anything else because the lifecycle listener and getModel both
        // read it.
        model = new Model(this);

        //Il nostro LOGGER per i log su file
        try {
            // If file logging setup fails, only the stack trace is printed and startup continues.
            MyLogger.setup(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        //INITIALIZE RECEIVER HERE
        registerReceiver(receiver, new IntentFilter(CONNECTIVITY_CHANGE_ACTION));

        //REALM INITIALIZE
        Realm.init(this);

        LOGGER.setLevel(Level.SEVERE);

        // Create a new schema version
        realmConfig = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new MyMigration())
                .build();

        Realm.setDefaultConfiguration(realmConfig);

        receiver = new WifiStateReceiver();

        registerActivityLifecycleCallbacks(new LifecycleHandler());

        // The listener is attached last, so foreground/background callbacks see the receiver and
        // model already set.
        applicationLifeCycleTracker = ApplicationLifeCycleTracker.get(this);
        applicationLifeCycleTracker.addListener(myListener);

    }


    //Dichiarata come "friendly", lo stesso pacchetto, fa capire ad altre classi dello stesso
    //pacchetto che ApiActivity è in pausa.
    void onPause(ApiActivity<?> activity) {
        // The reference is cleared only when the pausing activity is the recorded one, so a late
        // pause from an older activity leaves a newer resumed activity in place.
        if (getForegroundActivity() == activity) {
            foregroundActivityReference = null;
        }
    }

    //Dichiarata come "friendly", lo stesso pacchetto, fa capire ad altre classi dello stesso
    //pacchetto che ApiActivity è in resume quindi nel foreground.
    //Imposta la variabile foregroundActivityReference con l'attività esterna
    void onResume(ApiActivity<?> activity) {
        // Each resume replaces the reference, so the last resumed activity wins.
        foregroundActivityReference = new WeakReference<>(activity);
        LOGGER.setLevel(Level.INFO);
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Nullable
    public ApiActivity<?> getForegroundActivity() {
        // There are three outcomes: no reference gives null; a collected referent clears the field
        // and returns null; while in the background the field is also cleared and null returned.
        if (foregroundActivityReference == null) {
            return null;
        }
        ApiActivity<?> activity = foregroundActivityReference.get();
        if (activity == null) {
            foregroundActivityReference = null;
        }
        else if(applicationLifeCycleTracker.isBackground()) {
            foregroundActivityReference = null;
            return null;
        }
        return activity;
    }


    /**
     * Intialize Google Analytics
     **/
    GoogleAnalytics getAnalytics() {
        // Created once and reused; called only from getTracker here, which is synchronized.
        if (analytics == null) {
            analytics = GoogleAnalytics.getInstance(this);
            //We disable dry run mode in order to stream data to the Google Analytics endpoint
            if (analytics.isDryRunEnabled()) {
                analytics.setDryRun(false);
            }
        }
        return analytics;
    }

    /**
     * Intialize Google Analytics tracker
     **/
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            // Built once from the base_tracker XML resource; later calls return the same tracker.
            tracker = getAnalytics().newTracker(R.xml.base_tracker);
            // Automatically report uncaught exceptions
            tracker.enableExceptionReporting(true);
            // Automatically activity tracking
            tracker.enableAutoActivityTracking(true);
            // Set the time, in seconds, that Google Analytics waits after a session has been idle before ending that session
            tracker.setSessionTimeout(1800);
        }
        return tracker;
    }




}
