/*
 * Helpers for sorted primitive arrays and for growing arrays. The two binary searches share one
 * contract, and the ideal-size methods round a requested element count up to the next size in a
 * fixed series.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;

public abstract class CollectionUtils {
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final long[] EMPTY_LONGS = new long[0];
    public static final int[] EMPTY_INTS = new int[0];

    public static final int binarySearchInts(int[] array, int size, int value) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift halves the sum even if low + high overflows int, so mid stays
            // within bounds.
            int mid = (low + high) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                low = mid + 1;
            } else {
                if (midVal <= value) {
                    return mid; // Return the index where the value is found.
                }
                high = mid - 1;
            }
        }
        // Example: searching 4 in {1, 3, 5} with size 3 ends with low = 2, so the result is -3,
        // and ~(-3) gives back 2.
        return ~low; // Return the bitwise complement of where the value would be inserted.
    }

    public static final int binarySearchLongs(long[] array, int size, long value) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {
                low = mid + 1;
            } else {
                if (midVal <= value) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        return ~low;
    }

    public static final boolean objectsEqual(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    /**
     * Returns the first (1 << n) - 12 for n from 4 to 31 that is at least value. For 100 the
     * candidates are 4, 20, 52 and then 116, so 116 is returned. Zero or a negative value gives 4,
     * and a value above every candidate is returned unchanged.
     */
    public static final int idealSize(int value) {
        for (int n = 4; n < 32; n++) {
            int power2 = (1 << n) - 12;
            if (value <= power2) {
                return power2;
            }
        }
        return value;
    }

    public static final int idealIntArraySize(int numInts) {
        // Treats the count as four bytes each. For example, 10 ints gives 40, which rounds to 52
        // and then divides to 13.
        return idealSize(numInts * 4) / 4;
    }

    public static final int idealLongArraySize(int numLongs) {
        // For example, 10 longs gives 80, which rounds to 116, and 116 / 8 truncates to 14.
        return idealSize(numLongs * 8) / 8;
    }
}
