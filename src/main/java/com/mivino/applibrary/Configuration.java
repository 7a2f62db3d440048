package com.mivino.applibrary;

import com.mivino.applibrary.util.Version;

/**
 * Central static settings read across the library. Non-final fields can be changed at runtime, so
 * readers should not cache them.
 */
public class Configuration {
    /**
     * Set true to force enable debug
     * */
    private static final boolean FORCE_DEBUG = false;

    public static final String REGISTRATION_URL = "https://companionapp.vendor.example";
    public static final String ACTIVATION_URL = "https://mobileapp.vendor.example/api/";
    public static final String CAPTIVE_PORTAL = "http://www.vendor-portal.example";
    public static final String HOME_PAGE = "http://www.vendor.example";
    public static final String UPDATER_URL = "http://apps.vendor.example/updates.json";
    public static final String PRIVACY_POLICY_URL_EN = "http://www.vendor.example/products/data-privacy-en.pdf";
    public static final String TERMS_OF_SERVICE_URL_EN = "http://www.vendor.example/products/terms-policy-en.pdf";

    public static final String PRIVACY_POLICY_URL_DE = "http://www.vendor.example/products/data-privacy-de.pdf";
    public static final String TERMS_OF_SERVICE_URL_DE = "http://www.vendor.example/products/terms-policy-de.pdf";

    public static final String PRIVACY_POLICY_URL_ES = "http://www.vendor.example/products/data-privacy-es.pdf";
    public static final String TERMS_OF_SERVICE_URL_ES = "http://www.vendor.example/products/terms-policy-es.pdf";

    public static final String SUPPORTED_DEVICE_LIST = "http://www.vendor.example/mobileapp/support";
    public static final String DEFAULT_USERNAME = "admin";
    public static final String DEFAULT_PASSWORD = "";
    public static final boolean PUBLISH_COMPRES_STATE = true;
    public static final boolean CLIENT_DEBUG_JSON_PRETTY_PRINT = false;

    public static final int RETRY_TIMEOUT = 2;
    public static final int MAX_RETRY_COUNT = 2;
    /**
     * 0x100000 is 1,048,576 bytes.
     */
    public static final int CLIENT_BYTE_ARRAY_POOL_SIZE = 0x100000;//1mb

    /**
     * Fixed when the class loads. With FORCE_DEBUG false, this follows the build type alone.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG || FORCE_DEBUG;
    /**
     * Request timeout in seconds.
     */
    public static int TIMEOUT_SECOND = 4;

    public static int ERROR_PARAMETER_MISSING = 50007;
    public static int ERROR_AP_OR_CLIENT_NOT_FOUND = 50008;
    public static int ERROR_INVALID_MESH_ID = 50011;
    public static int ERROR_AP_MANAGABLE = 50012;
    /**
     * Left at the int default of 0 unless assigned elsewhere.
     */
    public static int SUCCESS;

    public static int DEVICE_NODE_COUNT = 10;
    /**
     * Time interval to check the Internet connectivity, in seconds.
     */
    public static final long INTERNET_CONNECTIVITY_CHECK_TIME_INTERVAL = 5;

    /**
     * Topology polling interval.
     */
    public static final int TOPOLOGY_TIME_INTERVAL = 5;

    /**
     * Time interval to get the friendly name and auto add info.
     */
    public static final int FRIENDLY_INFO_TIME_INTERVAL = 5;

    /**
     * Forces analytics collection to stop.
     */
    public static final boolean ANALYTICKS_GA_FORCE_STOP = false;
    /**
     * Forces analytics events to be sent even in debug builds.
     */

    public static final boolean ANALYTICKS_GA_FORCE_NO_DRY_RUN = false;

    /**
     * In debug builds analytics events are only checked, not sent, unless forced otherwise.
     */
    public static final boolean ANALYTICKS_GA_DRY_RUN = BuildConfig.DEBUG && (!ANALYTICKS_GA_FORCE_STOP && !ANALYTICKS_GA_FORCE_NO_DRY_RUN);

    /**
     * Decides whether the dialog is shown when a new AP is found.
     */
    public static boolean SHOW_NEW_AP_FOUND_DIALOG = false;

    /**
     * Non-final so it can be switched at runtime. Read it at the point of use rather than copying
     * it.
     */
    public static boolean WORKING_WITH_CONNECTED_AP_TO_GW = true;

    /**
     * Non-final so it can be switched at runtime.
     */
    public static int AIRLOG_LEVEL_CODE = -5;


    /**
     * Thread pool size.
     */
    public static int THREAD_POOL_SIZE = 5;

