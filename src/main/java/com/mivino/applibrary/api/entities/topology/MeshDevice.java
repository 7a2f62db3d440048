/*
 * Carries one mesh link across Parcels. The Device state is written first, then MAC, rate and
 * signal, and readFromParcel must read them back in that same order. CREATOR builds an empty
 * instance with the package-private constructor and fills it from the Parcel. equals and hashCode
 * add the three link fields to the Device comparison, so two links are equal only when the
 * inherited state matches as well.
 */
package com.mivino.applibrary.api.entities.topology;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivino.applibrary.base.ParcelIoUtilities;

/**
 * A mesh link from the reporting unit to a peer unit: the peer's MAC, the link's transmit rate in
 * Mbit/s and its signal strength in dBm.
 */
public class MeshDevice extends Device {
    public static final Parcelable.Creator<MeshDevice> CREATOR = new Parcelable.Creator<MeshDevice>() {
        @Override
        public MeshDevice createFromParcel(Parcel source) {
            // The no-argument constructor leaves every field at its default until readFromParcel
            // fills it from the Parcel.
            MeshDevice result = new MeshDevice();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public MeshDevice[] newArray(int size) {
            return new MeshDevice[size];
        }
    };

    private String mac;
    private long txpr;
    private int rssi;

    MeshDevice() {
    }

    public String getMac() {
        return mac;
    }

    public long getTxpr() {
        return txpr;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This compares getClass rather than using instanceof, so a subclass instance never equals
        // a plain MeshDevice.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MeshDevice that = (MeshDevice) o;

        if (txpr != that.txpr) return false;
        if (rssi != that.rssi) return false;
        return mac != null ? mac.equals(that.mac) : that.mac == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        // Folds the 64-bit rate into an int by XORing its upper and lower halves; for txpr
        // 0x100000002, that is 0x100000002 ^ 1, which truncates to 3.
        result = 31 * result + (int) (txpr ^ (txpr >>> 32));
        result = 31 * result + rssi;
        return result;
    }

    @Override
    public String toString() {
        return "MeshDevice{" +
                "mac='" + mac + '\'' +
                ", txpr=" + txpr +
                ", rssi=" + rssi +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelIoUtilities.writeString(dest, flags, mac);
        ParcelIoUtilities.writePrimitiveLong(dest, flags, txpr);
        ParcelIoUtilities.writePrimitiveInt(dest, flags, rssi);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The base fields come first, mirroring writeToParcel; reading in any other order shifts
        // every later value.
        super.readFromParcel(in);
        this.mac = ParcelIoUtilities.readString(in);
        this.txpr = ParcelIoUtilities.readPrimitiveLong(in);
        this.rssi = ParcelIoUtilities.readPrimitiveInt(in);
    }
}
