/*
 * Polls one access point's topology.txt over HTTP at the address in ip, parses the reply into a
 * Device list and folds it into the shared Model. On success it updates the model's mesh node
 * count, gateway IP and device map, computes per-client throughput, posts a
 * DeviceListChangedEvent, and hands the client-list, AP-entry and database updates to a thread
 * pool. On error it marks the AP down and writes the database without a topology. It then drops
 * the IP from the model's root and serial maps, sets the stopped flag so later run() calls send
 * nothing, and shuts the pool down.
 */
package com.mivino.applibrary;

import android.util.Log;

import com.mivino.applibrary.api.Utilities;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.entities.GetSystemResponse;
import com.mivino.applibrary.api.entities.SystemResult;
import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.api.entities.topology.StaDevice;
import com.mivino.applibrary.api.events.DeviceListChangedEvent;
import com.mivino.applibrary.base.ApiApplication;
import com.mivino.applibrary.base.Model;
import com.mivino.applibrary.database.RealmManager;
import com.mivino.applibrary.util.ParseUtilities;
import com.mivino.applibrary.util.ValidationUtilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance serves one AP address. Each run() sends at most one request, and the outcome
 * arrives later through the Volley listeners inside sendTopologyRequest.
 */
public class TopologyScheduler implements Runnable {

    public String ip;
    public final Model model;
    /**
     * The success and error listeners share this pool. The error path shuts it down, so each
     * submit first checks isShutdown/isTerminated and builds a new pool when needed.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(6);
    /**
     * Volatile so that a stop written by setStop from the Volley error callback is seen by
     * whichever thread calls run().
     */
    private volatile boolean stopped = false;

    public TopologyScheduler(Model model, String ip) {
        this.model = model;
        this.ip = ip;
    }

    @Override
    public void run() {
        if (!isStopped()) {
            sendTopologyRequest();
        }
    }

    /**
     * Does nothing when the model, its AP map or the entry for currentIp is missing. Otherwise it
     * refreshes the entry: device list, whether this phone's client appears under either AP MAC,
     * alive, gateway flag, and the topology date when one is given.
     */
    private void updateApDevice(String currentIp, List<Device> deviceList, Date date) {
        if (model != null) {
            if (model.getApMap() != null) {
                AccessPointDevice accessPointDevice = model.getApMap().get(currentIp);
                if (accessPointDevice != null) {
                    accessPointDevice.setDeviceList(deviceList);
                    accessPointDevice.setMyClientConnected(model.isMyClientIncluded(deviceList,accessPointDevice.getMacAddress(),accessPointDevice.getMac2gAddress()));
                    if(date!=null){
                        accessPointDevice.setLastTopologyDate(date);
                    }

                    accessPointDevice.setAlive(true);
                    if (model.getGateWayDeviceIp().equals(accessPointDevice.getIp())) {
                        accessPointDevice.setGatewayAp(true);
                    } else {
                        accessPointDevice.setGatewayAp(false);
                    }
                    try {
                        // Firmware is read only from a non-empty list. If retrieveFirmware throws,
                        // the firmware cached in the system response for this serial number is
                        // used instead, and the old value stays when no such response exists.
                        if (deviceList!=null && deviceList.size() > 0) {
                            accessPointDevice.setFirmware(Utilities.retrieveFirmware(deviceList));
                        }
                    } catch (Exception exception) {
                        GetSystemResponse getSystemResponse = model.getSystemResponseMap().get(accessPointDevice.getSerialNumber());
                        if (getSystemResponse != null) {
                            SystemResult getSystemResult = getSystemResponse.getResult();
                            if (getSystemResult != null) {
                                accessPointDevice.setFirmware(getSystemResult.getFirmware());
                            }
                        }
                    }
                }
            }
        }
    }

    private void sendTopologyRequest() {
        // The serial number is looked up now, before the request, because the error path later
        // removes this IP from the serial map.
        final String currentIp = ip;
        final String serialNumber = model.getSerialNumberMap().get(currentIp);

        ApiApplication.LOGGER.info("Topology Request -> " + "http://" + currentIp + "/topology.txt");
        // Formulate the request and handle the response.
        StringRequest request = new StringRequest("http://" + currentIp + "/topology.txt",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String deviceFirmware="",deviceMac="",deviceMac2Ghz="";
                            // Any exception from parsing onward is caught and printed, which skips
                            // every later step, including the change event.
                            final List<Device> deviceList = ParseUtilities.topologyFileToList(response);
                            Log.d("air", "Topology Success Response -> " + deviceList.toString());
                            ApiApplication.LOGGER.info("Topology Success Response -> " + deviceList.toString());
                            // The gateway IP is set from the new list before the background
                            // updateApDevice compares each AP's IP against it.
                            model.retrieveMeshNodeCount(deviceList);
                            //assign Gateway IP according to onResponse status
                            model.setGateWayDeviceIp(deviceList);

                            // Clients throughput
                            List<Device> prevDeviceList = model.getDevicesMap().get(serialNumber);//  previous deviceList
                            // The previous list for this serial number must be read before the put
                            // below overwrites it with the new list.
                            final HashMap<String, String> throughputMap = calculateThroughput(prevDeviceList, deviceList);
                            // One timestamp is shared by the client-list update, the AP entry and
                            // the database write.
                            final Date topologyDate =  model.getCurrentTime();

                            if (executorService.isShutdown() || executorService.isTerminated()) {
                                executorService = Executors.newFixedThreadPool(7);
                            }
                            executorService.submit(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs concurrently with the rest of this listener and with
                                    // the AP/database task.
                                    model.updateClientList(deviceList, topologyDate, ip, throughputMap);
                                }
                            });


