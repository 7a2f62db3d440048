/*
 * Adds a mac string and an idle double to the shared Device fields. Equality, hashing and
 * parcelling all extend the Device versions. The parcel data holds the base fields, then mac, then
 * idle, and readFromParcel reads them back in that order for the Creator.
 */
package com.mivino.applibrary.api.entities.topology;

import android.os.Parcel;

import com.mivino.applibrary.base.ParcelIoUtilities;

public class EthDevice extends Device {
    private String mac;
    private double idle;

    EthDevice() {
    }

    public EthDevice(String ownaddr, String type, double uptime, String mac, double idle) {
        // Device sets lastSeenDate here as well, so that stamp also takes part in equals for these
        // objects.
        super(ownaddr, type, uptime);
        this.mac = mac;
        this.idle = idle;
    }

    public String getMac() {
        return mac;
    }

    public double getIdle() {
        return idle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EthDevice ethDevice = (EthDevice) o;

        // Double.compare treats two NaN idle values as equal, in line with the doubleToLongBits
        // hash.
        if (Double.compare(ethDevice.idle, idle) != 0) return false;
        return !(mac != null ? !mac.equals(ethDevice.mac) : ethDevice.mac != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        temp = Double.doubleToLongBits(idle);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Shows only mac and idle; the base fields are omitted.
        return "EthDevice{" +
                "mac='" + mac + '\'' +
                ", idle=" + idle +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelIoUtilities.writeString(dest, flags, mac);
        ParcelIoUtilities.writePrimitiveDouble(dest, flags, idle);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must run before mac and idle are read, since writeToParcel emits the base fields first.
        super.readFromParcel(in);
        this.mac = ParcelIoUtilities.readString(in);
        this.idle = ParcelIoUtilities.readPrimitiveDouble(in);
    }


    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public static final Creator<EthDevice> CREATOR = new Creator<EthDevice>() {
        @Override
        public EthDevice createFromParcel(Parcel source) {
            // Fields stay at their defaults until readFromParcel fills them.
            EthDevice result = new EthDevice();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public EthDevice[] newArray(int size) {
            return new EthDevice[size];
        }
    };
}
