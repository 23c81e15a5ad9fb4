/*
 * Static slot for a Store. It is null until setStore is called, and each call replaces the
 * previous one.
 */
package app.scales;

import app.store.Store;

public abstract class StoreHolder {
    private static Store store;

    public static void setStore(Store store) {
        StoreHolder.store = store;
    }

    public static Store getStore() {
        return store;
    }
}
