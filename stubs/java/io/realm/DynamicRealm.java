// A plain in-memory stand-in for Realm, not the real library.
package io.realm;

/**
 * Empty: the in-memory store starts afresh with each configuration, so it never needs migrating
 * and a migration is never handed one of these.
 */
public class DynamicRealm {
}
