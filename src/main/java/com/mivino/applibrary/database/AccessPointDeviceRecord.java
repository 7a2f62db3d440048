package com.mivino.applibrary.database;

import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.topology.Device;

import java.util.ArrayList;
import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The stored form of an AccessPointDevice: its scalar fields only, without the device lists.
 * Field names match AccessPointDevice's, and RealmManager queries serialNumber and mesh_id by
 * name.
 */
public class AccessPointDeviceRecord extends RealmObject {
    @PrimaryKey
    private String serialNumber;
    private String ip;
    private String version;
    private String name;
    private boolean is_default_placeholder;
    private String mesh_id;
    private boolean gatewayAp;
    private boolean myClientConnected;
    private String authToken;
    private String minAppVersion;
    private boolean labeled;
    private boolean discovered;
    private boolean alive;
    private Date lastTopologyDate;
    private boolean seenBefore;
    private String macAddress;
    private String mac2gAddress;
    private String firmware;
    private boolean wired;

    public AccessPointDeviceRecord() {
    }

    /** Only for a record not yet stored: the primary key of a stored record must not change. */
    void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    void setIp(String ip) {
        this.ip = ip;
    }

    void setMyClientConnected(boolean myClientConnected) {
        this.myClientConnected = myClientConnected;
    }

    void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    void setLastTopologyDate(Date lastTopologyDate) {
        this.lastTopologyDate = copyOf(lastTopologyDate);
    }

    void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /** Writes every scalar field of ap over this record, except the serial number (the key). */
    void copyFrom(AccessPointDevice ap) {
        ip = ap.getIp();
        version = ap.getVersion();
        name = ap.getName();
        is_default_placeholder = ap.is_default_placeholder();
        mesh_id = ap.getMesh_id();
        gatewayAp = ap.isGatewayAp();
        myClientConnected = ap.isMyClientConnected();
        authToken = ap.getAuthToken();
        minAppVersion = ap.getMinAppVersion();
        labeled = ap.isLabeled();
        discovered = ap.isDiscovered();
        alive = ap.isAlive();
        lastTopologyDate = copyOf(ap.getLastTopologyDate());
        seenBefore = ap.isSeenBefore();
        macAddress = ap.getMacAddress();
        mac2gAddress = ap.getMac2gAddress();
        firmware = ap.getFirmware();
        wired = ap.isWired();
    }

    /**
     * A new AccessPointDevice with this record's fields, an empty deviceList and a null
     * friendlyInfoDeviceList. It shares no mutable state with the record.
     */
    AccessPointDevice toAccessPointDevice() {
        return new AccessPointDevice(serialNumber, ip, version, new ArrayList<Device>(), name,
                is_default_placeholder, mesh_id, null, gatewayAp, myClientConnected, authToken,
                minAppVersion, labeled, discovered, alive, copyOf(lastTopologyDate), seenBefore,
                macAddress, mac2gAddress, firmware, wired);
    }

    private static Date copyOf(Date date) {
        return date == null ? null : new Date(date.getTime());
    }
}
