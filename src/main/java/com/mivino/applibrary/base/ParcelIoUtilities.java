package com.mivino.applibrary.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Null-safe Parcel helpers for the entities. Parcelables are written with their class, so a list
 * may mix Device subclasses and each element comes back as what it was.
 */
public final class ParcelIoUtilities {

    private ParcelIoUtilities() {
    }

    public static void writeString(Parcel dest, int flags, String value) {
        dest.writeString(value);
    }

    public static String readString(Parcel in) {
        return in.readString();
    }

    public static void writeParcelable(Parcel dest, int flags, Parcelable value) {
        dest.writeParcelable(value, flags);
    }

    public static <T extends Parcelable> T readParcelable(Parcel in) {
        return in.readParcelable(ParcelIoUtilities.class.getClassLoader());
    }

    /**
     * A null date is written as -1, which no date read back from the unit can hold.
     */
    public static void writeDate(Parcel dest, int flags, Date value) {
        dest.writeLong(value != null ? value.getTime() : -1);
    }

    public static Date readDate(Parcel in) {
        long time = in.readLong();
        return time != -1 ? new Date(time) : null;
    }

    public static void writePrimitiveDouble(Parcel dest, int flags, double value) {
        dest.writeDouble(value);
    }

    public static double readPrimitiveDouble(Parcel in) {
        return in.readDouble();
    }

    public static void writePrimitiveBoolean(Parcel dest, int flags, boolean value) {
        dest.writeInt(value ? 1 : 0);
    }

    public static boolean readPrimitiveBoolean(Parcel in) {
        return in.readInt() == 1;
    }

    /**
     * Keeps null apart from true and false: -1, 0 or 1.
     */
    public static void writeBoolean(Parcel dest, int flags, Boolean value) {
        dest.writeInt(value == null ? -1 : value ? 1 : 0);
    }

    public static Boolean readBoolean(Parcel in) {
        int value = in.readInt();
        return value == -1 ? null : value == 1;
    }

    public static void writePrimitiveInt(Parcel dest, int flags, int value) {
        dest.writeInt(value);
    }

    public static int readPrimitiveInt(Parcel in) {
        return in.readInt();
    }

    public static void writePrimitiveLong(Parcel dest, int flags, long value) {
        dest.writeLong(value);
    }

    public static long readPrimitiveLong(Parcel in) {
        return in.readLong();
    }

    /**
     * Writes the size (-1 for a null list), then each element with its class.
     */
    public static void writeListOfParcelable(Parcel dest, int flags, List<? extends Parcelable> list) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(list.size());
        for (Parcelable item : list) {
            writeParcelable(dest, flags, item);
        }
    }

    public static <T extends Parcelable> List<T> readListOfParcelable(Parcel in) {
        int size = in.readInt();
        if (size == -1) {
            return null;
        }
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            T item = readParcelable(in);
            list.add(item);
        }
        return list;
    }
}
