/*
 * Holds the state of one access point as a Parcelable entity: identity strings, two lists of
 * Device objects, a set of boolean flags, a Date and a firmware string. CREATOR builds an instance
 * with the package-private no-argument constructor and then calls readFromParcel, which consumes
 * values in the same sequence that writeToParcel emits them, so the two methods must always be
 * changed together. equals and hashCode cover the same twenty-one fields, so two instances match
 * only when every field matches. Getters and setters store and return the references they are
 * given, with no checks.
 */
package com.mivino.applibrary.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.base.ParcelIoUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessPointDevice extends Entity {
    /**
     * The Android framework uses this to rebuild instances from a Parcel; the field order it
     * relies on is fixed by readFromParcel.
     */
    public static final Parcelable.Creator<AccessPointDevice> CREATOR = new Parcelable.Creator<AccessPointDevice>() {
        @Override
        public AccessPointDevice createFromParcel(Parcel in) {
            // The no-argument constructor leaves deviceList as an empty ArrayList and every other
            // field at its default; readFromParcel then overwrites all twenty-one fields,
            // deviceList included.
            AccessPointDevice device = new AccessPointDevice();
            device.readFromParcel(in);
            return device;
        }

        @Override
        public AccessPointDevice[] newArray(int size) {
            return new AccessPointDevice[size];
        }
    };

    /**
     * Reference fields may hold null: no constructor or setter checks its argument, and equals,
     * hashCode and toString each have a null branch for every reference field.
     */
    private String serialNumber;
    private String ip;
    private String version;
    /**
     * Starts as an empty ArrayList only when the no-argument constructor is used; the full
     * constructor, setDeviceList and readFromParcel can replace it with any list or with null.
     */
    private List<? extends Device> deviceList = new ArrayList<>();
    private String name;
    private boolean is_default_placeholder;
    private boolean alive;

    private String mesh_id;
    /**
     * Unlike deviceList, this list has no initial value, so it stays null until a constructor, the
     * setter or readFromParcel assigns it.
     */
    private List<Device> friendlyInfoDeviceList;

    private boolean gatewayAp;
    private boolean myClientConnected;
    private String authToken;
    private String minAppVersion;
    private boolean labeled;
    private boolean discovered;
    private Date lastTopologyDate;

    private boolean seenBefore;
    private String macAddress;
    private String mac2gAddress;


    /**
     * Package-private, so only CREATOR and other code in this package can create the empty
     * instance that readFromParcel then fills.
     */
    AccessPointDevice() {

    }

    /**
     * Arguments follow the same order that writeToParcel uses. Each one is assigned directly, so
     * the caller's two lists are shared rather than copied, and later changes to them show up in
     * this object's equals and hashCode results.
     */
    public AccessPointDevice(String serialNumber, String ip, String version, List<? extends Device> deviceList, String name, boolean is_default_placeholder, String mesh_id, List<Device> friendlyInfoDeviceList,
                             boolean gatewayAp,
                             boolean myClientConnected,
                             String authToken,
                             String minAppVersion,
                             boolean labeled,
                             boolean discovered,
                             boolean alive,
                             Date lastTopologyDate,
                             boolean seenBefore,
                             String macAddress,
                             String mac2gAddress,
                             String firmware,
                             boolean wired

                             ) {
        this.serialNumber = serialNumber;
        this.ip = ip;
        this.version = version;
        this.deviceList = deviceList;
        this.name = name;
        this.is_default_placeholder = is_default_placeholder;
        this.mesh_id = mesh_id;
        this.friendlyInfoDeviceList = friendlyInfoDeviceList;
        this.gatewayAp = gatewayAp;
        this.myClientConnected = myClientConnected;
        this.authToken = authToken;
        this.minAppVersion = minAppVersion;
        this.labeled = labeled;
        this.discovered = discovered;
        this.alive = alive;
        this.lastTopologyDate = lastTopologyDate;
        this.seenBefore = seenBefore;
        this.macAddress = macAddress;
        this.mac2gAddress = mac2gAddress;
        this.firmware = firmware;
        this.wired = wired;
    }

    public String getVersion() {
        return version;
    }

    public String getIp() {
        return ip;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    public boolean is_default_placeholder() {
        return is_default_placeholder;
    }

    public String getMesh_id() {
        return mesh_id;
    }

    /**
     * Returns the stored reference itself, which is null when null was passed in; removing
     * elements through it changes this object's state.
     */
    public List<? extends Device> getDeviceList() {
        return deviceList;
    }

    public List<Device> getFriendlyInfoDeviceList() {
        return friendlyInfoDeviceList;
    }

    public boolean isGatewayAp() {
        return gatewayAp;
    }

    public boolean isWired() {
        return wired;
    }

    public boolean isMyClientConnected() {
        return myClientConnected;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public boolean isLabeled() {
        return labeled;
    }

    public boolean isDiscovered() {
        return discovered;
    }

    public Date getLastTopologyDate() {
        return lastTopologyDate;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isSeenBefore() {
        return seenBefore;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMac2gAddress() {
        return mac2gAddress;
    }

    public String getFirmware() {
        return firmware;
    }


    /**
     * These two fields are declared after the getters but are handled like the fields above: they
     * are set by the full constructor, written last to the parcel and mixed last into hashCode.
     */
    private String firmware;
    private boolean wired;

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals an
     * AccessPointDevice. The eight boolean flags are compared first. Then each reference field
     * gets a null-safe test in which two nulls count as a match. The two lists are compared
     * element by element in order, so the same devices in a different order make the objects
     * unequal.
     */
    @Override

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessPointDevice device = (AccessPointDevice) o;

        if (is_default_placeholder != device.is_default_placeholder) return false;
        if (gatewayAp != device.gatewayAp) return false;
        if (myClientConnected != device.myClientConnected) return false;
        if (labeled != device.labeled) return false;
        if (discovered != device.discovered) return false;
        if (alive != device.alive) return false;
        if (seenBefore != device.seenBefore) return false;
        if (wired != device.wired) return false;
        if (serialNumber != null ? !serialNumber.equals(device.serialNumber) : device.serialNumber != null)
            return false;
        if (ip != null ? !ip.equals(device.ip) : device.ip != null) return false;
        if (version != null ? !version.equals(device.version) : device.version != null)
            return false;
        if (deviceList != null ? !deviceList.equals(device.deviceList) : device.deviceList != null)
            return false;
        if (name != null ? !name.equals(device.name) : device.name != null) return false;
        if (mesh_id != null ? !mesh_id.equals(device.mesh_id) : device.mesh_id != null)
            return false;
        if (friendlyInfoDeviceList != null ? !friendlyInfoDeviceList.equals(device.friendlyInfoDeviceList) : device.friendlyInfoDeviceList != null)
            return false;
        if (authToken != null ? !authToken.equals(device.authToken) : device.authToken != null)
            return false;
        if (minAppVersion != null ? !minAppVersion.equals(device.minAppVersion) : device.minAppVersion != null)
            return false;
        if (lastTopologyDate != null ? !lastTopologyDate.equals(device.lastTopologyDate) : device.lastTopologyDate != null)
            return false;
        if (macAddress != null ? !macAddress.equals(device.macAddress) : device.macAddress != null)
            return false;
        if (mac2gAddress != null ? !mac2gAddress.equals(device.mac2gAddress) : device.mac2gAddress != null)
            return false;
        // The last field: every earlier check has passed, so the result depends on firmware alone.
        return firmware != null ? firmware.equals(device.firmware) : device.firmware == null;

    }

    /**
     * Combines the same twenty-one fields as equals, so equal objects get equal hashes. Each step
     * multiplies the running value by 31 and adds the field's hash, using 0 for null and 1 or 0
     * for a boolean; int overflow simply wraps. Example: with every reference null and every flag
     * false except wired, the value stays 0 until the last step adds 1, giving 1. Changing a field
     * or list element after adding the object to a hash-based collection leaves it filed under its
     * old hash.
     */
    @Override
    public int hashCode() {
        int result = serialNumber != null ? serialNumber.hashCode() : 0;
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (deviceList != null ? deviceList.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (is_default_placeholder ? 1 : 0);
        result = 31 * result + (mesh_id != null ? mesh_id.hashCode() : 0);
        result = 31 * result + (friendlyInfoDeviceList != null ? friendlyInfoDeviceList.hashCode() : 0);
        result = 31 * result + (gatewayAp ? 1 : 0);
        result = 31 * result + (myClientConnected ? 1 : 0);
        result = 31 * result + (authToken != null ? authToken.hashCode() : 0);
        result = 31 * result + (minAppVersion != null ? minAppVersion.hashCode() : 0);
        result = 31 * result + (labeled ? 1 : 0);
        result = 31 * result + (discovered ? 1 : 0);
        result = 31 * result + (alive ? 1 : 0);
        result = 31 * result + (lastTopologyDate != null ? lastTopologyDate.hashCode() : 0);
        result = 31 * result + (seenBefore ? 1 : 0);
        result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
        result = 31 * result + (mac2gAddress != null ? mac2gAddress.hashCode() : 0);
        result = 31 * result + (firmware != null ? firmware.hashCode() : 0);
        result = 31 * result + (wired ? 1 : 0);
        return result;
    }

    /**
     * String fields are wrapped in single quotes, so a null string shows as 'null' inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "AccessPointDevice{" +
                "serialNumber='" + serialNumber + '\'' +
                ", ip='" + ip + '\'' +
                ", version='" + version + '\'' +
                ", deviceList=" + deviceList +
                ", name='" + name + '\'' +
                ", is_default_placeholder=" + is_default_placeholder +
                ", mesh_id='" + mesh_id + '\'' +
                ", friendlyInfoDeviceList=" + friendlyInfoDeviceList +
                ", gatewayAp=" + gatewayAp +
                ", myClientConnected=" + myClientConnected +
                ", authToken='" + authToken + '\'' +
                ", minAppVersion='" + minAppVersion + '\'' +
                ", labeled=" + labeled +
                ", discovered=" + discovered +
                ", alive=" + alive +
                ", lastTopologyDate=" + lastTopologyDate +
                ", seenBefore=" + seenBefore +
                ", macAddress='" + macAddress + '\'' +
                ", mac2gAddress='" + mac2gAddress + '\'' +
                ", firmware='" + firmware + '\'' +
                '}';

    }

    /**
     * Writes the twenty-one values with no names or count, so readFromParcel can decode them only
     * by reading the same types in the same sequence. Inserting, removing or reordering a line
     * here without the matching change there shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelIoUtilities.writeString(dest, flags, serialNumber);
        ParcelIoUtilities.writeString(dest, flags, ip);
        ParcelIoUtilities.writeString(dest, flags, version);
        ParcelIoUtilities.writeListOfParcelable(dest, flags, deviceList);
        ParcelIoUtilities.writeString(dest, flags, name);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, is_default_placeholder);
        ParcelIoUtilities.writeString(dest, flags, mesh_id);
        ParcelIoUtilities.writeListOfParcelable(dest, flags, friendlyInfoDeviceList);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, gatewayAp);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, myClientConnected);
        ParcelIoUtilities.writeString(dest, flags, authToken);
        ParcelIoUtilities.writeString(dest, flags, minAppVersion);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, labeled);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, discovered);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, alive);
        ParcelIoUtilities.writeDate(dest, flags, lastTopologyDate);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, seenBefore);
        ParcelIoUtilities.writeString(dest, flags, macAddress);
        ParcelIoUtilities.writeString(dest, flags, mac2gAddress);
        ParcelIoUtilities.writeString(dest, flags, firmware);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, wired);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        serialNumber = ParcelIoUtilities.readString(in);
        ip = ParcelIoUtilities.readString(in);
        version = ParcelIoUtilities.readString(in);
        // Replaces the empty ArrayList set by the no-argument constructor with whatever list the
        // helper returns.
        deviceList = ParcelIoUtilities.readListOfParcelable(in);
        name = ParcelIoUtilities.readString(in);
        is_default_placeholder = ParcelIoUtilities.readPrimitiveBoolean(in);
        mesh_id = ParcelIoUtilities.readString(in);
        friendlyInfoDeviceList = ParcelIoUtilities.readListOfParcelable(in);
        gatewayAp = ParcelIoUtilities.readPrimitiveBoolean(in);
        myClientConnected = ParcelIoUtilities.readPrimitiveBoolean(in);
        authToken = ParcelIoUtilities.readString(in);
        minAppVersion = ParcelIoUtilities.readString(in);
        labeled = ParcelIoUtilities.readPrimitiveBoolean(in);
        discovered = ParcelIoUtilities.readPrimitiveBoolean(in);
        alive = ParcelIoUtilities.readPrimitiveBoolean(in);
        lastTopologyDate = ParcelIoUtilities.readDate(in);
        seenBefore = ParcelIoUtilities.readPrimitiveBoolean(in);
        macAddress = ParcelIoUtilities.readString(in);
        mac2gAddress = ParcelIoUtilities.readString(in);
        firmware = ParcelIoUtilities.readString(in);
        wired = ParcelIoUtilities.readPrimitiveBoolean(in);
    }



    /**
     * Both branches store the argument as given. A null list is kept as null rather than replaced
     * by an empty one, so getDeviceList then returns null and equals and hashCode take their null
     * branches.
     */
    public void setDeviceList(List<? extends Device> deviceList) {
        if (deviceList == null) {
            this.deviceList = null;
        } else {
            this.deviceList = deviceList;
        }
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setFriendlyInfoDeviceList(List<Device> friendlyInfoDeviceList) {
        this.friendlyInfoDeviceList = friendlyInfoDeviceList;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMac2gAddress(String mac2gAddress) {
        this.mac2gAddress = mac2gAddress;
    }

    public void setGatewayAp(boolean gatewayAp) {
        this.gatewayAp = gatewayAp;
    }

    public void setMyClientConnected(boolean myClientConnected) {
        this.myClientConnected = myClientConnected;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public void setLabeled(boolean labeled) {
        this.labeled = labeled;
    }

    public void setDiscovered(boolean discovered) {
        this.discovered = discovered;
    }

    public void setLastTopologyDate(Date lastTopologyDate) {
        this.lastTopologyDate = lastTopologyDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setWired(boolean wired) {
        this.wired = wired;
    }

    public void setIs_default_placeholder(boolean is_default_placeholder) {
        this.is_default_placeholder = is_default_placeholder;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMesh_id(String mesh_id) {
        this.mesh_id = mesh_id;
    }

    public void setSeenBefore(boolean seenBefore) {
        this.seenBefore = seenBefore;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Delegates to Entity, so the content-description flags for this type are decided there.
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
