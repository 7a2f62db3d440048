package com.mivino.applibrary.base;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Steps the Realm schema up one version at a time. Schema 1 is the first schema.
 */
public class MyMigration implements RealmMigration {

    public MyMigration() {
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion == 0) {
            // Version 0 to 1: schema 1 is the first schema, so there is nothing to change.
            oldVersion++;
        }
    }
}
