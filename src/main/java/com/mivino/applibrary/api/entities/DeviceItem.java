/*
 * Pairs an IP string and a serial number with a list of Device objects in a Parcelable entity.
 * CREATOR uses the package-private constructor and readFromParcel, which reads ip, serialNumber
 * and the list in the order writeToParcel writes them. getDeviceList swaps a stored list of
 * another List class for an ArrayList copy the first time it is called, while equals and hashCode
 * read the field directly.
 */
package com.mivino.applibrary.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.base.ParcelIoUtilities;

import java.util.ArrayList;
import java.util.List;

public class DeviceItem extends Entity {
    public static final Parcelable.Creator<DeviceItem> CREATOR = new Parcelable.Creator<DeviceItem>() {
        @Override
        public DeviceItem createFromParcel(Parcel in) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.readFromParcel(in);
            return deviceItem;
        }

        @Override
        public DeviceItem[] newArray(int size) {
            return new DeviceItem[size];
        }
    };
    private List<? extends Device> deviceList = new ArrayList<>();

    private String ip;
    private String serialNumber;

    DeviceItem() {

    }

    /**
     * Keeps the caller's list reference. Until getDeviceList swaps a non-ArrayList list for a
     * copy, changes to the caller's list are visible here; after the swap they no longer are.
     */
    public DeviceItem(String ip, String serialNumber, List<? extends Device> deviceList) {
        this.ip = ip;
        this.serialNumber = serialNumber;
        this.deviceList = deviceList;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    // A list that is not an ArrayList is replaced by an ArrayList copy of it.
    public List<? extends Device> getDeviceList() {
        if (deviceList == null) {
            return null;
        } else {
            if (!(deviceList instanceof ArrayList)) {
                // The outer check skips locking once the field already holds an ArrayList. The
                // inner check, made under the lock, stops a thread that was waiting on the lock
                // from copying again after another thread has already made the swap.
                synchronized (this) {
                    if (!(deviceList instanceof ArrayList)) {
                        deviceList = new ArrayList<>(deviceList);
                    }
                }
            }
        }
        return deviceList;
    }

    public String getIp() {
        return ip;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceItem that = (DeviceItem) o;

        if (ip != null ? !ip.equals(that.ip) : that.ip != null) return false;
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
            return false;
        // List.equals compares elements in order regardless of the list class, so swapping a list
        // for its ArrayList copy in getDeviceList leaves both equality and hashCode unchanged.
        return deviceList != null ? deviceList.equals(that.deviceList) : that.deviceList == null;
    }

    @Override
    public int hashCode() {
        int result = ip != null ? ip.hashCode() : 0;
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (deviceList != null ? deviceList.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelIoUtilities.writeString(dest, flags, ip);
        ParcelIoUtilities.writeString(dest, flags, serialNumber);
        ParcelIoUtilities.writeListOfParcelable(dest, flags, deviceList);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        ip = ParcelIoUtilities.readString(in);
        serialNumber = ParcelIoUtilities.readString(in);
        deviceList = ParcelIoUtilities.readListOfParcelable(in);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

}
