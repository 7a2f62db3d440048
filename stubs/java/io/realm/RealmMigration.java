// A plain in-memory stand-in for Realm, not the real library.
package io.realm;

/**
 * Brings a schema from oldVersion up to newVersion. The in-memory store never calls it, as each
 * configuration starts empty.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
