/*
 * Carries one client station across Parcels. The Device state is written first, then MAC and byte
 * count, and readFromParcel reads them back in the same order. CREATOR builds an empty instance
 * and fills it from the Parcel. equals and hashCode extend the Device comparison with MAC and
 * txbytes, so the inherited state must also match.
 */
package com.mivino.applibrary.api.entities.topology;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivino.applibrary.base.ParcelIoUtilities;

/**
 * A client station on a unit: its MAC and the bytes it has sent since it connected; the Device
 * uptime is its time connected.
 */
public class StaDevice extends Device {
    public static final Parcelable.Creator<StaDevice> CREATOR = new Parcelable.Creator<StaDevice>() {
        @Override
        public StaDevice createFromParcel(Parcel source) {
            // The package-private constructor leaves mac null and txbytes 0 until readFromParcel
            // runs.
            StaDevice result = new StaDevice();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public StaDevice[] newArray(int size) {
            return new StaDevice[size];
        }
    };

    private String mac;
    private long txbytes;

    StaDevice() {
    }

    public String getMac() {
        return mac;
    }

    public long getTxbytes() {
        return txbytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This uses getClass rather than instanceof, so a StaDevice never equals an instance of
        // any other Device subclass.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StaDevice staDevice = (StaDevice) o;

        if (txbytes != staDevice.txbytes) return false;
        return mac != null ? mac.equals(staDevice.mac) : staDevice.mac == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        // Folds the long byte count into an int by XORing its two 32-bit halves; 5 bytes gives 5,
        // and 2^32 bytes gives 1.
        result = 31 * result + (int) (txbytes ^ (txbytes >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "StaDevice{" +
                "mac='" + mac + '\'' +
                ", txbytes=" + txbytes +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelIoUtilities.writeString(dest, flags, mac);
        ParcelIoUtilities.writePrimitiveLong(dest, flags, txbytes);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // This read order must match writeToParcel: base fields, then mac, then txbytes.
        super.readFromParcel(in);
        this.mac = ParcelIoUtilities.readString(in);
        this.txbytes = ParcelIoUtilities.readPrimitiveLong(in);
    }
}
