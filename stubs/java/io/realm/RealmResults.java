// A plain in-memory stand-in for Realm, not the real library.
package io.realm;

import java.util.ArrayList;

/**
 * The objects a query found, in the order they were first stored. A plain list: it does not
 * follow later changes to the store.
 */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults() {
    }
}
