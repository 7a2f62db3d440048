// A plain in-memory stand-in for Realm, not the real library.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;

/**
 * A handle on the default configuration's in-memory store. Like a real Realm, an instance belongs
 * to the thread that opened it and should be closed there. Write transactions of all instances
 * run one at a time; there is no rollback, as objects are changed in place.
 */
public class Realm implements Closeable {
    private static volatile boolean initialized;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The context is not used; the store lives in memory. */
    public static void init(Context context) {
        initialized = true;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        defaultConfiguration = configuration;
    }

    /**
     * @throws IllegalStateException if init or setDefaultConfiguration has not run
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (!initialized || configuration == null) {
            throw new IllegalStateException("Call Realm.init and Realm.setDefaultConfiguration first");
        }
        return new Realm(configuration);
    }

    /** Waits until no other write transaction is running. */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("A transaction is already in progress");
        }
        configuration.lockWrites();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("No transaction is in progress");
        }
        endTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(configuration, clazz);
    }

    /**
     * Stores object under the value of its @PrimaryKey field, replacing an earlier object with the
     * same key, and returns object itself, which is now the stored one.
     *
     * @throws IllegalStateException    outside a transaction
     * @throws IllegalArgumentException if object is null or its class has no @PrimaryKey field
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("copyToRealmOrUpdate needs a transaction");
        }
        if (object == null) {
            throw new IllegalArgumentException("object is null");
        }
        Field keyField = primaryKeyField(object.getClass());
        if (keyField == null) {
            throw new IllegalArgumentException("No @PrimaryKey field in " + object.getClass().getName());
        }
        configuration.put(object.getClass(), valueOf(keyField, object), object);
        return object;
    }

    /** Ends a transaction left open, keeping its changes. Closing twice does nothing. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            endTransaction();
        }
        closed = true;
    }

    private void endTransaction() {
        inTransaction = false;
        configuration.unlockWrites();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm is closed");
        }
    }

    private static Field primaryKeyField(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
        }
        return null;
    }

    /** The declared field called name in type or a superclass, or null. */
    static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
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
