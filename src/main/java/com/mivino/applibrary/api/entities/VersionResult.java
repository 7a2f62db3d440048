/*
 * Wraps a single version string as a parcelable value with null-safe equality, a readable toString
 * and a setter, so the one field can change after construction.
 */
package com.mivino.applibrary.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionResult extends Entity {
    String version;

    public VersionResult(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VersionResult that = (VersionResult) o;

        // A double negation of the usual check: true when both versions are null or both are equal
        // strings.
        return !(version != null ? !version.equals(that.version) : that.version != null);

    }

    @Override
    public int hashCode() {
        return version != null ? version.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "VersionResult{" +
                "version='" + version + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Parcel.readString returns null when null was written, so a null version survives the
        // round trip through writeToParcel.
        version = in.readString();
    }

    /**
     * Changing the version also changes hashCode, so an instance held in a hash-based collection
     * must not be changed while it is stored there.
     */
    public void setVersion(String version){
        this.version = version;
    }
    public  static final Parcelable.Creator<VersionResult> CREATOR = new Parcelable.Creator<VersionResult>() {

        @Override
        public VersionResult[] newArray(int size) {
            return new VersionResult[size];
        }

        @Override
        public VersionResult createFromParcel(Parcel source) {
            // Starts with a null version, which readFromParcel then replaces with the parcelled
            // value.
            VersionResult result = new VersionResult(null);
            result.readFromParcel(source);
            return result;
        }
    };
}
