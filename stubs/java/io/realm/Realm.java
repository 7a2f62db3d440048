// A plain in-memory stand-in for Realm, not the real library.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;

/**
 * A handle on the default configuration's in-memory store. Write transactions run one at a time;
 * objects are changed in place, so there is no rollback.
 */
public class Realm implements Closeable {
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The context is not used; the store lives in memory. */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration first");
        }
        return new Realm(defaultConfiguration);
    }

    public void beginTransaction() {
        configuration.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
        configuration.writeLock.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(configuration, clazz);
    }

    /**
     * Stores object under the value of its @PrimaryKey field, replacing an earlier object with the
     * same key, and returns it.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                configuration.put(object.getClass(), valueOf(field, object), object);
            }
        }
        return object;
    }

    /** Ends a transaction left open, keeping its changes. */
    @Override
    public void close() {
        if (inTransaction) {
            commitTransaction();
        }
    }

    static Object valueOf(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + field, e);
        }
    }
}