    /**
     * Image reuse check.
     */
    public final static boolean IMAGE_ENABLE_IMAGE_REUSE = false;

    /**
     * Thread count for the image downloader.
     */
    public static final int IMAGE_WORKER_THREAD_COUNT = 3;
    /**
     * Logs image cache events.
     */
    public static final boolean IMAGE_DEBUG_LOG_CACHE_EVENTS = false;

    /**
     * Maximum size of the images the app stores on disk.
     */
    public static final int IMAGE_DISK_CACHE_MAX_SIZE = 10 * 1024 * 1024;

    /**
     * Size of the in-memory image cache as a fraction of app memory.
     */
    public final static float IMAGE_IN_MEMORY_CACHE_PERCENT = 0.05f;

    /**
     * Backup JSON-RPC version.
     */
    public static final Version JSON_RPC_VERSION = new Version("1.0.0");

    /**
     * Interval for the UPnP search.
     */
    public static int UPNP_SEARCH_TIMER_INTERVAL = 30;

    /**
     * Early interval for the UPnP search.
     */
    public static int UPNP_SEARCH_TIMER_INTERVAL_EARLY = 15;

    /**
     * Where the UPnP search is sent: the SSDP multicast group, unless the system property
     * ssdp.search.address names another address (tests and the start point it at this machine).
     */
    public static String SSDP_SEARCH_ADDRESS = System.getProperty("ssdp.search.address", "239.255.255.250");

    public static int SSDP_SEARCH_PORT = 1900;

    /**
     * Defaults to false until set.
     */
    public static boolean FIXED_ORIENTATION;

    public static int APFRIENDLYNAME_OPERATION_TIMER_INTERVAL = 5;
    public static int APSTATS_OPERATION_TIMER_INTERVAL = 4;
    public static int APUPDATE_OPERATION_TIMER_INTERVAL = 5;
    public static int REMOVE_CLIENT_DEVICES_TIMER_INTERVAL = 3;
    /**
     * Negative, unlike the other timer values here. Keep its sign when changing it.
     */
    public static int REMOVE_CLIENT_DEVICES_TIMER_INTERVAL_COUNT = -9;
    public static int TIMEOUT_COUNTER_LIMIT = 2;

    /**
     * Plain string, unlike JSON_RPC_VERSION, so it must be parsed before any version comparison.
     */
    public static String LATEST_SUPPORTED_JSONRPC_VERSION = "1.4.0";

    public static int TOKEN_FAILED = 10010;
    public static int LOGIN_FAILED = 10009;

    public static int HTTP_NOT_FOUND_EXCEPTION_CODE= 404;

    public static boolean INSTALLER_APPLICATION = false;


    public static int ERROR_INVALID_JSON = 50003;

    public static int ERROR_HTTP_CONNECTION= 50001;

    public static int ERROR_MISSING_TARGET_IP= 50004;


    /**
     * Request code for the coarse location permission.
     */
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1000;

    /**
     * Names only. Separate from the int codes above, and the SUCCESS constant here is unrelated to
     * the int field SUCCESS.
     */
    public enum ErrorState {
        INVALID_MESH_ID,
        INVALID_TOKEN,
        FAILED_TOKEN,
        INVALID_LOGIN,
        NO_CONNECTED_GW_AP,
        NO_MANAGABLE_DEVICE,
        SUCCESS
    }
    /***
     * A standart user who  already use  mesh network and connect to any web address through WEB Browser
     */
    public static final int REMOTE_URL_LOOKUP_STANDART_USER = 103;
    /***
     * A standart user who has remote URL and connect http://remoteurl address through WEB Browser
     */
    public static final int REMOTE_URL_LOOKUP_INSTALLER_WITH_REMOTE_URL = 100;

    /***
     * A standart user who has not remote URL and connect http://192.168.39.1 address through WEB Browser
     */
    public static final int REMOTE_URL_LOOKUP_INSTALLER_WITHOUT_REMOTE_URL = 101;

    /***
     * An Undefined Installer user who has remote URL
     */
    public static final int REMOTE_URL_LOOKUP_UNDEFINED_INSTALLER = 102;

    /***
     * Default state of the remote URL check.
     */
    public static final int REMOTE_URL_LOOKUP_UNKNOWN = 901;


    /**
     * The three application flags below default to a general build. Only the shown default of
     * ENABLE_CROSSWALK_PROJECT is true.
     */
    public static boolean STRONG_APPLICATION = false;

    public static boolean ENABLE_CROSSWALK_PROJECT = true;

    public static boolean TDC_APPLICATION = false;


}
