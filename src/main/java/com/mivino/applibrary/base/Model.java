/*
 * Keeps the in-memory picture of discovered access points and clients, and drives a chain of bus
 * events that turns a found root-description URL into a registered AP. Each stage's handler stores
 * its result, then posts the next event: root XML and serial number, /topology.txt, JSON-RPC
 * version, system, configuration, and finally addValidDeviceIp, createApDevice and
 * startScheduledRequests. serialNumberMap maps IP to serial and most other maps are keyed by that
 * serial, so a failing stage drops the IP and its serial entries. Registering the gateway AP leads
 * to a default login, a guest-network request and a GatewayApReadyEvent.
 */
package com.mivino.applibrary.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.mivino.applibrary.Configuration;
import com.mivino.applibrary.FriendlyInfoScheduler;
import com.mivino.applibrary.R;
import com.mivino.applibrary.SsdpTracker;
import com.mivino.applibrary.TopologyScheduler;
import com.mivino.applibrary.api.JsonRpcException;
import com.mivino.applibrary.api.JsonRpcModel;
import com.mivino.applibrary.api.UserPreferences;
import com.mivino.applibrary.api.Utilities;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.entities.GetConfigurationResponse;
import com.mivino.applibrary.api.entities.GetGuestNetworkResponse;
import com.mivino.applibrary.api.entities.GetSystemResponse;
import com.mivino.applibrary.api.entities.GetVersionResponse;
import com.mivino.applibrary.api.entities.GuestNetworkResult;
import com.mivino.applibrary.api.entities.LoginParams;
import com.mivino.applibrary.api.entities.LoginResponse;
import com.mivino.applibrary.api.entities.SystemResult;
import com.mivino.applibrary.api.entities.VersionResult;
import com.mivino.applibrary.api.entities.topology.ConfigDevice;
import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.api.entities.topology.FriendlyInfo;
import com.mivino.applibrary.api.entities.topology.StaDevice;
import com.mivino.applibrary.api.events.ConnectedToGuestNetworkEvent;
import com.mivino.applibrary.api.events.GatewayApFoundEvent;
import com.mivino.applibrary.api.events.GatewayApReadyEvent;
import com.mivino.applibrary.api.events.GatewayApStatusChangedEvent;
import com.mivino.applibrary.api.events.LoginResponseReceivedEvent;
import com.mivino.applibrary.api.events.NewApFoundEvent;
import com.mivino.applibrary.api.events.RootDescUrlFoundEvent;
import com.mivino.applibrary.api.events.RootDescXmlGathered;
import com.mivino.applibrary.api.events.TopologyFileGatheredEvent;
import com.mivino.applibrary.api.events.TriggerGetConfigurationRequestEvent;
import com.mivino.applibrary.api.events.ValidDeviceAddedEvent;
import com.mivino.applibrary.api.events.WarningEvent;
import com.mivino.applibrary.database.RealmManager;
import com.mivino.applibrary.util.ApiUtilities;
import com.mivino.applibrary.util.NetworkUtilities;
import com.mivino.applibrary.util.ParseUtilities;
import com.mivino.applibrary.util.ValidationUtilities;
import com.mivino.applibrary.util.Version;
import com.mivino.applibrary.util.VolleyHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Single shared state holder built by ApiApplication through the package-private constructor;
 * everything registered during discovery lives in the fields below until clearAll or removeDevice
 * drops it. Callers get the live collections from the getters rather than copies, so changes made
 * through them are seen by every stage.
 */
public final class Model {

    /**
     * Wall-clock milliseconds at the moment this instance was built.
     */
    final long creationTime = System.currentTimeMillis();
    /**
     * Owns the plain and the secure Volley request queues; sendHttpRequest and
     * sendSecureHttpRequest add to them.
     */
    private final VolleyHelper volleyHelper;
    @Nonnull
    public final ApiApplication app;
    public final SsdpTracker ssdpTracker;
    @Nonnull
    public final String languageCode;
    @Nonnull
    public final Locale locale;
    @Nonnull
    public final UiActionModel actionModel;
    @Nonnull
    public UserPreferences userPreferences;
    /**
     * Starts true for a new instance; the field is public so screens can read and flip it.
     */
    public boolean firstReceiverRegistered = true;
    /**
     * Set true when a login fails while no activity is in the foreground, so the failure is kept
     * until a screen can ask for credentials instead of being posted to nobody.
     */
    public boolean showLogin = false;
    /**
     * Public IP for the login flow; starts as an empty string.
     */
    public String ipForLogin = "";
    /**
     * Null until a screen stores a time here; clearAll resets it to null.
     */
    public Date defaultSsidFragmentSaveTime = null;
    /**
     * Written from the guest-network response handler on the main thread and read through
     * isConnectedToGuestNetwork, hence volatile.
     */
    public volatile boolean connectedToGuestNetwork = false;

    /* All Device Collections */
    private volatile String gateWayDeviceIp = "";
    /**
     * Topology entry chosen by setGateWayDeviceIp as gateway; null until then and after clearAll.
     */
    private volatile ConfigDevice gatewayAp=null;
    /**
     * IPs of APs the user has forgotten, loaded from preferences by mesh id when the gateway is
     * first registered; saved APs with these IPs are left out of apMap.
     */
    private volatile List<String> forgottenApList = new ArrayList<>();
    /**
     * MAC addresses of forgotten clients; gatherClientList drops them from the saved client map
     * before merging.
     */
    private volatile List<String> forgottenClientList=new ArrayList<>();
    /**
     * Clients keyed by station MAC; updateClientList refreshes live entries and gatherClientList
     * adds saved ones without overwriting them.
     */
    private volatile HashMap<String, Client> clientMap = new HashMap<>();
    /**
     * Flat list rebuilt from all friendlyInfoMap values at the start of each updateClientList
     * call.
     */
    private volatile List<Device> friendlyInfoList = new ArrayList<>();
    /**
     * Friendly-info lists keyed by serial number; this class only reads it, and getFriendlyInfoMap
     * hands it out for others to fill.
     */
    private volatile HashMap<String, List<Device>> friendlyInfoMap = new HashMap<>();
    /**
     * Registered APs keyed by their current IP; createApDevice keeps a single entry per serial
     * number when an AP's IP changes.
     */
    private volatile HashMap<String, AccessPointDevice> apMap = new HashMap<>();
    /**
     * Saved APs of the gateway's mesh, minus forgotten IPs, loaded once the gateway registers;
     * existsAnyUndiscoveredApInMesh scans it.
     */
    private volatile HashMap<String, AccessPointDevice> apListExistInMesh = new HashMap<>();
    /**
     * IPs whose root description is being processed; every failure branch of the event chain
     * removes the IP again.
     */
    private volatile Set<String> rootDeviceIpSet = new HashSet<>();
    /**
     * Registered AP IPs in insertion order; getFoundDeviceCount reports its size.
     */
    private volatile LinkedHashSet<String> validDeviceIpSet = new LinkedHashSet<>();
    /**
     * IPs of APs whose stored record is marked discovered; entries move here out of
     * unDiscoveredApSet.
     */
    private volatile LinkedHashSet<String> discoveredApSet = new LinkedHashSet<>();
    /**
     * IPs of registered APs not yet marked discovered; addValidDeviceIp puts every new IP here
     * first.
     */
    private volatile LinkedHashSet<String> unDiscoveredApSet= new LinkedHashSet<>();
    /**
     * IPs held back because the installed app version is below the box's minimum app version and
     * the box reports itself managable.
     */
    private volatile LinkedHashSet<String> unManagableApSet= new LinkedHashSet<>();
    /**
     * IP to serial number; the join key between the IP-keyed event flow and the serial-keyed maps
     * below, so it must be filled before any later stage runs.
     */
    private volatile HashMap<String, String> serialNumberMap = new HashMap<>();
    /**
     * Serial number to the device list parsed from that box's topology.txt.
     */
    private volatile HashMap<String, List<Device>> devicesMap = new HashMap<>();
    private volatile Map<String, GetSystemResponse> systemResponseMap = new HashMap<>();
    private volatile Map<String, GetVersionResponse> versionResponseMap = new HashMap<>();
    /**
     * Serial number to configuration response; stays empty when Configuration.STRONG_APPLICATION
     * skips that request.
     */
    private volatile Map<String, GetConfigurationResponse> configurationResponseMap = new HashMap<>();
    /**
     * Serial number to session token for this run; getAuthToken falls back to the token saved in
     * preferences when an entry is missing.
     */
    private volatile HashMap<String, String> authTokenMap = new HashMap<>();
    /**
     * Node count from the last topology processed: one plus the number of "mesh" entries, reset to
     * 0 by clearAll.
     */
    private volatile int meshTypeCount = 0;
    /**
     * Read and written through the synchronized accessors, and read directly inside the
     * synchronized createApDevice; it decides whether an AP is announced as new or treated as the
     * first gateway.
     */
    private boolean gatewayApAlive;
    /**
     * fastSsdpMode marks the 60-second fast SSDP window opened for the fixed root IP;
     * continueProcess becomes true when that window ends so the same IP then goes through the
     * normal path.
     */
    private volatile boolean fastSsdpMode =false,continueProcess=false,connectedToGatewayShown=false;
    private String guestNetworkName;
    /**
     * Event bus for the discovery chain; replayBus receives duplicates of NewApFoundEvent and
     * GatewayApReadyEvent.
     */
    final BusProvider bus;
    final ReplayBusProvider replayBus;
    /**
     * Bound to the looper of the thread that constructs the Model, so construction must happen on
     * a thread with a Looper.
     */
    private final Handler handler;
    /**
     * Executors for the periodic topology and friendly-info tasks; clearAll shuts them down and
     * startScheduledRequests replaces them when shut down.
     */
    ScheduledThreadPoolExecutor topologyTimer;
    ScheduledThreadPoolExecutor friendlyInfoTimer;
    /**
     * Futures of the most recent tasks scheduled by startScheduledRequests; each call overwrites
     * them.
     */
    private volatile ScheduledFuture<?> topologyScheduledFuture,friendlyInfoScheduledFuture;
    private JsonRpcModel jsonRpcModel;
    /**
     * Handles of the seven bus subscriptions made in the constructor.
     */
    private final Disposable rootDescUrlFoundEvent, rootDescXmlGathered, topologyFileGatheredEvent, validDeviceAddedEvent, triggerGetConfigurationRequestEvent, gatewayApFoundEvent, gatewayApReadyEvent;


