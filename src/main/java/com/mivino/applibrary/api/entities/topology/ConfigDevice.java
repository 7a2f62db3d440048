/*
 * Describes one configured network device on top of the base Device fields: a second address, an
 * IP address, gateway and master flags, two channels, two cca readings, firmware and API build
 * strings, and receive and transmit counters. All of these are set once, through the long
 * constructor or from a parcel, and only getters expose them. Parcelling writes the Device fields
 * first through super.writeToParcel and then this class's fields in a fixed order that
 * readFromParcel mirrors. The Creator rebuilds an instance from the no-argument constructor plus
 * readFromParcel.
 */
package com.mivino.applibrary.api.entities.topology;

import android.os.Parcel;

import com.mivino.applibrary.base.ParcelIoUtilities;

public class ConfigDevice extends Device {
    private String ownaddr2g;

    private String ipaddr;

    private boolean gw;

    /**
     * Boxed, so unlike gw it can be null. That is why it is parcelled with writeBoolean and
     * compared with a null check rather than with !=.
     */
    private Boolean master;

    private int channel;

    private int channel2g;

    private double cca;

    private double cca2g;

    private String fwversion;

    private String apibuild;

    private long rxbytes;

    private long rxpkt;

    private long rxmcast;

    private long txbytes;

    private long txpkt;

    /**
     * Leaves the Device fields, including lastSeenDate, unset; the Creator fills all of them
     * through readFromParcel.
     */
    ConfigDevice() {
    }

    /**
     * Passes the first three values to the Device constructor, which also sets lastSeenDate. The
     * other fifteen values are stored as given, with no checks.
     */
    public ConfigDevice(String ownaddr, String type, double uptime, String ownaddr2g, String ipaddr, boolean gw, Boolean master, int channel, int channel2g, double cca, double cca2g, String fwversion, String apibuild, long rxbytes, long rxpkt, long rxmcast, long txbytes, long txpkt) {
        super(ownaddr, type, uptime);
        this.ownaddr2g = ownaddr2g;
        this.ipaddr = ipaddr;
        this.gw = gw;
        this.master = master;
        this.channel = channel;
        this.channel2g = channel2g;
        this.cca = cca;
        this.cca2g = cca2g;
        this.fwversion = fwversion;
        this.apibuild = apibuild;
        this.rxbytes = rxbytes;
        this.rxpkt = rxpkt;
        this.rxmcast = rxmcast;
        this.txbytes = txbytes;
        this.txpkt = txpkt;
    }

