/*
 * Unit checks for WeakCollection, LruMap, the CollectionUtils searches and sizes, and Tag's text
 * form, each fixed to exact results.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.markup.Tag;
import app.talrelor.WeakCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CollectionsTest {
    @Test
    public void weakCollectionSkipsClearedEntriesAndRemovesTheFirstMatch() {
        WeakCollection collection = new WeakCollection();
        // new String gives distinct objects, held by these locals for the whole test so they stay
        // reachable while the collection is checked.
        String a = new String("a");
        String b = new String("b");
        collection.add(a);
        collection.add(null);
        collection.add(b);
        collection.add(a);
        List<Object> seen = new ArrayList<>();
        for (Object item : collection) {
            seen.add(item);
        }
        // The null added above is skipped by iteration and by size, and both occurrences of a are
        // kept.
        assertEquals(List.of("a", "b", "a"), seen);
        assertEquals(3, collection.size());
        assertTrue(collection.remove("a"));
        // remove drops only the first a, so the second keeps contains true and size goes from 3 to
        // 2.
        assertTrue(collection.contains("a"));
        assertEquals(2, collection.size());
        assertFalse(collection.contains(null));
    }

    @Test
    public void lruMapIteratesLeastRecentlyUsedFirst() {
        LruMap map = new LruMap(4, 0.75f);
        map.put("one", 1);
        map.put("two", 2);
        map.put("three", 3);
        // The get moves one to the most recent end, so iteration then runs two, three, one.
        map.get("one");
        List<Object> keys = new ArrayList<>();
        for (Object entry : map.entries()) {
            keys.add(((Map.Entry<?, ?>) entry).getKey());
        }
        assertEquals(List.of("two", "three", "one"), keys);
    }

    @Test
    public void binarySearchesAndIdealSizesFollowTheirComments() {
        // The middle argument bounds the search to the first elements; 4 is absent and would go at
        // index 2, so the result is ~2, which is -3.
        assertEquals(-3, CollectionUtils.binarySearchInts(new int[] {1, 3, 5}, 3, 4));
        assertEquals(1, CollectionUtils.binarySearchInts(new int[] {1, 3, 5}, 3, 3));
        // Only the first three elements are searched, so the trailing 0 is ignored and 9 gets
        // insertion point 3.
        assertEquals(~3, CollectionUtils.binarySearchInts(new int[] {1, 3, 5, 0}, 3, 9));
        assertEquals(2, CollectionUtils.binarySearchLongs(new long[] {2, 4, 8}, 3, 8));
        assertEquals(52, CollectionUtils.idealSize(30));
        assertEquals(Integer.MAX_VALUE, CollectionUtils.idealSize(Integer.MAX_VALUE));
        assertEquals(5, CollectionUtils.idealIntArraySize(5));
        assertEquals(6, CollectionUtils.idealLongArraySize(3));
        assertEquals("<oct>", new Tag("oct").toString());
    }
}
