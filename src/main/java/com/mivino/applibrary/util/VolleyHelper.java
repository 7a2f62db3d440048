package com.mivino.applibrary.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import javax.net.ssl.SSLSocketFactory;

/**
 * The model's Volley queues: one for HTTP and one for HTTPS with the given socket factory, each
 * made when first asked for. They are built here rather than by Volley.newRequestQueue, whose
 * fallback for old platforms needs the Apache HTTP client that current ones lack.
 */
public class VolleyHelper {
    private final Context context;
    private final SSLSocketFactory sslSocketFactory;
    private RequestQueue requestQueue;
    private RequestQueue secureRequestQueue;

    public VolleyHelper(Context context, SSLSocketFactory sslSocketFactory) {
        this.context = context.getApplicationContext();
        this.sslSocketFactory = sslSocketFactory;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = newRequestQueue(new HurlStack(), "volley");
        }
        return requestQueue;
    }

    public synchronized RequestQueue getSecureRequestQueue() {
        if (secureRequestQueue == null) {
            secureRequestQueue = newRequestQueue(new HurlStack(null, sslSocketFactory), "volley-secure");
        }
        return secureRequestQueue;
    }

    private RequestQueue newRequestQueue(HurlStack stack, String cacheFolder) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), cacheFolder)), new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
