/*
 * Holds a process-wide static map that only clear touches; every access is synchronized on the
 * class.
 */
package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Resources kept across the screens of one activity's life; the main screen clears it when it is
 * destroyed.
 */
public final class ResourceCache {
    private static final Map<String, Object> cache = new HashMap<>();

    private ResourceCache() {
    }

    /**
     * Synchronized on the class, so it is the lock any other access to the map must share.
     */
    public static synchronized void clear() {
        cache.clear();
    }
}
