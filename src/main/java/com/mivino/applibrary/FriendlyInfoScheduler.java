/*
 * The answer is parsed with ParseUtilities.topologyFileToList and cut down to its FriendlyInfo
 * records. The serial number is looked up from the IP in the model's serial number map only when
 * the answer arrives, and with none the list is dropped. A parse failure is only logged and leaves
 * the stored list as it was. An error answer sets the stopped flag, after which every run returns
 * before sending anything.
 */
package com.mivino.applibrary;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.api.entities.topology.FriendlyInfo;
import com.mivino.applibrary.base.ApiApplication;
import com.mivino.applibrary.base.Model;
import com.mivino.applibrary.util.ParseUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Polls one unit's /friendlyinfo.txt per run and keeps its clients' names in the model's friendly
 * info map under the unit's serial number. Like TopologyScheduler, it stops after a failed
 * request.
 */
public class FriendlyInfoScheduler implements Runnable {
    private final Model model;
    private final String ip;
    /**
     * Volatile because it is set in the error callback and read at the start of run(), which need
     * not run on the same thread.
     */
    private volatile boolean stopped = false;

    public FriendlyInfoScheduler(Model model, String ip) {
        this.model = model;
        this.ip = ip;
    }

    @Override
    public void run() {
        if (stopped)
            return;
        StringRequest request = new StringRequest("http://" + ip + "/friendlyinfo.txt",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String serialNumber = model.getSerialNumberMap().get(ip);
                        try {
                            List<Device> friendlyInfoList = new ArrayList<>();
                            for (Device device : ParseUtilities.topologyFileToList(response)) {
                                if (device instanceof FriendlyInfo)
                                    friendlyInfoList.add(device);
                            }
                            // An answer with no FriendlyInfo records still stores an empty list,
                            // which replaces the earlier one.
                            if (serialNumber != null)
                                model.getFriendlyInfoMap().put(serialNumber, friendlyInfoList);
                        } catch (IOException e) {
                            ApiApplication.LOGGER.warning("Friendly info of " + ip + " unreadable: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApiApplication.LOGGER.warning("Friendly info request stopped -> Ip: " + ip);
                stopped = true;
            }
        });
        // Each attempt waits 2000 ms and is retried Configuration.MAX_RETRY_COUNT times before the
        // error callback runs.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, Configuration.MAX_RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        model.sendHttpRequest(request);
    }
}