                            //update deviceMap
                            model.getDevicesMap().put(serialNumber, deviceList);
                            // get previous device from ap list
                            HashMap<String, AccessPointDevice> apMap = model.getApMap();

                            // MACs and firmware are captured before the background task runs
                            // updateApDevice, which may overwrite the firmware. That way updateDb
                            // compares the stored firmware with the new one.
                            if (apMap != null) {
                                AccessPointDevice device = apMap.get(ip);
                                if (device != null) {
                                    deviceMac = device.getMacAddress();
                                    deviceMac2Ghz = device.getMac2gAddress();
                                    deviceFirmware = device.getFirmware();
                                }
                            }
                            final String finalDeviceMac5Ghz = deviceMac;
                            final String finalDeviceMac2Ghz = deviceMac2Ghz;
                            final String finalDeviceFirmware = deviceFirmware;

                            if (executorService.isShutdown() || executorService.isTerminated()) {
                                executorService = Executors.newFixedThreadPool(7);
                            }
                            // updateApDevice runs before updateDb inside one task. The change
                            // event is posted right after submitting, so listeners can see it
                            // before either background task has finished.
                            executorService.submit(new Runnable() {

                                @Override
                                public void run() {
                                    updateApDevice(ip, deviceList, topologyDate);
                                    updateDb(serialNumber, topologyDate,deviceList, finalDeviceMac5Ghz, finalDeviceMac2Ghz,finalDeviceFirmware);
                                }
                            });


