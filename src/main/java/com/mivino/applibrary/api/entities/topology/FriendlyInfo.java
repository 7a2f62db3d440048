/*
 * Pairs the shared Device fields with a mac, a long rtime and two name strings, a friendly name
 * and a DHCP name. Values come either from the full constructor, which hands ownaddr, type and
 * uptime to Device, or from a parcel through the Creator. equals and hashCode first defer to
 * Device and then add these four fields. The parcel layout is the Device fields followed by mac,
 * rtime, friendlyname and dhcpname, read back in that same order.
 */
package com.mivino.applibrary.api.entities.topology;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivino.applibrary.base.ParcelIoUtilities;

public class FriendlyInfo extends Device {

    private String mac;
    private long rtime;
    private String friendlyname;
    private String dhcpname;

    /**
     * Left empty for the Creator, which fills every field, including the base ones, through
     * readFromParcel.
     */
    FriendlyInfo() {

    }

    public FriendlyInfo(String ownaddr, String type, double uptime, String mac, long rtime, String friendlyname, String dhcpname) {
        super(ownaddr, type, uptime);
        this.mac = mac;
        this.rtime = rtime;
        this.friendlyname = friendlyname;
        this.dhcpname = dhcpname;
    }

    public String getMac() {
        return mac;
    }

    public long getRtime() {
        return rtime;
    }

    public String getFriendlyname() {
        return friendlyname;
    }

    public String getDhcpname() {
        return dhcpname;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Runs the Device comparison, including lastSeenDate, before the local fields. The
        // getClass test means a FriendlyInfo never equals another Device subtype.
        if (!super.equals(o)) return false;

        FriendlyInfo that = (FriendlyInfo) o;

        if (rtime != that.rtime) return false;
        if (mac != null ? !mac.equals(that.mac) : that.mac != null) return false;
        if (friendlyname != null ? !friendlyname.equals(that.friendlyname) : that.friendlyname != null)
            return false;
        return dhcpname != null ? dhcpname.equals(that.dhcpname) : that.dhcpname == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        // Folds the long into an int. For rtime = 4294967296 (high word 1, low word 0), the xor
        // gives 4294967297 and the cast keeps 1.
        result = 31 * result + (int) (rtime ^ (rtime >>> 32));
        result = 31 * result + (friendlyname != null ? friendlyname.hashCode() : 0);
        result = 31 * result + (dhcpname != null ? dhcpname.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FriendlyInfo{" +
                "mac='" + mac + '\'' +
                ", rtime=" + rtime +
                ", friendlyname='" + friendlyname + '\'' +
                ", dhcpname='" + dhcpname + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return super.describeContents();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must lead, matching the super.readFromParcel call that opens
        // readFromParcel.
        super.writeToParcel(dest, flags);
        ParcelIoUtilities.writeString(dest, flags, mac);
        ParcelIoUtilities.writePrimitiveLong(dest, flags, rtime);
        ParcelIoUtilities.writeString(dest, flags, friendlyname);
        ParcelIoUtilities.writeString(dest, flags, dhcpname);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads mac, rtime, friendlyname and dhcpname in write order; moving any one line here or
        // in writeToParcel breaks every read after it.
        super.readFromParcel(in);
        this.mac = ParcelIoUtilities.readString(in);
        this.rtime = ParcelIoUtilities.readPrimitiveLong(in);
        this.friendlyname = ParcelIoUtilities.readString(in);
        this.dhcpname = ParcelIoUtilities.readString(in);

    }

    public static final Parcelable.Creator<FriendlyInfo> CREATOR = new Parcelable.Creator<FriendlyInfo>() {
        @Override
        public FriendlyInfo createFromParcel(Parcel source) {
            // The no-argument constructor skips the timestamp, so lastSeenDate comes only from the
            // parcel.
            FriendlyInfo result = new FriendlyInfo();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public FriendlyInfo[] newArray(int size) {
            return new FriendlyInfo[size];
        }
    };
}
