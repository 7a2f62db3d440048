/*
 * Base for the topology device types, holding the shared address, type, uptime and last-seen
 * stamp. Subclasses pass the first three values to the protected constructor, which also sets
 * lastSeenDate. Subclasses extend equals, hashCode and the parcel methods by calling these first,
 * so the base fields always lead the parcel data.
 */
package com.mivino.applibrary.api.entities.topology;

import android.os.Parcel;

import com.mivino.applibrary.api.Utilities;
import com.mivino.applibrary.api.entities.Entity;
import com.mivino.applibrary.base.ParcelIoUtilities;

public abstract class Device extends Entity {

    private String ownaddr;

    private String type;

    private double uptime;
    /**
     * Set from Utilities.getCurrentTimeStamp() when the object is built from values, or read from
     * a parcel; it has no setter.
     */
    private String lastSeenDate;
    public String getOwnaddr() {
        return ownaddr;
    }

    public String getType() {
        return type;
    }

    public double getUptime() {
        return uptime;
    }

    public String getLastSeenDate() {
        return lastSeenDate;
    }

    /**
     * Leaves all fields null or zero for subclasses that fill them through readFromParcel.
     */
    Device() {
    }
    protected Device(String ownaddr, String type, double uptime) {
        this.ownaddr = ownaddr;
        this.type = type;
        this.uptime = uptime;
        // Because equals and hashCode include this stamp, two devices built from the same
        // arguments are equal only if the stamp calls returned equal strings.
        this.lastSeenDate =Utilities.getCurrentTimeStamp();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Device device = (Device) o;

        if (Double.compare(device.uptime, uptime) != 0) return false;
        if (ownaddr != null ? !ownaddr.equals(device.ownaddr) : device.ownaddr != null)
            return false;
        if (type != null ? !type.equals(device.type) : device.type != null) return false;
        // The same null-safe comparison as the lines above, written as a double negation.
        return !(lastSeenDate != null ? !lastSeenDate.equals(device.lastSeenDate) : device.lastSeenDate != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = ownaddr != null ? ownaddr.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        temp = Double.doubleToLongBits(uptime);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (lastSeenDate != null ? lastSeenDate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // lastSeenDate is left out of the text even though equals uses it.
        return "Device{" +
                "ownaddr='" + ownaddr + '\'' +
                ", type='" + type + '\'' +
                ", uptime=" + uptime +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelIoUtilities.writeString(dest, flags, ownaddr);
        ParcelIoUtilities.writeString(dest, flags, type);
        ParcelIoUtilities.writePrimitiveDouble(dest, flags, uptime);
        // Subclasses write their own fields after this one, so this field order must stay in line
        // with readFromParcel and the Parcel constructor.
        ParcelIoUtilities.writeString(dest, flags, lastSeenDate);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        this.ownaddr = ParcelIoUtilities.readString(in);
        this.type = ParcelIoUtilities.readString(in);
        this.uptime = ParcelIoUtilities.readPrimitiveDouble(in);
        this.lastSeenDate = ParcelIoUtilities.readString(in);
    }

    /**
     * Reads the same four fields in the same order as readFromParcel, which leaves the parcel
     * positioned at the first subclass field.
     */
    protected Device(Parcel in) {
        this.ownaddr = ParcelIoUtilities.readString(in);
        this.type = ParcelIoUtilities.readString(in);
        this.uptime = ParcelIoUtilities.readPrimitiveDouble(in);
        this.lastSeenDate = ParcelIoUtilities.readString(in);

    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }



}
