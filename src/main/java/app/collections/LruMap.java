/*
 * Wraps a LinkedHashMap in access order, so both get and put move an entry to the end and entries
 * lists the least recently used first. Kotlin Intrinsics checks throw on null keys and values.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Set;

public final class LruMap  {
    private final LinkedHashMap map;

    public LruMap(int initialCapacity, float loadFactor)  {
        map = new LinkedHashMap(initialCapacity, loadFactor, true);
    }

    public final Object get(Object key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return map.get(key);
    }

    public final Set entries() {
        Set entrySet = map.entrySet();
        // entrySet is the map's live view. In access order a get counts as a structural change, so
        // calling get while iterating this set throws ConcurrentModificationException.
        Intrinsics.checkNotNullExpressionValue(entrySet, "map.entries");
        return entrySet;
    }

    public final boolean isEmpty() {
        return map.isEmpty();
    }

    public final Object put(Object key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        return map.put(key, value);
    }

    public final Object remove(Object key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return map.remove(key);
    }
}
