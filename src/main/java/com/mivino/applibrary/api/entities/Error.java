/*
 * Travels as a Parcelable: CREATOR makes a placeholder and readFromParcel fills it, reading code
 * then message in the order writeToParcel wrote them. equals and hashCode cover both fields and
 * treat a null message as equal only to another null.
 */
package com.mivino.applibrary.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivino.applibrary.base.ParcelIoUtilities;

/**
 * The error object of a JSON-RPC answer: a code and a message.
 */
public class Error extends Entity {
    public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            // The placeholder values are overwritten by readFromParcel right after.
            Error error = new Error(0, null);
            error.readFromParcel(in);
            return error;
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    private int code;
    private String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Error error = (Error) o;

        if (code != error.code) return false;
        return message != null ? message.equals(error.message) : error.message == null;
    }

    @Override
    public int hashCode() {
        // For code 3 and a null message this gives 93.
        return 31 * code + (message != null ? message.hashCode() : 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel; swapping the two would read the message's data as
        // the code.
        ParcelIoUtilities.writePrimitiveInt(dest, flags, code);
        ParcelIoUtilities.writeString(dest, flags, message);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        code = ParcelIoUtilities.readPrimitiveInt(in);
        message = ParcelIoUtilities.readString(in);
    }
}