    public String getOwnaddr2g() {
        return ownaddr2g;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public boolean isGw() {
        return gw;
    }

    public int getChannel() {
        return channel;
    }

    public int getChannel2g() {
        return channel2g;
    }

    public double getCca() {
        return cca;
    }

    public double getCca2g() {
        return cca2g;
    }

    public String getFwversion() {
        return fwversion;
    }

    public String getApibuild() {
        return apibuild;
    }

    public long getRxbytes() {
        return rxbytes;
    }

    public long getRxpkt() {
        return rxpkt;
    }

    public long getRxmcast() {
        return rxmcast;
    }

    public long getTxbytes() {
        return txbytes;
    }

    public long getTxpkt() {
        return txpkt;
    }

    public Boolean getMaster() {
        return master;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares the Device fields first, including lastSeenDate. Because both this method and
        // Device check getClass, a ConfigDevice never equals an EthDevice or FriendlyInfo that has
        // matching base fields.
        if (!super.equals(o)) return false;

        ConfigDevice that = (ConfigDevice) o;

        if (gw != that.gw) return false;
        if (channel != that.channel) return false;
        if (channel2g != that.channel2g) return false;
        // Double.compare rather than == makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which
        // matches the Double.doubleToLongBits hashing below.
        if (Double.compare(that.cca, cca) != 0) return false;
        if (Double.compare(that.cca2g, cca2g) != 0) return false;
        if (rxbytes != that.rxbytes) return false;
        if (rxpkt != that.rxpkt) return false;
        if (rxmcast != that.rxmcast) return false;
        if (txbytes != that.txbytes) return false;
        if (txpkt != that.txpkt) return false;
        if (ownaddr2g != null ? !ownaddr2g.equals(that.ownaddr2g) : that.ownaddr2g != null)
            return false;
        if (ipaddr != null ? !ipaddr.equals(that.ipaddr) : that.ipaddr != null) return false;
        if (master != null ? !master.equals(that.master) : that.master != null) return false;
        if (fwversion != null ? !fwversion.equals(that.fwversion) : that.fwversion != null)
            return false;
        return apibuild != null ? apibuild.equals(that.apibuild) : that.apibuild == null;

    }

    @Override
    public int hashCode() {
        // Starts from the Device hash, so equal objects, which must also match in their base
        // fields, still hash alike.
        int result = super.hashCode();
        result = 31 * result + (ownaddr2g != null ? ownaddr2g.hashCode() : 0);
        result = 31 * result + (ipaddr != null ? ipaddr.hashCode() : 0);
        result = 31 * result + (gw ? 1 : 0);
        result = 31 * result + (master != null ? master.hashCode() : 0);
        result = 31 * result + channel;
        result = 31 * result + channel2g;
        long temp;
        temp = Double.doubleToLongBits(cca);
        // Folds the 64 bits of the double into an int by xoring the high half into the low half;
        // this is the same value Double.hashCode gives.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(cca2g);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (fwversion != null ? fwversion.hashCode() : 0);
        result = 31 * result + (apibuild != null ? apibuild.hashCode() : 0);
        // The same folding applies to the long counters. For rxbytes = 4294967301 (high word 1,
        // low word 5), the xor gives 4294967300 and the int cast keeps 4.
        result = 31 * result + (int) (rxbytes ^ (rxbytes >>> 32));
        result = 31 * result + (int) (rxpkt ^ (rxpkt >>> 32));
        result = 31 * result + (int) (rxmcast ^ (rxmcast >>> 32));
        result = 31 * result + (int) (txbytes ^ (txbytes >>> 32));
        result = 31 * result + (int) (txpkt ^ (txpkt >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Lists only this class's fields; ownaddr, type, uptime and lastSeenDate from Device do
        // not appear.
        return "ConfigDevice{" +
                "ownaddr2g='" + ownaddr2g + '\'' +
                ", ipaddr='" + ipaddr + '\'' +
                ", gw=" + gw +
                ", master=" + master +
                ", channel=" + channel +
                ", channel2g=" + channel2g +
                ", cca=" + cca +
                ", cca2g=" + cca2g +
                ", fwversion='" + fwversion + '\'' +
                ", apibuild='" + apibuild + '\'' +
                ", rxbytes=" + rxbytes +
                ", rxpkt=" + rxpkt +
                ", rxmcast=" + rxmcast +
                ", txbytes=" + txbytes +
                ", txpkt=" + txpkt +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first because readFromParcel calls super.readFromParcel before
        // reading anything else.
        super.writeToParcel(dest, flags);
        ParcelIoUtilities.writeString(dest, flags, ownaddr2g);
        ParcelIoUtilities.writeString(dest, flags, ipaddr);
        ParcelIoUtilities.writePrimitiveBoolean(dest, flags, gw);
        // master goes through writeBoolean, not writePrimitiveBoolean, because it is a nullable
        // Boolean. readFromParcel must read it with readBoolean at the same position.
        ParcelIoUtilities.writeBoolean(dest, flags, master);
        ParcelIoUtilities.writePrimitiveInt(dest, flags, channel);
        ParcelIoUtilities.writePrimitiveInt(dest, flags, channel2g);
        ParcelIoUtilities.writePrimitiveDouble(dest, flags, cca);
        ParcelIoUtilities.writePrimitiveDouble(dest, flags, cca2g);
        ParcelIoUtilities.writeString(dest, flags, fwversion);
        ParcelIoUtilities.writeString(dest, flags, apibuild);
        ParcelIoUtilities.writePrimitiveLong(dest, flags, rxbytes);
        ParcelIoUtilities.writePrimitiveLong(dest, flags, rxpkt);
        ParcelIoUtilities.writePrimitiveLong(dest, flags, rxmcast);
        ParcelIoUtilities.writePrimitiveLong(dest, flags, txbytes);
        ParcelIoUtilities.writePrimitiveLong(dest, flags, txpkt);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads in the exact order of writeToParcel; any mismatch shifts every later field onto
        // the wrong data.
        super.readFromParcel(in);
        this.ownaddr2g = ParcelIoUtilities.readString(in);
        this.ipaddr = ParcelIoUtilities.readString(in);
        this.gw = ParcelIoUtilities.readPrimitiveBoolean(in);
        this.master = ParcelIoUtilities.readBoolean(in);
        this.channel = ParcelIoUtilities.readPrimitiveInt(in);
        this.channel2g = ParcelIoUtilities.readPrimitiveInt(in);
        this.cca = ParcelIoUtilities.readPrimitiveDouble(in);
        this.cca2g = ParcelIoUtilities.readPrimitiveDouble(in);
        this.fwversion = ParcelIoUtilities.readString(in);
        this.apibuild = ParcelIoUtilities.readString(in);
        this.rxbytes = ParcelIoUtilities.readPrimitiveLong(in);
        this.rxpkt = ParcelIoUtilities.readPrimitiveLong(in);
        this.rxmcast = ParcelIoUtilities.readPrimitiveLong(in);
        this.txbytes = ParcelIoUtilities.readPrimitiveLong(in);
        this.txpkt = ParcelIoUtilities.readPrimitiveLong(in);
    }


    @Override
    public int describeContents() {
        // Returns whatever Device reports; this class adds nothing of its own.
        return super.describeContents();
    }

    public static final Creator<ConfigDevice> CREATOR = new Creator<ConfigDevice>() {
        @Override
        public ConfigDevice createFromParcel(Parcel source) {
            // Uses the package-private constructor, so all fields hold defaults until
            // readFromParcel fills them.
            ConfigDevice result = new ConfigDevice();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public ConfigDevice[] newArray(int size) {
            return new ConfigDevice[size];
        }
    };
}
