/*
 * Holds one client record as a Parcelable entity: the name and serial number of the node it is
 * connected to, a StaDevice, a FriendlyInfo, a last-seen Date and a data-rate string. CREATOR
 * builds an empty instance with the package-private constructor and fills it through
 * readFromParcel, which reads the six fields in the order writeToParcel writes them. equals and
 * hashCode use all six fields and compare the two nested objects through their own equals and
 * hashCode.
 */
package com.mivino.applibrary.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivino.applibrary.api.entities.topology.FriendlyInfo;
import com.mivino.applibrary.api.entities.topology.StaDevice;
import com.mivino.applibrary.base.ParcelIoUtilities;

import java.util.Date;

public class Client extends Entity {
    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            // All fields stay null until readFromParcel assigns them from the parcel.
            Client client = new Client();
            client.readFromParcel(in);
            return client;
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    public void setConnectedNodeSerialNumber(String connectedNodeSerialNumber) {
        this.connectedNodeSerialNumber = connectedNodeSerialNumber;
    }

    Client() {
    }

    /**
     * Sets only the connected node's serial number and leaves the other five fields null. Because
     * equals still compares those nulls, two objects built this way are equal exactly when their
     * serial numbers match.
     */
    public Client(String connectedNodeSerialNumber) {
        this.connectedNodeSerialNumber = connectedNodeSerialNumber;
    }

    public Client(String connectedNodeName,
                  String connectedNodeSerialNumber,
                  StaDevice staDevice,
                  FriendlyInfo friendlyInfo,
                  Date lastSeenDate,
                  String dataRate) {
        this.connectedNodeName = connectedNodeName;
        this.connectedNodeSerialNumber = connectedNodeSerialNumber;
        this.staDevice = staDevice;
        this.friendlyInfo = friendlyInfo;
        this.lastSeenDate = lastSeenDate;
        this.dataRate = dataRate;
    }

    private String connectedNodeName;
    private String connectedNodeSerialNumber;
    private StaDevice staDevice;
    private FriendlyInfo friendlyInfo;
    private Date lastSeenDate;
    private String dataRate;

    public String getConnectedNodeName() {
        return connectedNodeName;
    }

    public StaDevice getStaDevice() {
        return staDevice;
    }

    public FriendlyInfo getFriendlyInfo() {
        return friendlyInfo;
    }

    public Date getLastSeenDate() {
        return lastSeenDate;
    }

    public String getDataRate() {
        return dataRate;
    }

    public String getConnectedNodeSerialNumber() {
        return connectedNodeSerialNumber;
    }

    public void setConnectedNodeName(String connectedNodeName) {
        this.connectedNodeName = connectedNodeName;
    }

    public void setStaDevice(StaDevice staDevice) {
        this.staDevice = staDevice;
    }

    public void setFriendlyInfo(FriendlyInfo friendlyInfo) {
        this.friendlyInfo = friendlyInfo;
    }

    public void setLastSeenDate(Date lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    public void setDataRate(String dataRate) {
        this.dataRate = dataRate;
    }

    /**
     * getClass keeps subclass instances unequal to a Client. Each field is compared null-safely,
     * with two nulls counting as a match, and the nested StaDevice and FriendlyInfo rely on their
     * own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Client client = (Client) o;

        if (connectedNodeName != null ? !connectedNodeName.equals(client.connectedNodeName) : client.connectedNodeName != null)
            return false;
        if (connectedNodeSerialNumber != null ? !connectedNodeSerialNumber.equals(client.connectedNodeSerialNumber) : client.connectedNodeSerialNumber != null)
            return false;
        if (staDevice != null ? !staDevice.equals(client.staDevice) : client.staDevice != null)
            return false;
        if (friendlyInfo != null ? !friendlyInfo.equals(client.friendlyInfo) : client.friendlyInfo != null)
            return false;
        if (lastSeenDate != null ? !lastSeenDate.equals(client.lastSeenDate) : client.lastSeenDate != null)
            return false;
        return dataRate != null ? dataRate.equals(client.dataRate) : client.dataRate == null;
    }

    /**
     * Hashes the same six fields as equals with the multiply-by-31 scheme, where null adds 0.
     * Example: with every field null the result is 0; with only dataRate set, the result is just
     * dataRate's hash, because every earlier step keeps the value at 0.
     */
    @Override
    public int hashCode() {
        int result = connectedNodeName != null ? connectedNodeName.hashCode() : 0;
        result = 31 * result + (connectedNodeSerialNumber != null ? connectedNodeSerialNumber.hashCode() : 0);
        result = 31 * result + (staDevice != null ? staDevice.hashCode() : 0);
        result = 31 * result + (friendlyInfo != null ? friendlyInfo.hashCode() : 0);
        result = 31 * result + (lastSeenDate != null ? lastSeenDate.hashCode() : 0);
        result = 31 * result + (dataRate != null ? dataRate.hashCode() : 0);
        return result;
    }

    /**
     * The two nested objects are written through the Parcelable helper, so their own parcel layout
     * becomes part of this one. Any change of order here needs the same change in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelIoUtilities.writeString(dest, flags, connectedNodeName);
        ParcelIoUtilities.writeString(dest, flags, connectedNodeSerialNumber);
        ParcelIoUtilities.writeParcelable(dest, flags, staDevice);
        ParcelIoUtilities.writeParcelable(dest, flags, friendlyInfo);
        ParcelIoUtilities.writeDate(dest, flags, lastSeenDate);
        ParcelIoUtilities.writeString(dest, flags, dataRate);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        connectedNodeName = ParcelIoUtilities.readString(in);
        connectedNodeSerialNumber = ParcelIoUtilities.readString(in);
        staDevice = ParcelIoUtilities.readParcelable(in);
        friendlyInfo = ParcelIoUtilities.readParcelable(in);
        lastSeenDate = ParcelIoUtilities.readDate(in);
        dataRate = ParcelIoUtilities.readString(in);
    }
}
