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
 * first stored. Every configuration starts empty; the schema version and migration are taken and
 * not needed, as the in-memory store never has an older schema.
 */
public class RealmConfiguration {
    private final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();
    /** Held from beginTransaction to commitTransaction. */
    final ReentrantLock writeLock = new ReentrantLock();

    private RealmConfiguration() {
    }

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

    /** A snapshot of the objects stored for type. */
    List<Object> objectsOf(Class<?> type) {
        synchronized (tables) {
            LinkedHashMap<Object, Object> table = tables.get(type);
            return table == null ? new ArrayList<>() : new ArrayList<>(table.values());
        }
    }

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