                            // notify that the device list changed
                            model.getBus().post(new DeviceListChangedEvent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApiApplication.LOGGER.severe("Topology onError ip: " + ip + "Error: " + error.getLocalizedMessage());
                VolleyLog.d("Topology onErrorResponse", error.getMessage() + " " + ip);
                // The gateway is marked down when no gateway IP is known yet, or when this failing
                // IP is the gateway.
                if (ValidationUtilities.isNullOrEmpty(model.getGateWayDeviceIp())) {
                    model.setGatewayApAlive(false);
                } else {
                    if (model.getGateWayDeviceIp().equals(ip)) {
                        model.setGatewayApAlive(false);
                    }
                }
                // Empty defaults are used when no AP entry exists. Because updateDb receives a
                // null list below, these strings only matter for the client-map save.
                String  deviceFirmware="",deviceMac="",deviceMac2Ghz="";
                HashMap<String, AccessPointDevice> apMap = model.getApMap();
                if (apMap != null) {
                    AccessPointDevice device = apMap.get(ip);
                    if (device != null) {
                        device.setAlive(false);
                        deviceMac = device.getMacAddress();
                        deviceMac2Ghz = device.getMac2gAddress();
                        deviceFirmware = device.getFirmware();
                    }
                }

                if (executorService.isShutdown() || executorService.isTerminated()) {
                    executorService = Executors.newFixedThreadPool(6);
                }

                final String finalDeviceMac5Ghz = deviceMac;
                final String finalDeviceMac2Ghz = deviceMac2Ghz;
                final String finalDeviceFirmware = deviceFirmware;
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // With a null date and null list, only the client-map save at the end of
                        // updateDb does any work.
                        updateDb(serialNumber, null,null, finalDeviceMac5Ghz, finalDeviceMac2Ghz,finalDeviceFirmware);
                    }
                });

                // This scheduler's IP leaves the model's tracking sets and the scheduler stops
                // itself. Shutting the pool down still lets the task submitted just above run,
                // since ExecutorService.shutdown finishes queued work.
                model.getRootDeviceIpSet().remove(ip);
                ApiApplication.LOGGER.warning("Topology onError Deleted from RootDeviceIp: " + ip);
                model.getSerialNumberMap().remove(ip);
                setStop(true, ip);
                executorService.shutdown();
            }
        });

        // Volley starts at 2000 ms and allows MAX_RETRY_COUNT (2) retries, multiplying the timeout
        // by (1 + backoff multiplier) each time. The error listener fires only after the last
        // retry fails.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, Configuration.MAX_RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        model.sendHttpRequest(request);

    }


    /**
     * The ip argument is used only in the log messages.
     */
    public void setStop(final boolean stop, String ip) {
        this.stopped = stop;
        Log.d("air", ip + " topology request stopped");
        ApiApplication.LOGGER.warning("Topology request stopped -> Ip: " + ip);
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Synchronized on this instance, so database writes from this scheduler's tasks do not
     * interleave. The date is written only when non-null, and the client flag and firmware only
     * when a list is given. Firmware is rewritten only when it changed, for example captured "A"
     * against list firmware "B" writes "B".
     */
    public synchronized void updateDb(String serialNumber, Date topologyDate,List<Device> currentDevice,String currentDeviceMac5Ghz,String currentDeviceMac2Ghz,String currentDeviceFirmware) {
        if(topologyDate!=null){
            RealmManager.updateDeviceTopologyDate(serialNumber, topologyDate);
        }
        //update device isIncluded if not null
        if(currentDevice!=null){
            RealmManager.updateClientIncluded(serialNumber, model.isMyClientIncluded(currentDevice,currentDeviceMac5Ghz,currentDeviceMac2Ghz));
            String prevFirmware = currentDeviceFirmware;
            String currentFirmware = Utilities.retrieveFirmware(currentDevice);
            if (!prevFirmware.equals(currentFirmware)) {
                RealmManager.updateDeviceFirmware(serialNumber,currentFirmware);
            }
        }
        // Runs on both paths: the client map is saved under the gateway's mesh ID whenever the map
        // is non-empty and the mesh ID is non-empty.
        String meshId = model.getGatewayApMeshId();

        final HashMap<String, Client> clientMap = model.getClientMap();
        if(clientMap!=null && clientMap.size()>0 && !ValidationUtilities.isNullOrEmpty(meshId)){
            model.userPreferences.saveClientMap(clientMap,meshId);
        }

    }

    /**
     * Produces per-client TX rates keyed by MAC, in Mbit/s, with at most 4 decimals rounded up.
     * With a previous list, a client sent 1,048,576 more bytes over 8 s of uptime: 1,048,576 / 8 ×
     * 8 / 1,048,576 = "1". The map is filled before it is returned, as updateClientList reads it.
     */
    public HashMap<String, String> calculateThroughput(final List<Device> prevDeviceList, final List<Device> deviceList) {

        final HashMap<String, String> clientDataRateMap = new HashMap<>();
        // The Runnable is invoked with run() directly, not submitted, so the loop executes on the
        // caller's thread.
        new Runnable() {

            @Override
            public void run() {

                // With a previous list, STA devices are matched by MAC and the rate is Δtxbytes /
                // Δuptime. Clients present in only one list, or whose uptime did not grow (for
                // example after a reconnect), get no entry. Example: tx 0 at uptime 10, then
                // 2,097,152 at 14, gives 524,288 B/s × 8 / 1,048,576 = "4".
                if (prevDeviceList != null) {
                    for (Device prevDevice : prevDeviceList) {
                        if (prevDevice instanceof StaDevice) {
                            for (Device currentDevice : deviceList) {
                                if (currentDevice instanceof StaDevice && ((StaDevice) prevDevice).getMac().equals(((StaDevice) currentDevice).getMac())) {
                                    double uptime1 = prevDevice.getUptime();
                                    double uptime2 = currentDevice.getUptime();
                                    double time = uptime2 - uptime1;
                                    double throughput;
                                    if (time > 0) {
                                        throughput = (((StaDevice) currentDevice).getTxbytes() - ((StaDevice) prevDevice).getTxbytes()) / time;
                                        throughput *= 8;
                                        throughput /= (1024 * 1024);
                                        DecimalFormat df = new DecimalFormat("#.####");
                                        df.setRoundingMode(RoundingMode.CEILING);
                                        clientDataRateMap.put(((StaDevice) currentDevice).getMac(), df.format(throughput));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a previous list, the rate is the average over the client's whole
                    // uptime. CEILING rounding turns 1 byte over 1 s (about 0.0000076) into
                    // "0.0001". An uptime of 0 yields "0", and a negative uptime yields no entry.
                    for (Device deviceItem : deviceList) {
                        if (deviceItem instanceof StaDevice) {
                            double uptime = deviceItem.getUptime();
                            double throughput;
                            if (uptime > 0) {
                                throughput = (((StaDevice) deviceItem).getTxbytes() / uptime);
                                throughput *= 8;
                                throughput /= (1024 * 1024);
                                DecimalFormat df = new DecimalFormat("#.####");
                                df.setRoundingMode(RoundingMode.CEILING);
                                clientDataRateMap.put(((StaDevice) deviceItem).getMac(), df.format(throughput));
                            } else if (uptime == 0) {
                                clientDataRateMap.put(((StaDevice) deviceItem).getMac(), "0");
                            }
                        }
                    }
                }
            }
        }.run();

        return clientDataRateMap;
    }
}
