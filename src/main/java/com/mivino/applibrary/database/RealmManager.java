package com.mivino.applibrary.database;

import com.mivino.applibrary.api.entities.AccessPointDevice;

import java.util.Date;
import java.util.HashMap;

import io.realm.Realm;

/**
 * Stores access points in the default Realm as AccessPointDeviceRecords, keyed by serial number.
 * Called from several threads, so each call opens its own Realm and closes it before returning.
 * Devices read back are new objects with an empty deviceList and a null friendlyInfoDeviceList.
 * Updates on a serial number with no record do nothing.
 */
public final class RealmManager {

    /** One change to a stored record, applied inside a write transaction. */
    private interface RecordUpdate {
        void apply(AccessPointDeviceRecord record);
    }

    private RealmManager() {
    }

    /** The stored device with this serial number, or null when there is none. */
    public static AccessPointDevice getApDeviceBySerial(String serial) {
        Realm realm = Realm.getDefaultInstance();
        try {
            AccessPointDeviceRecord record = findBySerial(realm, serial);
            return record == null ? null : record.toAccessPointDevice();
        } finally {
            realm.close();
        }
    }

    /** Stores ap, replacing any record with the same serial number. */
    public static void addApDeviceToDb(AccessPointDevice ap) {
        AccessPointDeviceRecord record = new AccessPointDeviceRecord();
        record.setSerialNumber(ap.getSerialNumber());
        record.copyFrom(ap);
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(record);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /** Writes all scalar fields of ap over the record for serial; the serial number stays. */
    public static void updateDevice(String serial, final AccessPointDevice ap) {
        updateRecord(serial, new RecordUpdate() {
            @Override
            public void apply(AccessPointDeviceRecord record) {
                record.copyFrom(ap);
            }
        });
    }

    public static void updateDeviceIp(String serial, final String ip) {
        updateRecord(serial, new RecordUpdate() {
            @Override
            public void apply(AccessPointDeviceRecord record) {
                record.setIp(ip);
            }
        });
    }

    public static void updateDeviceAuthToken(String serial, final String token) {
        updateRecord(serial, new RecordUpdate() {
            @Override
            public void apply(AccessPointDeviceRecord record) {
                record.setAuthToken(token);
            }
        });
    }

    public static void updateDeviceTopologyDate(String serial, final Date date) {
        updateRecord(serial, new RecordUpdate() {
            @Override
            public void apply(AccessPointDeviceRecord record) {
                record.setLastTopologyDate(date);
            }
        });
    }

    /** Sets whether this phone is one of the device's clients (myClientConnected). */
    public static void updateClientIncluded(String serial, final boolean included) {
        updateRecord(serial, new RecordUpdate() {
            @Override
            public void apply(AccessPointDeviceRecord record) {
                record.setMyClientConnected(included);
            }
        });
    }

    public static void updateDeviceFirmware(String serial, final String firmware) {
        updateRecord(serial, new RecordUpdate() {
            @Override
            public void apply(AccessPointDeviceRecord record) {
                record.setFirmware(firmware);
            }
        });
    }

    /** The stored devices with this mesh id, keyed by IP address; empty when there are none. */
    public static HashMap<String, AccessPointDevice> getAllApDevicesInMesh(String meshId) {
        HashMap<String, AccessPointDevice> devices = new HashMap<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            for (AccessPointDeviceRecord record : realm.where(AccessPointDeviceRecord.class)
                    .equalTo("mesh_id", meshId).findAll()) {
                AccessPointDevice device = record.toAccessPointDevice();
                devices.put(device.getIp(), device);
            }
        } finally {
            realm.close();
        }
        return devices;
    }

    /** Applies update to the record for serial in one write transaction, if there is a record. */
    private static void updateRecord(String serial, RecordUpdate update) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            AccessPointDeviceRecord record = findBySerial(realm, serial);
            if (record != null) {
                update.apply(record);
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    private static AccessPointDeviceRecord findBySerial(Realm realm, String serial) {
        return realm.where(AccessPointDeviceRecord.class).equalTo("serialNumber", serial).findFirst();
    }
}
