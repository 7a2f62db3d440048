// A plain in-memory stand-in for Realm, not the real library.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the data itself: for each model class, its objects by primary key in the order they were
 * first stored. Every configuration starts empty, and the default one is what Realm instances read
 * and write.
 */
public class RealmConfiguration {
    // Kept as given; the in-memory store never needs migrating, so nothing reads them.
    private final long schemaVersion;
    private final RealmMigration migration;

    /** Guarded by itself, inner maps included. */
    private final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();
    /** Held from beginTransaction to commitTransaction, so one write transaction runs at a time. */
    private final ReentrantLock writeLock = new ReentrantLock();

    private RealmConfiguration(long schemaVersion, RealmMigration migration) {
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    /** Stores object under key, replacing an earlier object of the same class with that key. */
    void put(Class<?> type, Object key, Object object) {
        synchronized (tables) {
            LinkedHashMap<Object, Object> table = tables.get(type);
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(type, table);
            }
            table.put(key, object);
        }
    }

    /** A snapshot of the objects stored for type, in the order they were first stored. */
    List<Object> objectsOf(Class<?> type) {
        synchronized (tables) {
            LinkedHashMap<Object, Object> table = tables.get(type);
            return table == null ? new ArrayList<Object>() : new ArrayList<Object>(table.values());
        }
    }

    void lockWrites() {
        writeLock.lock();
    }

    void unlockWrites() {
        writeLock.unlock();
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("schemaVersion must not be negative: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** Each call gives a new, empty store. */
        public RealmConfiguration build() {
            return new RealmConfiguration(schemaVersion, migration);
        }
    }
}
