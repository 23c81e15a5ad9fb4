/*
 * Drives the instructions pager through its next and previous controls, and the About screen
 * through its links, in Robolectric. It checks page indexes, button states and the data of each
 * started intent.
 */
package com.melvario.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvario.scales.ui.InstructionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Test
    public void instructionsPageThroughFourPages() {
        InstructionsActivity activity = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        // These lookups use raw integer ids rather than R.id constants, so they find the views
        // only while the generated ids keep these values.
        ViewPager pager = activity.findViewById(2131296634);
        View next = activity.findViewById(2131296601);
        View previous = activity.findViewById(2131296656);
        assertFalse(previous.isEnabled());
        // The pager starts at item 0; three clicks step it to 1, 2 and 3, the last of four pages.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            // Idling the main looper lets whatever the click queued run before the current item is
            // read.
            Launch.idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertFalse(next.isEnabled());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertTrue(previous.isEnabled());
        // The pager's last child is taken as the final page, and its title is read from there.
        TextView title = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.title);
        assertEquals(activity.getString(R.string.title_instructions_5), title.getText().toString());
        previous.performClick();
        Launch.idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(next.isEnabled());
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachLink() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(2131296810)).getText().toString());
        // links and targets are parallel arrays: the click on links[i] must start an intent whose
        // data is targets[i].
        int[] links = {2131296813, 2131296821, 2131296811, 2131296432};
        String[] targets = {"https://scales.example", "http://www.appmaker.example", "mailto:feedback@scales.example",
            "market://details?id=com.melvario.scales"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click; a click that starts nothing gives null here.
            assertEquals(targets[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
