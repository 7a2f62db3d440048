package com.mivino.applibrary.api;

import android.content.Context;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.topology.ConfigDevice;
import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.api.entities.topology.MeshDevice;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Utilities {

    /**
     * The phone's Wi-Fi MAC, from the wlan0 interface; "02:00:00:00:00:00" when it cannot be read.
     */
    public static String getMacAddr() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (!networkInterface.getName().equalsIgnoreCase("wlan0") || mac == null)
                    continue;
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    text.append(String.format("%02x:", b));
                }
                return text.substring(0, text.length() - 1);
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "02:00:00:00:00:00";
    }

    /**
     * The unit's own 5 GHz MAC, from its config record; null without one.
     */
    public static String retrieveOwnaddr(List<Device> devices) {
        ConfigDevice config = retrieveConfigDevice(devices);
        return config != null ? config.getOwnaddr() : null;
    }

    public static String retrieveOwnaddr2g(List<Device> devices) {
        ConfigDevice config = retrieveConfigDevice(devices);
        return config != null ? config.getOwnaddr2g() : null;
    }

    /**
     * The unit's firmware, from its config record.
     *
     * @throws IllegalArgumentException when the list has no config record
     */
    public static String retrieveFirmware(List<Device> devices) {
        ConfigDevice config = retrieveConfigDevice(devices);
        if (config == null)
            throw new IllegalArgumentException("No config record in the topology");
        return config.getFwversion();
    }

    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static List<MeshDevice> retrieveMeshNodeList(List<? extends Device> devices) {
        if (devices == null)
            return null;
        List<MeshDevice> meshDevices = new ArrayList<>();
        for (Device device : devices) {
            if (device instanceof MeshDevice)
                meshDevices.add((MeshDevice) device);
        }
        return meshDevices;
    }

    /**
     * The link in the list that leads to the unit with this MAC; null when none or no list.
     */
    public static MeshDevice getMeshDevice(List<MeshDevice> meshDevices, String mac) {
        if (meshDevices == null || mac == null)
            return null;
        for (MeshDevice meshDevice : meshDevices) {
            if (mac.equalsIgnoreCase(meshDevice.getMac()))
                return meshDevice;
        }
        return null;
    }

    /**
     * The colour of a link by its signal: good from -65 dBm, fair from -75 dBm, else weak; grey
     * when the peer unit is not alive.
     */
    public static int retrieveLinkColor(int rssi, Context context, AccessPointDevice peer) {
        int color;
        if (!peer.isAlive())
            color = R.color.linkDead;
        else if (rssi >= -65)
            color = R.color.linkGood;
        else if (rssi >= -75)
            color = R.color.linkFair;
        else
            color = R.color.linkWeak;
        return context.getResources().getColor(color);
    }

    private static ConfigDevice retrieveConfigDevice(List<? extends Device> devices) {
        if (devices != null) {
            for (Device device : devices) {
                if (device instanceof ConfigDevice)
                    return (ConfigDevice) device;
            }
        }
        return null;
    }
}