    /**
     * Order matters here: bus is fetched before JsonRpcModel, which takes it, and ssdpTracker
     * receives this before any subscription exists, so events it posts early reach nobody until
     * the registrations below finish.
     */
    Model(ApiApplication app) {
        this.app = app;
        actionModel = new UiActionModel(this, app);
        bus = BusProvider.getInstance();
        replayBus=ReplayBusProvider.getInstance();
        handler = new Handler();
        // Each executor gets Configuration.DEVICE_NODE_COUNT core threads, so each box can have
        // its own periodic task running in parallel.
        topologyTimer = new MyScheduledThreadPoolExecutor(Configuration.DEVICE_NODE_COUNT);
        friendlyInfoTimer = new MyScheduledThreadPoolExecutor(Configuration.DEVICE_NODE_COUNT);
        jsonRpcModel = new JsonRpcModel(this.app, bus);
        userPreferences = new UserPreferences(app.getApplicationContext());
        this.volleyHelper = new VolleyHelper(this.app, NetworkUtilities.getSslSocketFactory(this.app));
        // locale comes from the app's resource configuration at construction time and is used by
        // the formatting helpers; a later locale change is not picked up.
        locale = this.app.getResources().getConfiguration().locale;
        languageCode = locale.getLanguage();
        ssdpTracker = new SsdpTracker(this, this.app);

        // Stage one of discovery: handles a root description URL found on the network, either by
        // opening the fast SSDP window for the fixed root IP or by fetching and checking the
        // description.
        rootDescUrlFoundEvent = getBus().register(RootDescUrlFoundEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<RootDescUrlFoundEvent>() {
                    @Override
                    public void accept(final RootDescUrlFoundEvent event) throws Exception {
                        // Only the fixed root IP and only before continueProcess is set takes this
                        // branch; any other IP, or the same IP after the window, goes to the fetch
                        // branch.
                        if (event.getRootDeviceIp().equals("192.168.2.254") && !continueProcess) {
                            // The fastSsdpMode flag makes repeated events for the same IP inside
                            // the window do nothing, so only one countdown runs.
                            if (!fastSsdpMode) {
                                fastSsdpMode = true;
                                ssdpTracker.startTimer(false,continueProcess);
                                // CountDownTimer needs a Looper, and this consumer runs on an io
                                // thread, so the timer is started from a Runnable posted to the
                                // main looper.
                                Handler h = new Handler(Looper.getMainLooper());
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                       // 60000 ms total with 1000 ms ticks; ticks do nothing and
                                       // only onFinish matters.
                                       new CountDownTimer(60000, 1000) {
                                           @Override
                                           public void onTick(long millisUntilFinished) {
                                           }
                                           @Override
                                           public void onFinish() {
                                               // After the window, continueProcess becomes true and
                                               // the tracker restarts with both flags true, so the
                                               // next event for this IP is fetched like any other.
                                               fastSsdpMode = false;
                                               continueProcess=true;
                                               ssdpTracker.stopTimer();
                                               ssdpTracker.startTimer(true,continueProcess);
                                           }
                                       }.start();
                                    }
                                });
                            }
                        } else {
                            // The request URL is the value carried in getRootDescXml(); the
                            // response body is the root description text that is searched below.
                            final StringRequest stringRequest = new StringRequest(event.getRootDescXml(), new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Non-gateway descriptions drop the IP from rootDeviceIpSet
                                    // and the chain stops here for it.
                                    if (isRootDevice(response)) {
                                        String serialNumber = retrieveSerialNumber(response);
                                        String rootDeviceIp = event.getRootDeviceIp();
                                        Log.d("air", "RootDescUrl SUCCESS Serial Number: " + serialNumber + "\nIp: " + rootDeviceIp);
                                        app.LOGGER.severe("RootDescUrl SUCCESS Serial Number: " + serialNumber + "\nIp: " + rootDeviceIp);
                                        // The serial must be stored before RootDescXmlGathered is
                                        // posted, because the topology stage looks it up by IP.
                                        serialNumberMap.put(rootDeviceIp, serialNumber);
                                        // Syncs the stored record for this serial before topology
                                        // is fetched, so a known discovered box is already in
                                        // discoveredApSet.
                                        initializeDevicesOnDb(rootDeviceIp, serialNumber);
                                        getBus().post(new RootDescXmlGathered(rootDeviceIp));
                                    } else {
                                        rootDeviceIpSet.remove(event.getRootDeviceIp());
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("RootDescUrl FAILED", error.getMessage() + "\n" + event.getRootDeviceIp() + "\n" + event.getRootDescXml());
                                    // Both the IP and any serial stored for it are dropped so no
                                    // half-registered entry remains.
                                    rootDeviceIpSet.remove(event.getRootDeviceIp());
                                    serialNumberMap.remove(event.getRootDeviceIp());
                                }
                            });

                            // 2000 ms initial timeout with Configuration.MAX_RETRY_COUNT retries
                            // and Volley's default backoff multiplier; the topology request below
                            // uses the same policy.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
                                    Configuration.MAX_RETRY_COUNT,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            sendHttpRequest(stringRequest);

                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

        rootDescXmlGathered = getBus().register(RootDescXmlGathered.class)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<RootDescXmlGathered>() {
                    @Override
                    public void accept(final RootDescXmlGathered event) throws Exception {
                        Log.d("event", "rootDescXmlGathered IP: " + event.getIp());
                        app.LOGGER.severe("rootDescXmlGathered IP: " + event.getIp());
                        final String ip = event.getIp();

                        final StringRequest stringRequest = new StringRequest("http://" + ip + "/topology.txt",
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String topologyResponse) {
                                        try {
                                            // A parse failure surfaces as IOException and undoes
                                            // this IP's entries in rootDeviceIpSet, devicesMap and
                                            // serialNumberMap.
                                            List<Device> devices = ParseUtilities.topologyFileToList(topologyResponse);
                                            // Overwrites the shared meshTypeCount with this box's
                                            // count, so with several boxes the last topology
                                            // parsed wins.
                                            retrieveMeshNodeCount(devices);
                                            String serialNumber = serialNumberMap.get(ip);
                                            // Device list is keyed by serial, not IP, so it
                                            // survives an IP change of the same box.
                                            devicesMap.put(serialNumber, devices);
                                            //Save Own Mac Addresses For Later Users
                                            String macAddress = Utilities.retrieveOwnaddr(devices);
                                            String mac2gAddresses = Utilities.retrieveOwnaddr2g(devices);
                                            userPreferences.saveMacAddress(macAddress, serialNumber);
                                            userPreferences.saveMac2gAddress(mac2gAddresses, serialNumber);
                                            getBus().post(new TopologyFileGatheredEvent(ip,true));
                                        } catch (IOException e) {
                                            rootDeviceIpSet.remove(ip);
                                            devicesMap.remove(serialNumberMap.get(ip));
                                            serialNumberMap.remove(ip);
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d("Topology Failed", error.getMessage() + "\nIp: " + ip);
                                rootDeviceIpSet.remove(ip);
                                // Unlike the parse-failure path, devicesMap is not touched here
                                // because nothing was stored for this IP yet.
                                serialNumberMap.remove(ip);
                            }
                        });
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
                                Configuration.MAX_RETRY_COUNT,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        sendHttpRequest(stringRequest);


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("event", "FAIL: rootDescXmlGathered " + throwable.getMessage());
                        app.LOGGER.severe("FAIL: rootDescXmlGathered " + throwable.getMessage());

                    }
                });

        // Stage three: asks the box for its JSON-RPC version with retries, normalizes it, and
        // posts ValidDeviceAddedEvent on success.
        topologyFileGatheredEvent = getBus().register(TopologyFileGatheredEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<TopologyFileGatheredEvent>() {
                    @Override
                    public void accept(TopologyFileGatheredEvent event) throws Exception {
                        Log.d("event", "TopologyFileGatheredEvent IP: " + event.getIp());
                        app.LOGGER.severe("TopologyFileGatheredEvent IP: " + event.getIp());
                        final String ip = event.getIp();

                        try {
                            getJsonRpcModel().sendGetVersionRequest(ip)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .retry(Configuration.MAX_RETRY_COUNT)
                                    .subscribe(new Consumer<GetVersionResponse>() {
                                        @Override
                                        public void accept(GetVersionResponse getVersionResponse) throws Exception {
                                            // A null response or null result posts nothing and
                                            // removes nothing, so the chain halts for this IP with
                                            // its earlier entries still present.
                                            if (getVersionResponse != null) {
                                                try {
                                                    VersionResult version = getVersionResponse.getResult();
                                                    if (version != null) {
                                                        String serialNumber = serialNumberMap.get(ip);
                                                        Version v = new Version(version.getVersion());
                                                        // Rounds the box's version down to a known API
                                                        // level: below 1.0.4 becomes 1.0.0, below 1.1.0
                                                        // becomes 1.0.4, below 1.2.0 becomes 1.1.0, below
                                                        // the latest supported becomes 1.2.0, else the
                                                        // latest supported. Example: 1.1.3 is not below
                                                        // 1.1.0 but is below 1.2.0, so it becomes 1.1.0. The
                                                        // result is written into the response and used as
                                                        // the request version by every later call.
                                                        if (v.compareTo(new Version("1.0.4")) == -1)
                                                            version.setVersion("1.0.0");
                                                        else if (v.compareTo(new Version("1.1.0")) == -1)
                                                            version.setVersion("1.0.4");
                                                        else if (v.compareTo(new Version("1.2.0")) == -1)
                                                            version.setVersion("1.1.0");
                                                        else if (v.compareTo(new Version(Configuration.LATEST_SUPPORTED_JSONRPC_VERSION)) == -1)
                                                            version.setVersion("1.2.0");
                                                        else
                                                            version.setVersion(Configuration.LATEST_SUPPORTED_JSONRPC_VERSION);
                                                        // Keyed by serial; later stages and the login and
                                                        // guest-network calls read the version from here.
                                                        versionResponseMap.put(serialNumber, getVersionResponse);
                                                        getBus().post(new ValidDeviceAddedEvent(ip));

                                                    }
                                                } catch (final Exception e) {
                                                    // Any error while reading or comparing the version
                                                    // undoes the entries made by the first two stages.
                                                    rootDeviceIpSet.remove(ip);
                                                    devicesMap.remove(serialNumberMap.get(ip));
                                                    serialNumberMap.remove(ip);
                                                    return;
                                                }
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            rootDeviceIpSet.remove(ip);
                                            devicesMap.remove(serialNumberMap.get(ip));
                                            serialNumberMap.remove(ip);
                                            return;
                                        }
                                    });
                        }
                        catch (final Exception e) {
                            rootDeviceIpSet.remove(ip);
                            devicesMap.remove(serialNumberMap.get(ip));
                            serialNumberMap.remove(ip);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("event", "FAIL:TopologyFileGatheredEvent" + throwable.getMessage());
                        app.LOGGER.severe("FAIL:TopologyFileGatheredEvent" + throwable.getMessage());
                    }
                });

        // Stage four: sends the system request with the normalized version; a success stores the
        // response and posts TriggerGetConfigurationRequestEvent.
        validDeviceAddedEvent = getBus().register(ValidDeviceAddedEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<ValidDeviceAddedEvent>() {
                    @Override
                    public void accept(ValidDeviceAddedEvent event) throws Exception {
                        Log.d("event", "ValidDeviceAddedEvent IP: " + event.getIp());
                        app.LOGGER.severe("ValidDeviceAddedEvent IP: " + event.getIp());
                        final String ip = event.getIp();
                        final String serialNumber = serialNumberMap.get(ip);
                        // The version stored by stage three is required here; the serial and
                        // version are read before the request is sent.
                        final String version = versionResponseMap.get(serialNumber).getResult().getVersion();
                        getJsonRpcModel().sendGetSystemRequest(version, ip)
                                .subscribeOn(Schedulers.io())
                                .retry(Configuration.MAX_RETRY_COUNT)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<GetSystemResponse>() {
                                    @Override
                                    public void accept(GetSystemResponse systemResponse) throws Exception {
                                        if (systemResponse != null) {
                                            try {
                                                // A JSON-RPC error inside an otherwise delivered
                                                // response is turned into an exception so it shares
                                                // the cleanup path below.
                                                if (systemResponse.getError() != null) {
                                                    throw new JsonRpcException.ServiceRequestFailedException(systemResponse.getError().getCode(), systemResponse.getError().getMessage());
                                                }
                                                String serialNumber = serialNumberMap.get(ip);
                                                systemResponseMap.put(serialNumber, systemResponse);
                                                getBus().post(new TriggerGetConfigurationRequestEvent(ip));
                                            } catch (final Exception e) {
                                                // Cleanup uses the serial captured before the
                                                // request, since serialNumberMap may be changed by
                                                // then.
                                                rootDeviceIpSet.remove(ip);
                                                serialNumberMap.remove(ip);
                                                devicesMap.remove(serialNumber);
                                                versionResponseMap.remove(serialNumber);
                                                return;
                                            }
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        rootDeviceIpSet.remove(ip);
                                        serialNumberMap.remove(ip);
                                        devicesMap.remove(serialNumber);
                                        versionResponseMap.remove(serialNumber);

                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("event", "FAIL:ValidDeviceAddedEvent IP: " + throwable.getMessage());
                        app.LOGGER.warning("FAIL:ValidDeviceAddedEvent IP: " + throwable.getMessage());
                    }
                });

        // Stage five: decides whether the box can be managed by this app, then registers it,
        // creates its AP record and starts its periodic requests.
        triggerGetConfigurationRequestEvent= getBus().register(TriggerGetConfigurationRequestEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<TriggerGetConfigurationRequestEvent>() {
                    @Override
                    public void accept(final TriggerGetConfigurationRequestEvent event) throws Exception {
                        Log.d("event", "TriggerGetConfigurationRequestEvent IP: " + event.getIp());
                        app.LOGGER.severe("TriggerGetConfigurationRequestEvent IP: " + event.getIp());
                        final String ip = event.getIp();
                        final String serialNumber = serialNumberMap.get(ip);
                        final String version = versionResponseMap.get(serialNumber).getResult().getVersion();
                        // With Configuration.STRONG_APPLICATION the configuration request is
                        // skipped and the box is registered at once; createApDevice then uses
                        // 1.0.0 as the minimum app version.
                        if (Configuration.STRONG_APPLICATION) {
                                addValidDeviceIp(ip);
                                createApDevice(ip);
                                startScheduledRequests(ip);
                        }
                        else {
                            // This request subscribes on a new thread rather than the io pool used
                            // elsewhere; results are still delivered on the main thread.
                            getJsonRpcModel().sendGetConfigurationRequest(version, ip)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .retry(Configuration.MAX_RETRY_COUNT)
                                    .subscribe(new Consumer<GetConfigurationResponse>() {
                                        @Override
                                        public void accept(GetConfigurationResponse getConfigurationResponse) throws Exception {
                                            if (getConfigurationResponse != null) {
                                                if (getConfigurationResponse.getResult() != null) {
                                                    // Stored before the version check, so createApDevice
                                                    // finds it for managable boxes.
                                                    configurationResponseMap.put(serialNumber, getConfigurationResponse);
                                                    String currentMinAppVersion = getConfigurationResponse.getResult().getMin_app_version();
                                                    Version minVersion = new Version(currentMinAppVersion);
                                                    PackageInfo pInfo = null;
                                                    try {
                                                        // A NameNotFoundException leaves pInfo null, in
                                                        // which case the box is neither registered nor
                                                        // marked unmanagable.
                                                        pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                                                    } catch (PackageManager.NameNotFoundException e) {
                                                    }
                                                    if (pInfo != null) {
                                                        Version appVersion = new Version(pInfo.versionName);
                                                        // Marked unmanagable only when both hold: installed
                                                        // app version below min_app_version and
                                                        // is_box_managable() true. Example: app 2.0.0,
                                                        // minimum 2.1.0, flag true gives unManagableApSet;
                                                        // app 2.1.0 or flag false registers the box.
                                                        if ((appVersion.compareTo(minVersion) == -1) && getConfigurationResponse.getResult().is_box_managable())
                                                            unManagableApSet.add(ip);
                                                        else {
                                                            addValidDeviceIp(ip);
                                                            createApDevice(ip);
                                                            startScheduledRequests(ip);
                                                        }
                                                    }

                                                }
                                            }

                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // A failed configuration request undoes every entry
                                            // made by the earlier stages for this IP and serial.
                                            rootDeviceIpSet.remove(ip);
                                            serialNumberMap.remove(ip);
                                            devicesMap.remove(serialNumber);
                                            versionResponseMap.remove(serialNumber);
                                            systemResponseMap.remove(serialNumber);
                                        }
                                    });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("event", "FAIL:TriggerGetConfigurationRequestEvent" + throwable.getMessage());
                        app.LOGGER.severe("FAIL:TriggerGetConfigurationRequestEvent" + throwable.getMessage());
                    }
                });

        // Posted by createApDevice for the first gateway AP; starts the automatic login with the
        // default credentials.
        gatewayApFoundEvent= getBus().register(GatewayApFoundEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<GatewayApFoundEvent>() {
                    @Override
                    public void accept(GatewayApFoundEvent event) throws Exception {
                        Log.d("event", "GatewayApFoundEvent IP: " + event.getIp());
                        app.LOGGER.severe("GatewayApFoundEvent IP: " + event.getIp());
                        sendDefaultLoginRequest(event.getIp());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("event", "FAIL:GatewayApFoundEvent" + throwable.getMessage());
                        app.LOGGER.severe("FAIL:GatewayApFoundEvent" + throwable.getMessage());
                    }
                });
        // Posted once the gateway's guest-network check shows the phone is not on the guest
        // network; every AP in apMap not yet marked discovered, including saved mesh APs added by
        // createApDevice, is put in both the undiscovered and the valid sets.
        gatewayApReadyEvent= getBus().register(GatewayApReadyEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<GatewayApReadyEvent>() {
                    @Override
                    public void accept(GatewayApReadyEvent event) throws Exception {
                        Log.d("event", "GatewayApReadyEvent IP: " + event.getIp());
                        app.LOGGER.severe("GatewayApReadyEvent IP: " + event.getIp());
                        for(AccessPointDevice ap:apMap.values()) {
                            if (!ap.isDiscovered()) {
                                unDiscoveredApSet.add(ap.getIp());
                                validDeviceIpSet.add(ap.getIp());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("event", "FAIL:GatewayApReadyEvent" + throwable.getMessage());
                        app.LOGGER.severe("FAIL:GatewayApReadyEvent" + throwable.getMessage());
                    }
                });
    }

    /* TIMER PART */
    private void gatherClientList(){
        // Merges the clients saved in preferences for the gateway's mesh id into clientMap, after
        // dropping forgotten MACs. Live entries already in clientMap win over saved ones. With no
        // gateway mesh id known, nothing happens.
        String gatewayMeshId=getGatewayApMeshId();
        if (!ValidationUtilities.isNullOrEmpty(gatewayMeshId)){
            HashMap<String,Client> staticClientMap=userPreferences.getClientMap(gatewayMeshId);
            if (forgottenClientList!=null && staticClientMap!=null) {
                for (int i = 0; i < forgottenClientList.size(); i++) {
                    if (staticClientMap.containsKey(forgottenClientList.get(i)))
                        staticClientMap.remove(forgottenClientList.get(i));
                }
            }

            if (staticClientMap!=null) {
                for (Client client : staticClientMap.values()) {
                    String macAddress=client.getStaDevice().getMac();
                    Client adaptiveClient=clientMap.get(macAddress);
                    if (adaptiveClient==null) {
                        clientMap.put(macAddress, client);
                    }
                }
            }
        }
    }

    /**
     * Synchronized so the shutdown check and executor replacement cannot interleave with another
     * call; clearAll shuts both executors down, so this recreates them before scheduling. Both
     * tasks start at once and then repeat with the configured delay in seconds between the end of
     * one run and the start of the next.
     */
    public synchronized void startScheduledRequests(String ip){
        if (friendlyInfoTimer.isShutdown()) {
            friendlyInfoTimer = new MyScheduledThreadPoolExecutor(Configuration.DEVICE_NODE_COUNT);
        }
        if (topologyTimer.isShutdown()) {
            topologyTimer = new MyScheduledThreadPoolExecutor(Configuration.DEVICE_NODE_COUNT);
        }
        topologyScheduledFuture=topologyTimer.scheduleWithFixedDelay(new TopologyScheduler(this, ip), 0, Configuration.TOPOLOGY_TIME_INTERVAL, TimeUnit.SECONDS);
        friendlyInfoScheduledFuture=friendlyInfoTimer.scheduleWithFixedDelay(new FriendlyInfoScheduler(this, ip), 0, Configuration.FRIENDLY_INFO_TIME_INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * Returns the live map, so callers see and cause later changes.
     */
    public synchronized HashMap<String, Client> getClientMap() {
        return clientMap;
    }

    /**
     * Entry point for an IP to be tracked; the chain removes it again on any failure.
     */
    public void addRootDeviceIp(String rootDeviceIp) {
        this.rootDeviceIpSet.add(rootDeviceIp);
    }

    /**
     * Plain text search rather than XML parsing, using the first tags found. Example:
     * "<serialNumber>AB12</serialNumber>" gives the substring "<serialNumber>AB12", and removing
     * the opening tag leaves "AB12". If either tag is missing the result is an empty string.
     */
    private String retrieveSerialNumber(String rootDescXml) {
        String serialNumber = "";
        int startIndex = rootDescXml.indexOf("<serialNumber>");
        int endIndex = rootDescXml.indexOf("</serialNumber>");
        if (startIndex != -1 && endIndex != -1) {
            serialNumber = rootDescXml.substring(startIndex, endIndex).replace("<serialNumber>", "");
            Log.d("Air", "serialNumber: " + serialNumber);
            this.app.LOGGER.severe("serialNumber: " + serialNumber);
        }
        return serialNumber;
    }

    /**
     * Each new IP goes into both sets; createApDevice and initializeDevicesOnDb later move it to
     * discoveredApSet when its stored record is marked discovered.
     */
    public synchronized void addValidDeviceIp(String validDeviceIp) {
        synchronized(validDeviceIpSet) {
            Log.d("Air", "device added to validDeviceIpSet " + validDeviceIp);
            this.validDeviceIpSet.add(validDeviceIp);
            this.app.LOGGER.severe("device added to validDeviceIpSet " + validDeviceIp);
        }
        synchronized(unDiscoveredApSet){
            Log.d("Air", "device added to unDiscoveredApSet " + validDeviceIp);
            this.unDiscoveredApSet.add(validDeviceIp);
            this.app.LOGGER.severe("device added to unDiscoveredApSet " + validDeviceIp);
        }
    }

    /**
     * Recreates the map lazily if it was set to null, so callers get a non-null map.
     */
    public HashMap<String, List<Device>> getFriendlyInfoMap() {
        if (friendlyInfoMap == null)
            friendlyInfoMap = new HashMap<>();

        return friendlyInfoMap;
    }

    /**
     * Rebuilds friendlyInfoList, resolves the name and serial of the AP at gwNodeIp, merges saved
     * clients, then creates or refreshes a Client per StaDevice in deviceList, keyed by MAC.
     * Entries of other types are skipped; with a null deviceList only the rebuild and merge
     * happen. A MAC missing from dataRateHashMap stores a null data rate.
     */
    public void updateClientList(List<Device> deviceList,Date leftTime,String gwNodeIp,HashMap<String,String> dataRateHashMap){
        friendlyInfoList=new ArrayList<>();
        for(List<Device> list:friendlyInfoMap.values()){
            friendlyInfoList.addAll(list);
        }
        // Stays empty when gwNodeIp is not in apMap or neither its name nor its system response
        // gives one.
        String connectedToName="";
        String connectedToSerialNumber=serialNumberMap.get(gwNodeIp);
        gatherClientList();
        if(deviceList!=null){
            AccessPointDevice connectedToAp=apMap.get(gwNodeIp);
            if (connectedToAp!=null){
                if (!ValidationUtilities.isNullOrEmpty(connectedToAp.getName())){
                connectedToName=connectedToAp.getName();}
            else {
                GetSystemResponse  gwsystemResponse =  systemResponseMap.get(connectedToAp.getSerialNumber());
                    if (gwsystemResponse != null)
                        if (gwsystemResponse.getResult() != null)
                            connectedToName = gwsystemResponse.getResult().getName();
            }
            }

            for(Device device:deviceList){
                if(device instanceof StaDevice) {
                    // Every element here is cast to FriendlyInfo, so friendlyInfoMap lists must
                    // hold only FriendlyInfo objects.
                    List<Device> listToCheck = friendlyInfoList;
                    boolean friendlyInfoDeviceFound=false;
                    if (listToCheck!=null){
                        StaDevice staDevice=(StaDevice) device;
                        String macAddress=staDevice.getMac();
                        for (Device friendlyInfoDevice : listToCheck) {
                            String friendlyInfoMac = ((FriendlyInfo)friendlyInfoDevice).getMac();
                            // The first friendly-info entry with the same MAC wins; the loop
                            // breaks after updating or creating the client.
                            if (friendlyInfoMac.equals(macAddress)) {
                                FriendlyInfo friendlyInfo = (FriendlyInfo) friendlyInfoDevice;
                                String dataRate=dataRateHashMap.get(macAddress);
                                Client adaptiveClient = clientMap.get(macAddress);
                                if (adaptiveClient != null) {
                                    adaptiveClient.setConnectedNodeName(connectedToName);
                                    adaptiveClient.setConnectedNodeSerialNumber(connectedToSerialNumber);
                                    adaptiveClient.setStaDevice(staDevice);
                                    adaptiveClient.setFriendlyInfo(friendlyInfo);
                                    adaptiveClient.setLastSeenDate(leftTime);
                                    adaptiveClient.setDataRate(dataRate);
                                } else {
                                    Client client = new Client(connectedToName,connectedToSerialNumber,staDevice, friendlyInfo, leftTime,dataRate);
                                    clientMap.put(macAddress, client);

                                }
                                friendlyInfoDeviceFound=true;
                                break;
                            }

                        }
                        // Without a friendly-info match the client is still kept, with its
                        // friendly info cleared to null.
                        if(!friendlyInfoDeviceFound){
                            Client adaptiveClient = clientMap.get(macAddress);
                            String dataRate=dataRateHashMap.get(macAddress);
                            if (adaptiveClient != null) {
                                adaptiveClient.setConnectedNodeName(connectedToName);
                                adaptiveClient.setConnectedNodeSerialNumber(connectedToSerialNumber);
                                adaptiveClient.setStaDevice(staDevice);
                                adaptiveClient.setFriendlyInfo(null);
                                adaptiveClient.setLastSeenDate(leftTime);
                                adaptiveClient.setDataRate(dataRate);
                            } else {
                                Client client = new Client(connectedToName,connectedToSerialNumber,staDevice, null, leftTime,dataRate);
                                clientMap.put(macAddress, client);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts at one and adds one for each device of type "mesh". Example: a list with two "mesh"
     * entries and three others gives 3.
     */
    public void retrieveMeshNodeCount(List<Device> deviceList) {
        meshTypeCount = 1;
        for (Device device : deviceList) {
            if (device.getType().equals("mesh")) {
                meshTypeCount = meshTypeCount + 1;
            }
        }

        Log.d("Air", "Mesh Node Count: " + meshTypeCount);
        this.app.LOGGER.severe("Mesh Node Count: " + meshTypeCount);
    }

    /**
     * Picks the first "config" device that is gateway: when getMaster() is null it must report
     * isGw(), otherwise getMaster() must be true. If none matches, the previous gateway IP and
     * device stay. A null list throws.
     */
    public void setGateWayDeviceIp(List<Device> deviceList) {
        for (Device device : deviceList) {
            if (device.getType().equals("config")) {
                ConfigDevice configDevice = (ConfigDevice) device;
                if (configDevice.getMaster() == null) {
                    if (!configDevice.isGw())
                        continue;
                    gateWayDeviceIp = configDevice.getIpaddr();
                    gatewayAp=configDevice;
                    break;
                } else {
                    if (!configDevice.getMaster())
                        continue;
                    gateWayDeviceIp = configDevice.getIpaddr();
                    gatewayAp=configDevice;
                    break;
                }
            }
        }
        Log.d("Air", "gateWayDeviceIp: " + gateWayDeviceIp);
        this.app.LOGGER.severe("GateWay Device Ip Set: " + gateWayDeviceIp);
    }


    /**
     * True as soon as any "config" device reports isGw(); false for a list without one.
     */
    public boolean isWired(List<Device> deviceList){
        for (Device device : deviceList) {
            if (device.getType().equals("config")){
                ConfigDevice configDevice=(ConfigDevice) device;
                if (configDevice.isGw())
                    return true;
            }
        }
        return false;
    }

    public String retrieveMyClientWifiMac() {
        return Utilities.getMacAddr();
    }

    /**
     * Only a serial already in the database is touched: its stored IP is updated if the box moved,
     * and if it is marked discovered its IP goes to discoveredApSet. An unknown serial changes
     * nothing.
     */
    private void initializeDevicesOnDb(String ip, String serialNumber) {
        AccessPointDevice accessPointDevice = RealmManager.getApDeviceBySerial(serialNumber);
        if (accessPointDevice != null) {
            // Device is previously discovered
            if (!accessPointDevice.getIp().equals(ip)) {
                // Device Ip Address has changed , save new Ip Address to Database
                RealmManager.updateDeviceIp(serialNumber, ip);
            }

            if (accessPointDevice.isDiscovered()) {
                // Ip Address Only needs to be validated
                discoveredApSet.add(ip);
                unDiscoveredApSet.remove(ip);
            }
        }
    }

    /**
     * Builds or updates the AP record for a box that finished the event chain. Requires entries
     * for its serial in serialNumberMap, devicesMap, versionResponseMap, systemResponseMap and,
     * unless STRONG_APPLICATION, configurationResponseMap. It also recomputes the gateway IP from
     * this box's topology before deciding whether this AP is the gateway.
     */
    public synchronized void createApDevice(String ip) {
        AccessPointDevice ap;
        //Ip to serialNumberMap
        String serialNumber = serialNumberMap.get(ip);
        //serialNumber to deviceList
        setGateWayDeviceIp(devicesMap.get(serialNumber));
        String authToken = authTokenMap.get(serialNumber);
        String firmwareVersion = versionResponseMap.get(serialNumber).getResult().getVersion();
        List<Device> deviceList = devicesMap.get(serialNumber);
        boolean isWired = isWired(deviceList);
        //serialNumber to systemResponse
        GetSystemResponse getSystemResponse = systemResponseMap.get(serialNumber);
        String apName = getSystemResponse.getResult().getName();
        boolean is_default_placeholder = getSystemResponse.getResult().is_default_placeholder();
        String mesh_id = getSystemResponse.getResult().getMesh_id();
        // A missing mesh id is stored as "0", and the system response is rebuilt with "0" and put
        // back so getGatewayApMeshId and later calls read the same value.
        if (ValidationUtilities.isNullOrEmpty(mesh_id)) {
            mesh_id = "0";
            if (getSystemResponse.getResult() != null) {
                SystemResult result = new SystemResult(getSystemResponse.getResult().getName(), getSystemResponse.getResult().getModel(), getSystemResponse.getResult().getFirmware(), getSystemResponse.getResult().getMac(), getSystemResponse.getResult().is_default_placeholder(), "0");
                getSystemResponse = new GetSystemResponse(getSystemResponse.getVersion(), result, getSystemResponse.getId(), getSystemResponse.getError());
                systemResponseMap.put(serialNumber, getSystemResponse);
            }
        }
        //serialNumber to configurationResponse
        GetConfigurationResponse configResponse = configurationResponseMap.get(serialNumber);
        String minAppVersion = "1.0.0";
        if (!Configuration.STRONG_APPLICATION)
            minAppVersion = configResponse.getResult().getMin_app_version();
        List<Device> friendlyInfoList = friendlyInfoMap.get(serialNumber);
        // Compares against the gateway IP just recomputed from this box's topology.
        boolean isGatewayAp = getGateWayDeviceIp().equals(ip);
        String macAddress = userPreferences.getMacAddress(serialNumber);
        String mac2gAddress = userPreferences.getMac2gAddress(serialNumber);
        // Checks whether this phone is connected to this AP, by Wi-Fi BSSID or by finding its own
        // MAC in the topology.
        boolean isMyClientIncluded = isMyClientIncluded(deviceList, macAddress, mac2gAddress);
        String firmwareBuild = getSystemResponse.getResult().getFirmware();

        // An existing database record is updated in place and saved back; its discovered flag
        // decides which set the IP joins.
        AccessPointDevice oldAp = RealmManager.getApDeviceBySerial(serialNumber);
        if (oldAp != null) {
            ap = oldAp;
            ap.setGatewayAp(isGatewayAp);
            ap.setFirmware(firmwareBuild);
            ap.setMyClientConnected(isMyClientIncluded);
            ap.setDeviceList(deviceList);
            ap.setName(apName);
            ap.setSerialNumber(serialNumber);
            ap.setAuthToken(authToken);
            ap.setIp(ip);
            ap.setWired(isWired);
            ap.setIs_default_placeholder(is_default_placeholder);
            ap.setMacAddress(macAddress);
            ap.setMac2gAddress(mac2gAddress);
            ap.setMinAppVersion(minAppVersion);
            ap.setMesh_id(mesh_id);
            ap.setVersion(firmwareVersion);
            RealmManager.updateDevice(serialNumber, ap);
            if (ap.isDiscovered()) {
                discoveredApSet.add(ip);
                unDiscoveredApSet.remove(ip);
            }
        } else {
            // A box not in the database gets a new record stored right away.
            ap = new AccessPointDevice(serialNumber, ip, firmwareVersion, deviceList, apName,
                    is_default_placeholder, mesh_id, friendlyInfoList, isGatewayAp, isMyClientIncluded,
                    authToken, minAppVersion, false, false, true, null, true, macAddress,
                    mac2gAddress, firmwareBuild, isWired);
            RealmManager.addApDeviceToDb(ap);
        }

        synchronized (apMap) {
            if (this.apMap != null && this.apMap.values().size() > 0) {
                boolean ipChangedAp = false;
                Iterator<AccessPointDevice> apIterator = this.apMap.values().iterator();
                while (apIterator.hasNext()) {
                    AccessPointDevice accp = apIterator.next();
                    if (accp.getSerialNumber().equals(ap.getSerialNumber())) {
                        if (!accp.getIp().equals(ap.getIp())) {
                            ipChangedAp = true;
                            apIterator.remove();
                            this.apMap.put(ip, ap);
                            break;
                        }
                    }
                }
                if (!ipChangedAp)
                    this.apMap.put(ip, ap);
            } else
                this.apMap.put(ip, ap);
        }


        // Once the gateway is alive, each later AP not marked discovered is announced with
        // NewApFoundEvent on both buses.
        if (gatewayApAlive) {
            if (!ap.isDiscovered()){
                Log.d("event", "NewApFoundEvent " + ip);
                app.LOGGER.severe("NewApFoundEvent " + ip);
                getBus().post(new NewApFoundEvent(ap));
                getReplayBus().post(new NewApFoundEvent(ap));
            }

        } else if (isGatewayAp) {
            //this is the first gateway AP to be added to apMap
            try {
                userPreferences.saveGatewayIpAddress(ip);
                List<String> deviceIpList =userPreferences.getForgottenApList(mesh_id);
                if (deviceIpList!=null)
                    forgottenApList.addAll(deviceIpList);
                deviceIpList=userPreferences.getForgottenClientList(mesh_id);
                if (deviceIpList!=null)
                    forgottenClientList.addAll(deviceIpList);

            }
            catch (Exception e){}
                ap.setGatewayAp(true);
            // Flips the alive flag, which posts a status change when on Wi-Fi; the following
            // GatewayApFoundEvent starts the default login.
            setGatewayApAlive(true);
            app.LOGGER.severe("GatewayApFoundEvent " + ip);
            Log.d("event", "GatewayApFoundEvent " + ip);
            getBus().post(new GatewayApFoundEvent(ip));
            // Saved APs of this mesh, minus forgotten IPs, are remembered and added to apMap
            // without replacing APs already registered live.
            HashMap<String,AccessPointDevice> savedApList = RealmManager.getAllApDevicesInMesh(mesh_id);
            if (forgottenApList!=null) {
                for (int i = 0; i < forgottenApList.size(); i++) {
                    if (savedApList.containsKey(forgottenApList.get(i)))
                        savedApList.remove(forgottenApList.get(i));
                }
            }
            apListExistInMesh.putAll(savedApList);
            for (AccessPointDevice accp : savedApList.values()) {
                if (!this.apMap.containsKey(accp.getIp()))
                    this.apMap.put(accp.getIp(), accp);
            }
        }


    }

    /**
     * Plain substring check for the gateway device type in the description text.
     */
    private boolean isRootDevice(String rootDescXml) {
        return rootDescXml.contains("urn:schemas-upnp-org:device:InternetGatewayDevice:1");

    }

    /**
     * First compares the connected Wi-Fi BSSID with the AP's two stored MAC addresses; an
     * exception, a null BSSID or a zero placeholder counts as no match. If that fails, a non-null
     * deviceList is searched for a StaDevice whose MAC equals this phone's MAC.
     */
    public boolean isMyClientIncluded(List<Device> deviceList, String macAddress, String mac2gAddress) {
        boolean myClientIsConnected = false;
        try {
            String bssid = NetworkUtilities.getConnectedWifiBssid(app.getApplicationContext());
            if (bssid != null && !bssid.equals("00:00:00:00:00:00")) {
                if (bssid.equals(mac2gAddress) || bssid.equals(macAddress)) {
                    myClientIsConnected = true;
                } else
                    myClientIsConnected = false;
            } else
                myClientIsConnected = false;
        } catch (Exception e) {
            myClientIsConnected = false;
        }

        if (!myClientIsConnected) {
            if (deviceList != null)
                for (Device device : deviceList) {
                    if (device instanceof StaDevice) {
                        StaDevice staDevice = (StaDevice) device;
                        String apMac = staDevice.getMac();
                        if (apMac.equals(retrieveMyClientWifiMac())) {
                            myClientIsConnected = true;
                            break;
                        }
                    }
                }
        }
        return myClientIsConnected;
    }

    /**
     * Only the token saved in preferences counts here, not the in-memory authTokenMap.
     */
    public boolean hasAuthToken(String ip) {
        String serialNumber = serialNumberMap.get(ip);
        String token = userPreferences.getLastValidAuthToken(serialNumber);
        return !ValidationUtilities.isNullOrEmpty(token);
    }

    /**
     * Ignores an IP with no known serial and a null token; otherwise the token goes to memory,
     * preferences and the database. Exceptions are swallowed, so a failed save gives no signal to
     * the caller.
     */
    public void triggerLogInSuccessful(String ip, String authToken, String username, String password) {
        try {
            String serialNumber = serialNumberMap.get(ip);
            if (ValidationUtilities.isNullOrEmpty(serialNumber))
                return;
            if (authToken == null)
                return;

            authTokenMap.put(serialNumber, authToken);
            Log.d("Air", "serial: " + serialNumber + " AuthToken saved");
            LoginParams loginParams = new LoginParams(username, password);
            userPreferences.onLoggedIn(serialNumber, authToken, loginParams);
            RealmManager.updateDeviceAuthToken(serialNumber, authToken);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the in-memory token; preferences are told only when loginFailed is true, so a token
     * failure alone keeps the saved login.
     */
    public void triggerCredentialsInvalid(String ip, boolean loginFailed) {
        String serialNumber = serialNumberMap.get(ip);
        if (ValidationUtilities.isNullOrEmpty(serialNumber))
            return;

        authTokenMap.remove(serialNumber);
        if (loginFailed) {
            userPreferences.onLoginInvalid(serialNumber);
        }
    }

    /**
     * Maps the gateway IP to false and every other IP to true; natural Boolean order puts false
     * first, so the gateway comes first. Guava's sortedCopy is stable, so other IPs keep their
     * order. A null element throws.
     */
    Function<String, Boolean> gatewayOrderingFunction = new Function<String, Boolean>() {
        @Override
        public Boolean apply(@Nullable String input) {
            return !input.equals(getGateWayDeviceIp());
        }
    };

    public List<String> getOrderedListByGatewayAp(List<String> listToOrder) {
        return Ordering.natural().onResultOf(gatewayOrderingFunction).sortedCopy(listToOrder);
    }

    /**
     * Same scheme for AP objects, using each AP's own gateway flag rather than the gateway IP.
     */
    Function<AccessPointDevice, Boolean> gatewayLinkedSetOrderingFunction = new Function<AccessPointDevice, Boolean>() {
        @Override
        public Boolean apply(@Nullable AccessPointDevice input) {
            return !input.isGatewayAp();
        }
    };

    public List<AccessPointDevice> getOrderedSetByGatewayAp(Collection<AccessPointDevice> setToOrder) {
        return Ordering.natural().onResultOf(gatewayLinkedSetOrderingFunction).sortedCopy(setToOrder);
    }

    public ConfigDevice getGatewayAp() {
        return gatewayAp;
    }

    public synchronized boolean isGatewayApAlive() {
        return gatewayApAlive;
    }

    /**
     * Acts only on a real change, so repeated calls with the same value post nothing.
     */
    public synchronized void setGatewayApAlive(boolean alive) {
        app.LOGGER.info("setGatewayApAlive -> gatewayApAlive:  " + alive);
        if (this.gatewayApAlive != alive) {
            this.gatewayApAlive = alive;
            app.LOGGER.warning("GatewayApStatusChange -> gatewayApAlive:  " + alive);
            onGatewayApStatusChange(alive);
        }
    }

    /**
     * Prefers this run's token and falls back to the last valid one in preferences; an IP with no
     * known serial looks both up under a null key.
     */
    public @Nullable
    String getAuthToken(String ip) {
        String serialNumber = serialNumberMap.get(ip);
        String authToken = authTokenMap.get(serialNumber);
        if (ValidationUtilities.isNullOrEmpty(authToken))
            authToken = userPreferences.getLastValidAuthToken(serialNumber);

        return authToken;
    }

    public int getMeshTypeCount() {
        return meshTypeCount;
    }

    public @Nonnull
    String getLanguageCode() {
        return languageCode;
    }

    public LinkedHashSet<String> getDiscoveredApSet() {
        return discoveredApSet;
    }

    public LinkedHashSet<String> getUnDiscoveredApSet() {
        return unDiscoveredApSet;
    }

    public HashMap<String, List<Device>> getDevicesMap() {
        return devicesMap;
    }

    /**
     * True when any saved AP of the gateway's mesh is not marked discovered; false when the map is
     * empty.
     */
    public boolean existsAnyUndiscoveredApInMesh(){
        for(AccessPointDevice ap:apListExistInMesh.values()){
            if (!ap.isDiscovered())
                return true;
        }
        return false;
    }

    /**
     * Returns an empty string when no gateway IP is known or its system response is missing; it
     * can return null when the stored result has no mesh id.
     */
    public String getGatewayApMeshId(){
        String meshId="";
        String gatewayApIp=getGateWayDeviceIp();
        String gatewayApSerialNumber=serialNumberMap.get(gatewayApIp);
        if (!ValidationUtilities.isNullOrEmpty(gatewayApIp)){
            GetSystemResponse systemResponse=getSystemResponseMap().get(gatewayApSerialNumber);
            if (systemResponse!=null){
                SystemResult systemResult=systemResponse.getResult();
                if (systemResult!=null)
                    meshId=systemResult.getMesh_id();
            }
        }
        return meshId;
    }

    /**
     * Empty string until setGateWayDeviceIp finds a gateway, and again after clearAll.
     */
    public String getGateWayDeviceIp() {
        return gateWayDeviceIp;
    }

    /**
     * Token for the gateway IP, by the same lookup as getAuthToken.
     */
    public String getGateWayDeviceToken() {
        return getAuthToken(gateWayDeviceIp);
    }

    /**
     * Live list; clearAll replaces it with a new one, so a held reference goes stale.
     */
    public List<String> getForgottenApList() {
        return forgottenApList;
    }

    public List<String> getForgottenClientList(){return forgottenClientList;}

    public HashMap<String, String> getSerialNumberMap() {
        return serialNumberMap;
    }

    /**
     * Returns a new map with only the APs whose mesh id equals the gateway's mesh id. A null mesh
     * id returns the live apMap itself; an empty one returns an empty map, because entries are
     * copied only for a non-empty id. Any exception returns the live map.
     */
    public HashMap<String, AccessPointDevice> getApMap() {
        HashMap<String, AccessPointDevice> currentMeshList = new HashMap<>();
        String myMeshId=getGatewayApMeshId();
        if (myMeshId == null)
            return apMap;
        try {
            if (apMap != null & apMap.entrySet() != null) {
                for (Map.Entry<String, AccessPointDevice> entry : apMap.entrySet()) {
                    String key = entry.getKey();
                    AccessPointDevice value = entry.getValue();
                    if (value != null && !ValidationUtilities.isNullOrEmpty(myMeshId)) {
                        String apMesh = value.getMesh_id();
                        if (apMesh != null && apMesh.equals(myMeshId))
                            currentMeshList.put(key, value);
                    }
                }
            }
        }catch (Exception e){
            currentMeshList=apMap;
        }
        return currentMeshList;
    }

    public Handler getHandler() {
        return handler;
    }

    public Map<String, GetSystemResponse> getSystemResponseMap() {
        return systemResponseMap;
    }

    /**
     * These synchronized getters guard only the read of the field; the returned set is the live
     * one.
     */
    public synchronized Set<String> getRootDeviceIpSet() {
        return rootDeviceIpSet;
    }



    public List<Device> getFriendlyInfoList() {
        return friendlyInfoList;
    }

    public void setFriendlyInfoList(List<Device> friendlyInfoList) {
        this.friendlyInfoList = friendlyInfoList;
    }

    public synchronized LinkedHashSet<String> getValidDeviceIpSet() {
        return validDeviceIpSet;
    }

    /**
     * Throws at once if the JSON-RPC model was never set, instead of failing later inside a
     * request.
     */
    public JsonRpcModel getJsonRpcModel() {
        return Preconditions.checkNotNull(jsonRpcModel);
    }

    /**
     * Counts registered IPs, including saved mesh APs added by GatewayApReadyEvent.
     */
    public int getFoundDeviceCount() {
        return validDeviceIpSet.size();
    }

    /* End Timer PART */

    public @Nonnull
    BusProvider getBus() {
        return Preconditions.checkNotNull(bus);
    }

    public ReplayBusProvider getReplayBus(){
        return replayBus;
    }

    /**
     * Uses the queue built with the SSL socket factory given to VolleyHelper; sendHttpRequest uses
     * the plain queue.
     */
    public void sendSecureHttpRequest(Request request) {
        VolleyLog.d("Adding HTTPS request to queue: %s", request.getUrl());
        volleyHelper.getSecureRequestQueue().add(request);
    }

    public void sendHttpRequest(Request request) {
        VolleyLog.d("Adding request to queue: %s", request.getUrl());
        volleyHelper.getRequestQueue().add(request);
    }

    /**
     * Posts WarningEvent first, so listeners are told even when no dialog can be shown.
     */
    void showDialog() {
        bus.post(new WarningEvent());
        AlertDialog.Builder builder;
        // The builder takes the foreground activity when there is one, otherwise the application
        // context.
        if (app.getForegroundActivity() != null)
            builder = new AlertDialog.Builder(app.getForegroundActivity());
        else
            builder = new AlertDialog.Builder(app);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.menu_ayarlar);
        builder.setTitle(app.getString(R.string.attension));
        builder.setMessage(app.getString(R.string.guest_network_blocking_warning));
        // A dialog needs an activity's window; with none in front, only the WarningEvent tells of it.
        if (app.getForegroundActivity() != null)
            builder.show();
    }

    /**
     * Asks the gateway for its guest network and decides whether the phone is on it. Precondition:
     * the gateway's serial must already have a version response, since it is read before the IP is
     * checked. Nothing is sent when the IP is empty or no token is saved in preferences.
     */
    public void sendGetGuestNetworkRequest(){
        Log.d("air","GetGuestNetworkRequest sent");
        String ip=getGateWayDeviceIp();
        final String serialNumber = serialNumberMap.get(ip);
        final String version=versionResponseMap.get(serialNumber).getResult().getVersion();
        if (!ValidationUtilities.isNullOrEmpty(ip)) {
            final String authToken=getAuthToken(ip);
            if (hasAuthToken(ip))
            getJsonRpcModel().sendGetGuestNetworkRequest(version,ip,authToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onBackpressureLatest()
                    .retry(Configuration.MAX_RETRY_COUNT)
                    .subscribe(new Consumer<GetGuestNetworkResponse>() {
                        @Override
                        public void accept(final GetGuestNetworkResponse getGuestNetworkResponse) throws Exception {
                            if (getGuestNetworkResponse != null) {
                                try {

                                    if (getGuestNetworkResponse.getError() != null) {
                                        throw new JsonRpcException.ServiceRequestFailedException(getGuestNetworkResponse.getError().getCode(), getGuestNetworkResponse.getError().getMessage());
                                    }
                                    final GuestNetworkResult guestNetworkResult = getGuestNetworkResponse.getResult();
                                    if (guestNetworkResult != null) {
                                        // The name is cached for getGuestNetworkName and saved
                                        // under the gateway's mesh id.
                                        guestNetworkName = guestNetworkResult.getName();
                                        userPreferences.saveGuestNetworkName(getGatewayApMeshId(),guestNetworkName);
                                        String connectedWifiSsid = NetworkUtilities.getConnectedWifiSsid(app);

                                        // Substring match, so a guest name "Guest" also matches a
                                        // connected SSID such as "Guest-5G".
                                        if (connectedWifiSsid.contains(guestNetworkResult.getName())) {
                                            connectedToGuestNetwork = true;
                                            getBus().post(new ConnectedToGuestNetworkEvent());
                                            Log.d("event", "ConnectedToGuestNetworkEvent");
                                            app.LOGGER.info("ConnectedToGuestNetworkEvent posted");
                                        }else{
                                            connectedToGuestNetwork = false;
                                            // Not on the guest network: GatewayApReadyEvent goes
                                            // to both buses and lets undiscovered APs be listed.
                                            getBus().post(new GatewayApReadyEvent(ip));
                                            Log.d("event", "GatewayApReadyEvent posted");
                                            app.LOGGER.info("GatewayApReadyEvent posted");
                                            getReplayBus().post(new GatewayApReadyEvent(ip));
                                        }
                                    }
                                } catch (final Exception e) {
                                    // Only login or token failures are handled; the credentials
                                    // are invalidated and a failed LoginResponseReceivedEvent is
                                    // posted. Other errors are dropped.
                                    if (e instanceof JsonRpcException.ServiceRequestFailedException) {
                                        JsonRpcException.ServiceRequestFailedException exception = (JsonRpcException.ServiceRequestFailedException) e;
                                        if (ApiUtilities.isloginFailed(exception) || ApiUtilities.isTokenFailed(exception)) {
                                            triggerCredentialsInvalid(ip, ApiUtilities.isloginFailed(exception));
                                            getBus().post(new LoginResponseReceivedEvent(ip, null, false, false));
                                        }
                                    }
                                }

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        }
    }

    public boolean isConnectedToGuestNetwork(){
        return connectedToGuestNetwork;
    }

    /**
     * Logs in with the default credentials after the gateway is found. The version falls back to
     * 1.0.0 when none is stored for the serial. On success the token is saved, a
     * LoginResponseReceivedEvent marked default is posted, and for the gateway the guest-network
     * check follows.
     */
    public void sendDefaultLoginRequest(final String ip) {
        final String serialNumber = serialNumberMap.get(ip);
        String version = "1.0.0";
        try {
            version = versionResponseMap.get(serialNumber).getResult().getVersion();
        }
        catch (Exception e){}
        getJsonRpcModel().sendLoginRequest(version, ip, Configuration.DEFAULT_USERNAME, Configuration.DEFAULT_PASSWORD)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .subscribe(new Consumer<LoginResponse>() {
                    @Override
                    public void accept(final LoginResponse loginResponse) throws Exception {
                        try {
                            com.mivino.applibrary.api.entities.Error error = loginResponse.getError();
                            if (error != null)
                                throw new JsonRpcException.ServiceRequestFailedException(error.getCode(), error.getMessage());
                            triggerLogInSuccessful(ip, loginResponse.getResult().getToken(), Configuration.DEFAULT_USERNAME, Configuration.DEFAULT_PASSWORD);
                            getBus().post(new LoginResponseReceivedEvent(ip, loginResponse, true, true));
                            if (getGateWayDeviceIp().equals(ip))
                                sendGetGuestNetworkRequest();
                        } catch (Exception e) {
                            if (e instanceof JsonRpcException.ServiceRequestFailedException) {
                                JsonRpcException.ServiceRequestFailedException exception = (JsonRpcException.ServiceRequestFailedException) e;
                                // A rejected default login posts the failure only when an activity
                                // is showing, otherwise sets showLogin; unlike sendLoginRequest no
                                // toast is shown and nothing is invalidated.
                                if (ApiUtilities.isloginFailed(exception) || ApiUtilities.isTokenFailed(exception)) {
                                    if (app.getForegroundActivity() != null)
                                        getBus().post(new LoginResponseReceivedEvent(ip, loginResponse, false, true));
                                    else
                                        showLogin = true;
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Logs in with credentials from the user, falling back to version 1.0.0 when none is stored.
     * Success saves the token and the given credentials, posts a non-default
     * LoginResponseReceivedEvent and, for the gateway, starts the guest-network check.
     */
    public void sendLoginRequest(final String ip, final String userName, final String pass) {
        final String serialNumber = serialNumberMap.get(ip);
        String version = "1.0.0";
        try {
            version = versionResponseMap.get(serialNumber).getResult().getVersion();
        }
        catch (Exception e){}

        getJsonRpcModel().sendLoginRequest(version, ip, userName, pass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .subscribe(new Consumer<LoginResponse>() {
                    @Override
                    public void accept(final LoginResponse loginResponse) throws Exception {
                        try {
                            com.mivino.applibrary.api.entities.Error error = loginResponse.getError();
                            if (error != null)
                                throw new JsonRpcException.ServiceRequestFailedException(error.getCode(), error.getMessage());
                            triggerLogInSuccessful(ip, loginResponse.getResult().getToken(), userName, pass);
                            Log.d("air","LoginResponseReceivedEvent"+loginResponse.toString());
                            getBus().post(new LoginResponseReceivedEvent(ip, loginResponse, true, false));
                            if (getGateWayDeviceIp().equals(ip))
                                sendGetGuestNetworkRequest();
                        } catch (final Exception e) {
                            if (e instanceof JsonRpcException.ServiceRequestFailedException) {
                                JsonRpcException.ServiceRequestFailedException exception = (JsonRpcException.ServiceRequestFailedException) e;
                                if (ApiUtilities.isloginFailed(exception) || ApiUtilities.isTokenFailed(exception)) {
                                    // A rejected user login shows a toast, invalidates the stored
                                    // credentials when the login itself failed, then posts the
                                    // failure or sets showLogin when no activity is showing.
                                    Toast.makeText(app.getApplicationContext(), app.getResources().getString(R.string.invalid_credentials), Toast.LENGTH_SHORT).show();
                                    triggerCredentialsInvalid(ip, ApiUtilities.isloginFailed(exception));
                                    if (app.getForegroundActivity() != null)
                                        getBus().post(new LoginResponseReceivedEvent(ip, loginResponse, false, false));
                                    else
                                        showLogin = true;
                                }
                            }

                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Resets discovery state so a new scan starts from nothing. Timers are stopped with
     * shutdownNow, which interrupts running tasks; startScheduledRequests builds new executors.
     * setGatewayApAlive(false) posts a status change if the gateway was alive and Wi-Fi is
     * connected.
     */
    public synchronized void clearAll() {
        Log.d("air","All Data cleared");
        app.LOGGER.severe("All Data cleared");
        apMap.clear();
        friendlyInfoList.clear();
        rootDeviceIpSet.clear();
        validDeviceIpSet.clear();
        serialNumberMap.clear();
        devicesMap.clear();
        systemResponseMap.clear();
        unManagableApSet.clear();
        discoveredApSet.clear();
        unDiscoveredApSet.clear();
        gateWayDeviceIp = "";
        gatewayAp=null;
        apListExistInMesh.clear();
        authTokenMap.clear();
        configurationResponseMap.clear();
        clientMap.clear();
        setGatewayApAlive(false);
        guestNetworkName="";
        // New lists rather than clear(), so lists handed out earlier keep their contents.
        forgottenApList=new ArrayList<>();
        forgottenClientList=new ArrayList<>();
        topologyTimer.shutdownNow();
        friendlyInfoTimer.shutdownNow();
        Log.d("Air","topologyTimer shutdownNow");
        Log.d("Air","friendlyInfoTimer shutdownNow");
        app.LOGGER.severe("topologyTimer shutdownNow");
        app.LOGGER.severe("friendlyInfoTimer shutdownNow");
        meshTypeCount = 0;
        fastSsdpMode=false;
        continueProcess=false;
        defaultSsidFragmentSaveTime=null;
    }

    /**
     * Two entries per AP, the MAC and the 2g MAC, in apMap iteration order; values are added even
     * when null.
     */
    public List<String> retrieveAllMacAddressesOfApDevices() {
        List<String> macAddresses = new ArrayList<>();
        if (apMap != null && apMap.values().size() > 0) {
            for (AccessPointDevice accp : apMap.values()) {
                macAddresses.add(accp.getMacAddress());
                macAddresses.add(accp.getMac2gAddress());
            }
        }
        return macAddresses;
    }

    /**
     * Removes one box by IP from the IP-keyed sets and, through its serial, from the serial-keyed
     * maps; the serial is read before serialNumberMap loses it.
     */
    public void removeDevice(String deviceIp) {
        rootDeviceIpSet.remove(deviceIp);
        String serial = serialNumberMap.get(deviceIp);
        devicesMap.remove(serial);
        apMap.remove(deviceIp);
        serialNumberMap.remove(deviceIp);
        systemResponseMap.remove(serial);
        configurationResponseMap.remove(serial);
        friendlyInfoMap.remove(serial);
        validDeviceIpSet.remove(deviceIp);
        unManagableApSet.remove(deviceIp);
        discoveredApSet.remove(deviceIp);
        unDiscoveredApSet.remove(deviceIp);
    }

    /**
     * The foreground activity is cast to BaseActivity, so it must be one.
     */
    public void updateConnectionStatus(boolean connected){
        final ApiActivity foregroundActivity = app.getForegroundActivity();
        if (foregroundActivity!=null)
            ((BaseActivity)foregroundActivity).updateConnectionStatus(connected);
    }

    /**
     * The event is posted only while on Wi-Fi; on other networks the change is not announced.
     */
    public void onGatewayApStatusChange(boolean isAlive) {
        if (NetworkUtilities.isConnectedWifi(app)) {
            Log.d("event", "GatewayApStatusChangedEvent. gatewayApAlive: " + isAlive);
            app.LOGGER.severe("GatewayApStatusChangedEvent. gatewayApAlive: " + isAlive);
            getBus().post(new GatewayApStatusChangedEvent(isAlive));
        }

    }

    void onApplicationStatusChanged() {
        final ApiActivity foregroundActivity = app.getForegroundActivity();
        if (foregroundActivity != null)
            ((BaseActivity) foregroundActivity).onApplicationStatusChanged();
    }

    /**
     * Turkish locale gets date and time with seconds; other locales get the short date only. A
     * null date gives an empty string.
     */
    public @Nonnull
    String formatDate(@Nullable final Date date) {
        if (date == null) return "";

        final DateFormat format;
        if ("tr".equals(this.locale.getLanguage()))
            format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", this.locale);
        else
            format = DateFormat.getDateInstance(DateFormat.SHORT, this.locale);

        return format.format(date);
    }

    /**
     * Seconds elapsed since leftTime; null or a time in the future gives 0.
     */
    public long getLeftTime(Date leftTime) {
        if (leftTime == null) {
            return 0;
        }
        long different = new Date().getTime() - leftTime.getTime();

        if (different < 0)
            return 0;

        long seconds = TimeUnit.MILLISECONDS.toSeconds(different);
        return seconds;
    }

    /**
     * Builds a duration text from the two largest units, taking years as 365 days and months as 30
     * days. Each level removes its whole units, recurses on the rest, and keeps the text up to the
     * first space at or after index 3 of the result. Example: 90061000 ms is 1 day plus 3661000
     * ms; that gives 1 hour plus 61000 ms, then 1 minute plus 1000 ms, then "1 second ". So the
     * minute level yields "1 minute 1 second", the hour level "1 hour 1 minute", and the result is
     * "1 day 1 hour".
     */
    public String formatTimeInMillis(@Nullable long date) {

        long diffYear = TimeUnit.MILLISECONDS.toDays(date) / 365;
        int currentYear = (int) diffYear;
        if (currentYear != 0) {
            long firstYear = currentYear * 365;
            // Subtracts the whole years in milliseconds; the product is computed in long because
            // firstYear is long.
            date = date - (firstYear * 24 * 60 * 60 * 1000);
            String currentYears = formatTimeInMillis(date);
            if (currentYear > 1)
                return currentYear + " " + app.getResources().getString(R.string.time_dif_years) + " " + currentYears.substring(0, currentYears.indexOf(" ", 3));
            else
                return currentYear + " " + app.getResources().getString(R.string.time_dif_year) + " " + currentYears.substring(0, currentYears.indexOf(" ", 3));
        }

        long diffMonth = TimeUnit.MILLISECONDS.toDays(date) / 30;
        int currentMonth = (int) diffMonth;
        if (currentMonth != 0) {
            long firstMonth = currentMonth * 30;
            date = date - (firstMonth * 24 * 60 * 60 * 1000);
            String currentMonths = formatTimeInMillis(date);
            if (currentMonth > 1)
                return currentMonth + " " + app.getResources().getString(R.string.time_dif_months) + " " + currentMonths.substring(0, currentMonths.indexOf(" ", 3));
            else
                return currentMonth + " " + app.getResources().getString(R.string.time_dif_month) + " " + currentMonths.substring(0, currentMonths.indexOf(" ", 3));
        }

        long diffWeek = TimeUnit.MILLISECONDS.toDays(date) / 7;
        int currentWeek = (int) diffWeek;
        if (currentWeek != 0) {
            long firstWeek = currentWeek * 7;
            date = date - (firstWeek * 24 * 60 * 60 * 1000);
            String currentWeeks = formatTimeInMillis(date);
            if (currentWeek > 1)
                return currentWeek + " " + app.getResources().getString(R.string.time_dif_weeks) + " " + currentWeeks.substring(0, currentWeeks.indexOf(" ", 3));
            else
                return currentWeek + " " + app.getResources().getString(R.string.time_dif_week) + " " + currentWeeks.substring(0, currentWeeks.indexOf(" ", 3));
        }

        long diffDay = TimeUnit.MILLISECONDS.toDays(date);
        int currentDay = (int) diffDay;
        if (currentDay != 0) {
            long firstDay = currentDay;
            date = date - (firstDay * 24 * 60 * 60 * 1000);
            String currentDays = formatTimeInMillis(date);
            if (currentDay > 1)
                return currentDay + " " + app.getResources().getString(R.string.time_dif_days) + " " + currentDays.substring(0, currentDays.indexOf(" ", 3));
            else
                return currentDay + " " + app.getResources().getString(R.string.time_dif_day) + " " + currentDays.substring(0, currentDays.indexOf(" ", 3));
        }

        long diffHour = TimeUnit.MILLISECONDS.toHours(date);
        int currentHour = (int) diffHour;
        if (currentHour != 0) {
            long firstHour = currentHour;
            date = date - (firstHour * 60 * 60 * 1000);
            String currentHours = formatTimeInMillis(date);
            if (currentHour > 1)
                return currentHour + " " + app.getResources().getString(R.string.time_dif_hours) + " " + currentHours.substring(0, currentHours.indexOf(" ", 3));
            else
                return currentHour + " " + app.getResources().getString(R.string.time_dif_hour) + " " + currentHours.substring(0, currentHours.indexOf(" ", 3));

        }

        long diffMinute = TimeUnit.MILLISECONDS.toMinutes(date);
        int currentMinute = (int) diffMinute;
        if (currentMinute != 0) {
            date = date - (diffMinute * 60 * 1000);
            String currents = formatTimeInMillis(date);
            if (currentMinute > 1)
                return currentMinute + " " + app.getResources().getString(R.string.time_dif_minutes) + " " + currents.substring(0, currents.indexOf(" ", 3));
            else
                return currentMinute + " " + app.getResources().getString(R.string.time_dif_minute) + " " + currents.substring(0, currents.indexOf(" ", 3));
        }

        // Zero and one seconds use the singular word, two or more the plural; this text ends with
        // a space that the caller's substring cuts off.
        long diffSecond = TimeUnit.MILLISECONDS.toSeconds(date);
        int currentSecond = (int) diffSecond;
        String currents;
        if (currentSecond > 1)
            currents = currentSecond + " " + app.getResources().getString(R.string.time_dif_seconds) + " ";
        else
            currents = currentSecond + " " + app.getResources().getString(R.string.time_dif_second) + " ";

        return currents;
    }

    /**
     * Same two-unit text as formatTimeInMillis, but for the time elapsed since date. Each level
     * moves the date forward by the whole units found and recurses, so the remainder is measured
     * from the moved date to now. A null or future date gives an empty string.
     */
    public @Nonnull
    String formatleftTime(@Nullable final Date date) {
        if (date == null) return "";
        long diffCurrent = new Date().getTime() - date.getTime();
        if (diffCurrent < 0)
            return "";

        long diffYear = TimeUnit.MILLISECONDS.toDays(diffCurrent) / 365;
        int currentYear = (int) diffYear;
        if (currentYear != 0) {
            // Units are added in long arithmetic because diffYear is long, so the millisecond
            // product does not overflow int.
            Date firstYear = new Date(date.getTime() + diffYear * 365 * 24 * 60 * 60 * 1000);
            String currentYears = formatleftTime(firstYear);
            if (currentYear > 1)
                return currentYear + " " + app.getResources().getString(R.string.time_dif_years) + " " + currentYears.substring(0, currentYears.indexOf(" ", 3));
            else
                return currentYear + " " + app.getResources().getString(R.string.time_dif_year) + " " + currentYears.substring(0, currentYears.indexOf(" ", 3));
        }

        long diffMonth = TimeUnit.MILLISECONDS.toDays(diffCurrent) / 30;
        int currentMonth = (int) diffMonth;
        if (currentMonth != 0) {
            Date firstMonth = new Date(date.getTime() + diffMonth * 30 * 24 * 60 * 60 * 1000);
            String currentMonths = formatleftTime(firstMonth);
            if (currentMonth > 1)
                return currentMonth + " " + app.getResources().getString(R.string.time_dif_months) + " " + currentMonths.substring(0, currentMonths.indexOf(" ", 3));
            else
                return currentMonth + " " + app.getResources().getString(R.string.time_dif_month) + " " + currentMonths.substring(0, currentMonths.indexOf(" ", 3));
        }

        long diffWeek = TimeUnit.MILLISECONDS.toDays(diffCurrent) / 7;
        int currentWeek = (int) diffWeek;
        if (currentWeek != 0) {
            Date firstWeek = new Date(date.getTime() + diffWeek * 7 * 24 * 60 * 60 * 1000);
            String currentWeeks = formatleftTime(firstWeek);
            if (currentWeek > 1)
                return currentWeek + " " + app.getResources().getString(R.string.time_dif_weeks) + " " + currentWeeks.substring(0, currentWeeks.indexOf(" ", 3));
            else
                return currentWeek + " " + app.getResources().getString(R.string.time_dif_week) + " " + currentWeeks.substring(0, currentWeeks.indexOf(" ", 3));
        }

        long diffDay = TimeUnit.MILLISECONDS.toDays(diffCurrent);
        int currentDay = (int) diffDay;
        if (currentDay != 0) {
            Date firstDay = new Date(date.getTime() + diffDay * 24 * 60 * 60 * 1000);
            String currentDays = formatleftTime(firstDay);
            if (currentDay > 1)
                return currentDay + " " + app.getResources().getString(R.string.time_dif_days) + " " + currentDays.substring(0, currentDays.indexOf(" ", 3));
            else
                return currentDay + " " + app.getResources().getString(R.string.time_dif_day) + " " + currentDays.substring(0, currentDays.indexOf(" ", 3));
        }

        long diffHour = TimeUnit.MILLISECONDS.toHours(diffCurrent);
        int currentHour = (int) diffHour;
        String currents;
        if (currentHour != 0) {
            Date firstHour = new Date(date.getTime() + diffHour * 60 * 60 * 1000);
            String currentHours = formatleftTime(firstHour);
            if (currentHour > 1)
                return currentHour + " " + app.getResources().getString(R.string.time_dif_hours) + " " + currentHours.substring(0, currentHours.indexOf(" ", 3));
            else
                return currentHour + " " + app.getResources().getString(R.string.time_dif_hour) + " " + currentHours.substring(0, currentHours.indexOf(" ", 3));

        }

        long diffMinute = TimeUnit.MILLISECONDS.toMinutes(diffCurrent);
        int currentMinute = (int) diffMinute;
        if (currentMinute != 0) {
            Date firstMinute = new Date(date.getTime() + diffMinute * 60 * 1000);
            String currentMinutes = formatleftTime(firstMinute);
            if (currentMinute > 1)
                return currentMinute + " " + app.getResources().getString(R.string.time_dif_minutes) + " " + currentMinutes.substring(0, currentMinutes.indexOf(" ", 3));
            else
                return currentMinute + " " + app.getResources().getString(R.string.time_dif_minute) + " " + currentMinutes.substring(0, currentMinutes.indexOf(" ", 3));
        }

        long diffSecond = TimeUnit.MILLISECONDS.toSeconds(diffCurrent);
        int currentSecond = (int) diffSecond;
        if (currentSecond > 1)
            currents = currentSecond + " " + app.getResources().getString(R.string.time_dif_seconds) + " ";
        else
            currents = currentSecond + " " + app.getResources().getString(R.string.time_dif_second) + " ";

        return currents;
    }

    /**
     * Hides decimals when the value is within 1E-5 above a whole number. Example: 3.000001 prints
     * as "3", while 2.5 keeps the locale's default fraction digits and prints as "2.5" in English.
     */
    public String formatNumber(Number number) {
        final NumberFormat format = NumberFormat.getInstance(this.locale);
        final double doubleValue = number.doubleValue();
        if (doubleValue - Math.floor(doubleValue) < 1E-5)
            format.setMaximumFractionDigits(0);

        return format.format(number);
    }

    /**
     * Formats now and parses it back in the default time zone, which drops the milliseconds;
     * returns null if parsing fails.
     */
    public Date getCurrentTime() {
        Calendar cal = Calendar.getInstance(this.locale);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String utcTime = sdf.format(cal.getTime());

        Date d = null;
        try {
            d = sdf.parse(utcTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    public String getGuestNetworkName() {
        if (guestNetworkName == null)
            return "";
        else
            return guestNetworkName;
    }

    /**
     * Builds registration form fields; the serial numbers of all known boxes are joined by
     * List.toString, for example "[S1, S2]", in the map's unspecified order.
     */
    public Map prepareRegistrationRequestParameters(String name, String surname, String email){
        Map kvPairs = new HashMap();

        ArrayList<String> snList = new ArrayList<>();

        kvPairs.put("StName", name);
        kvPairs.put("StSurname", surname);
        kvPairs.put("InCityCode", "cityCode");
        kvPairs.put("StTelFaxGSM", "phoneNumber");
        kvPairs.put("StMailAddress", email);

        HashMap<String, String> serialNumberMap = getSerialNumberMap();
        if(serialNumberMap != null) {
            for (String value : serialNumberMap.values()) {
                snList.add(value);
            }
            kvPairs.put("StSerialNo", snList.toString());
        }else{
            kvPairs.put("StSerialNo", "");
        }

        return kvPairs;
    }

    /**
     * Converts an "HH:mm" or "HH:mm:ss" UTC time of today to the device's time zone; input seconds
     * are ignored and printed as 00. Example: "08:30" with the device at UTC+3 gives "11:30".
     * Input without a colon or with non-numbers is returned unchanged.
     */
    public String convertUtcToLocalTime(String utcTime, boolean includeSeconds){
        String timeUtc = utcTime;
        try {
            SimpleDateFormat sdf;
            if(includeSeconds){
                sdf = new SimpleDateFormat("HH:mm:ss");
            }else{
                sdf = new SimpleDateFormat("HH:mm");
            }
            String[] time = timeUtc.split(":");
            String hour = time[0];
            String minute = time[1];

            // A leading zero is cut to one digit, so "08" becomes "8" and "00" becomes "0".
            if(hour.startsWith("0")){
                hour = hour.substring(1,2);
            }
            if(minute.startsWith("0")){
                minute = minute.substring(1,2);
            }

            int previousHour = Integer.valueOf(hour);
            int previousMinute = Integer.valueOf(minute);

            // Today's date is used, so the daylight-saving offset of the current day applies.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.HOUR_OF_DAY, previousHour);
            cal.set(Calendar.MINUTE, previousMinute);
            cal.set(Calendar.SECOND, 0);

            TimeZone currentTimezone = TimeZone.getDefault();
            sdf.setTimeZone(currentTimezone);
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            return timeUtc;
        }
    }

    /**
     * Reverse of convertUtcToLocalTime: a local "HH:mm" of today is printed in UTC. Example:
     * "11:30" at UTC+3 gives "08:30". Seconds are zeroed only when includeSeconds is true;
     * otherwise the format drops them anyway. Bad input is returned unchanged.
     */
    public String convertLocalTimeToUTCTime(String localTime, boolean includeSeconds){
        try {
            String[] time = localTime.split(":");
            String hour = time[0];
            String minute = time[1];

            if (hour.startsWith("0")) {
                hour = hour.substring(1, 2);
            }
            if (minute.startsWith("0")) {
                minute = minute.substring(1, 2);
            }

            int previousHour = Integer.valueOf(hour);
            int previousMinute = Integer.valueOf(minute);

            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.set(Calendar.HOUR_OF_DAY, previousHour);
            cal.set(Calendar.MINUTE, previousMinute);
            SimpleDateFormat sdf;
            if (includeSeconds){
                cal.set(Calendar.SECOND,0);
                sdf  = new SimpleDateFormat("HH:mm:ss");
            }else{
                sdf = new SimpleDateFormat("HH:mm");
            }

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(cal.getTime());

        }catch(Exception e){
            return localTime;
        }

    }

    /**
     * Public flag that screens read and set; this class does not change it.
     */
    public boolean isConnectedToGatewayShown() {
        return connectedToGatewayShown;
    }

    public void setConnectedToGatewayShown(boolean connectedToGatewayShown) {
        this.connectedToGatewayShown = connectedToGatewayShown;
    }
}
