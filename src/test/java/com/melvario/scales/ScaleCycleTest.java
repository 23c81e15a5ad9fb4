/*
 * Checks that the cycle over a fixed list of scales wraps at both ends and selects only scales in
 * the list. It also checks that shuffling keeps the current scale but never yields the plain order
 * or any rotation of it. Turning shuffle off restores list order from wherever the cycle stands.
 */
package com.melvario.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleCycleTest {
    @Test
    public void stepsWrapAndShuffleNeverKeepsThePlainOrder() throws Exception {
        List<ScaleSettings> scales = List.of(new ScaleSettings("Major", "C", 4, 1), new ScaleSettings("Major", "D", 4, 1),
                new ScaleSettings("Major", "E", 4, 1), new ScaleSettings("Major", "F", 4, 1));
        ScaleCycle cycle = new ScaleCycle(scales);
        // Stepping back from the first scale wraps to the last, and stepping on from there wraps
        // to the first.
        cycle.previous();
        assertEquals(scales.get(3), cycle.getCurrent());
        assertTrue(cycle.isLast());
        cycle.next();
        assertEquals(scales.get(0), cycle.getCurrent());
        assertTrue(cycle.select(scales.get(2)));
        assertFalse(cycle.select(new ScaleSettings("Major", "G", 4, 1)));

        // The shuffle is random, so it is repeated 50 times; each round records one full pass from
        // the current scale as a string of list indexes.
        for (int i = 0; i < 50; i++) {
            cycle.reorder(true);
            assertEquals(scales.get(2), cycle.getCurrent());
            StringBuilder order = new StringBuilder();
            for (int step = 0; step < scales.size(); step++) {
                order.append(scales.indexOf(cycle.getCurrent()));
                cycle.next();
            }
            // The string holds every rotation of the plain order, so a match means the list came
            // out unshuffled; with E current, a plain pass would read "2301". Four steps through
            // four scales land back on E for the next round.
            assertFalse(order.toString(), "0123 1230 2301 3012".contains(order));
        }
        cycle.reorder(false);
        assertEquals(scales.get(2), cycle.getCurrent());
        cycle.next();
        assertEquals(scales.get(3), cycle.getCurrent());
    }
}
