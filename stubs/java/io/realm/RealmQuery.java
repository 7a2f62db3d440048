// A plain in-memory stand-in for Realm, not the real library.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds stored objects of one class whose fields equal the given values. The store is read when
 * findFirst or findAll runs, and the objects come back as stored, not as copies.
 */
public class RealmQuery<E> {
    private final RealmConfiguration configuration;
    private final Class<E> type;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(RealmConfiguration configuration, Class<E> type) {
        this.configuration = configuration;
        this.type = type;
    }

    /**
     * Keeps the objects whose field fieldName equals value; a null value matches a null field.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            fields.add(type.getDeclaredField(fieldName));
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field '" + fieldName + "' in " + type.getName(), e);
        }
        values.add(value);
        return this;
    }

    /** The first matching object in store order, or null when none matches. */
    public E findFirst() {
        for (Object object : configuration.objectsOf(type)) {
            if (matches(object)) {
                return type.cast(object);
            }
        }
        return null;
    }

    /** All matching objects in store order; empty when none matches. */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (Object object : configuration.objectsOf(type)) {
            if (matches(object)) {
                results.add(type.cast(object));
            }
        }
        return results;
    }

    private boolean matches(Object object) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = Realm.valueOf(fields.get(i), object);
            Object expected = values.get(i);
            if (expected == null ? actual != null : !expected.equals(actual)) {
                return false;
            }
        }
        return true;
    }
}
