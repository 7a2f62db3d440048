package com.mivino.applibrary.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the entities that travel as Parcelables. Each subclass writes its fields in
 * writeToParcel and reads them back, in the same order, in readFromParcel.
 */
public abstract class Entity implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    protected abstract void readFromParcel(Parcel in);
}
