// A plain in-memory stand-in for Realm, not the real library.
package io.realm;

/**
 * Base class of the model classes the store accepts.
 */
public abstract class RealmObject {
}
