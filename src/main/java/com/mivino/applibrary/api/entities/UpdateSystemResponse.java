/*
 * Holds one reply to a system update request: a version string, an error object, a result object
 * and an integer id. It gives value equality over all four fields and a parcel form. Writing and
 * reading go field by field through ParcelIoUtilities in one fixed order. The Creator rebuilds an
 * instance by calling the no-argument constructor and then readFromParcel, so the write and read
 * methods must stay in step.
 */
package com.mivino.applibrary.api.entities;

import android.os.Parcel;

import com.mivino.applibrary.base.ParcelIoUtilities;

public class UpdateSystemResponse extends Entity {
    private String version;

    private Error error;

    private SystemResult result;

    private int id;

    public String getVersion() {
        return version;
    }

    public Error getError() {
        return error;
    }

    public SystemResult getResult() {
        return result;
    }

    public int getId() {
        return id;
    }

    /**
     * Leaves every field at its default; the Creator below calls this and then fills the fields
     * through readFromParcel.
     */
    UpdateSystemResponse() {

    }

    public UpdateSystemResponse(String version, Error error, SystemResult result, int id) {
        this.version = version;
        this.error = error;
        this.result = result;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateSystemResponse that = (UpdateSystemResponse) o;

        if (id != that.id) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (error != null ? !error.equals(that.error) : that.error != null) return false;
        return result != null ? result.equals(that.result) : that.result == null;

    }

    @Override
    public int hashCode() {
        // Named result1 because a local called result would shadow the field read two lines down.
        // Null fields count as 0, and each step multiplies by 31 before adding the next field.
        int result1 = version != null ? version.hashCode() : 0;
        result1 = 31 * result1 + (error != null ? error.hashCode() : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        result1 = 31 * result1 + id;
        return result1;
    }

    /**
     * Order is version, error, result, id. readFromParcel reads in exactly this order, so a field
     * added here must be added there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelIoUtilities.writeString(dest, flags, version);
        ParcelIoUtilities.writeParcelable(dest, flags, error);
        ParcelIoUtilities.writeParcelable(dest, flags, result);
        ParcelIoUtilities.writePrimitiveInt(dest, flags, id);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        this.version = ParcelIoUtilities.readString(in);
        this.error = ParcelIoUtilities.readParcelable(in);
        this.result = ParcelIoUtilities.readParcelable(in);
        this.id = ParcelIoUtilities.readPrimitiveInt(in);
    }

    public static final Creator<UpdateSystemResponse> CREATOR = new Creator<UpdateSystemResponse>() {
        @Override
        public UpdateSystemResponse createFromParcel(Parcel source) {
            UpdateSystemResponse result = new UpdateSystemResponse();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public UpdateSystemResponse[] newArray(int size) {
            return new UpdateSystemResponse[size];
        }
    };
}
