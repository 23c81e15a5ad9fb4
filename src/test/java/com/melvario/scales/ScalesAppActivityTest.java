/*
 * Launches the main screen and checks what it shows and how it reacts. This covers the default
 * scale and tempo, intro prompts across launches, beat highlighting during playback, results from
 * the selector screens, menu targets, the playlist hint, the notification permission request and
 * the large-screen layout. Views are reached by numeric id. Drawing runs natively, so the score
 * can be rendered into a bitmap and its red pixels counted as evidence of highlighted notes.
 */
package com.melvario.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.db.PlaylistStore;
import app.metronome.ScaleRecord;

import com.melvario.scales.settings.ScalesPreferencesActivity;
import com.melvario.scales.ui.BPMSelectorActivity;
import com.melvario.scales.ui.InstructionsActivity;
import com.melvario.scales.ui.ScaleSelectorActivity;
import com.melvario.scales.widgets.ScoreViewNew2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import dialogs.ButtonDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScalesAppActivityTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Renders the view at its laid-out size and counts pixels that are strongly red (red above
     * 200, green below 80, more than half opaque); blue is not checked. At rest the score has
     * none, so any count above zero marks a highlight.
     */
    private static int redPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.alpha(pixel) > 128 ? 1 : 0;
            }
        }
        return red;
    }

    /**
     * Returns the drawable resource the button's image was created from, which the tests compare
     * between the playing and stopped states.
     */
    private static int iconOf(Activity activity) {
        return shadowOf(((ImageButton) activity.findViewById(2131296647)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheDefaultScaleAndTheFirstIntro() throws Exception {
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        assertEquals("C Major", text(activity, 2131296379));
        // The tempo label is a quarter-note sign followed by the bpm.
        assertEquals("\u2669=60", text(activity, 2131296765));
        assertEquals("Scales Practice", activity.getTitle().toString());
        ScoreViewNew2 score = activity.findViewById(2131296590);
        // A positive measured width on the first child shows that the score was laid out with
        // content.
        assertTrue(score.getChildAt(0).getMeasuredWidth() > 0);
        assertEquals(2131230908, iconOf(activity));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("primary_intro"));
    }

    @Test
    public void introPromptsShowOnTheFirstLaunchesOnly() throws Exception {
        // Each iteration is a new launch, and the launch history persists between them. The first
        // three launches show one prompt each, in this order, and the fourth shows none.
        String[] expected = {"primary_intro", "secondary_intro", "help", null};
        for (String tag : expected) {
            FragmentManager fragments = Launch.start(ScalesAppActivity.class).get().getSupportFragmentManager();
            for (String prompt : new String[] {"primary_intro", "secondary_intro", "help"}) {
                // Only the expected prompt may be present; the other two must be absent.
                assertEquals(prompt.equals(tag), fragments.findFragmentByTag(prompt) != null);
            }
        }
    }

    @Test
    public void playHighlightsTheBeatsAndStopRewinds() throws Exception {
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        ScoreViewNew2 score = activity.findViewById(2131296590);
        assertEquals(0, redPixels(score));
        // Looping keeps playback running long enough to catch a highlighted beat.
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("prefLoop", true).commit();
        activity.findViewById(2131296647).performClick();
        // Highlights are drawn as playback advances on the main looper, so the loop idles it for
        // up to about 2 seconds until red appears.
        for (int i = 0; i < 200 && redPixels(score) == 0; i++) {
            Thread.sleep(10);
            Launch.idle();
        }
        assertEquals(2131230907, iconOf(activity));
        assertTrue(redPixels(score) > 0);
        // Clicking this view stops playback; afterwards the icon returns to its resting value and
        // no highlight remains.
        activity.findViewById(2131296743).performClick();
        Launch.idle();
        assertEquals(2131230908, iconOf(activity));
        assertEquals(0, redPixels(score));
    }

    @Test
    public void titleAndTempoOpenTheirSelectorsAndTakeTheResults() throws Exception {
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        activity.findViewById(2131296379).performClick();
        // The selector receives the current scale type. The result is read as a scale bundle, and
        // the flat in Bb is displayed as the flat sign.
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScaleSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals("Major", selector.getStringExtra("scaleType"));
        Intent chosen = new Intent().putExtras(new ScaleSettings("Harmonic Minor", "Bb", 3, 2).toBundle());
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, chosen);
        assertEquals("B\u266d Harmonic Minor", text(activity, 2131296379));

        activity.findViewById(2131296765).performClick();
        Intent bpm = shadowOf(activity).getNextStartedActivity();
        assertEquals(BPMSelectorActivity.class.getName(), bpm.getComponent().getClassName());
        // The tempo screen receives the current tempo. A canceled result carries no data and
        // leaves the displayed 120 in place.
        assertEquals(60, bpm.getIntExtra("bpm", 0));
        shadowOf(activity).receiveResult(bpm, Activity.RESULT_OK, new Intent().putExtra("bpm", 120));
        assertEquals("\u2669=120", text(activity, 2131296765));
        shadowOf(activity).receiveResult(bpm, Activity.RESULT_CANCELED, null);
        assertEquals("\u2669=120", text(activity, 2131296765));
    }

    @Test
    public void menuOpensTheOtherScreens() throws Exception {
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        // Each pair holds a menu item id and the class of the activity it is expected to start.
        Object[][] items = {
            {2, ScalesPreferencesActivity.class.getName()},
            {6, InstructionsActivity.class.getName()},
            {3, AboutActivity.class.getName()},
        };
        for (Object[] item : items) {
            activity.onOptionsItemSelected(new RoboMenuItem((Integer) item[0]));
            assertEquals(item[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.onOptionsItemSelected(new RoboMenuItem(5));
        // Item 5 opens a URI with the market scheme naming the app's package.
        assertEquals("market://details?id=com.melvario.scales", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(4));
        // Item 4 starts a chooser. The share intent sits inside it under EXTRA_INTENT, and its
        // text carries the package name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.melvario.scales"));

        // The help dialog is a fragment, so it can only be found after the main looper has run the
        // transaction.
        activity.showHelpDialog("help");
        Launch.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("help"));
    }

    @Test
    public void firstPlaylistShowsTheDrawerHintOnce() throws Exception {
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        PlaylistStore store = PlaylistStore.getInstance(activity);
        for (String name : new String[] {"Warm-up", "Exam"}) {
            ScaleRecord playlist = store.createPlaylist(name);
            store.addScale(playlist, new ScaleSettings("Major", "G", 3, 1));
            // Item 1 starts a picker whose result is a playlist bundle; the chosen playlist's name
            // becomes the title.
            activity.onOptionsItemSelected(new RoboMenuItem(1));
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtras(playlist.toBundle()));
            Launch.idle();
            assertEquals(name, activity.getTitle().toString());
            boolean hint = activity.getSupportFragmentManager().findFragmentByTag("sliding_pane_hint") != null;
            // The hint appears only for the first playlist chosen. It is dismissed so it is not
            // still present when the second choice is checked.
            assertEquals(name.equals("Warm-up"), hint);
            if (hint) {
                activity.dismissDialog("sliding_pane_hint");
                Launch.idle();
            }
        }
    }

    @Test
    public void playAsksForTheNotificationPermission() throws Exception {
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        activity.findViewById(2131296647).performClick();
        // The first play asks for the notification permission directly; the other view then stops
        // playback.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.findViewById(2131296743).performClick();

        // Once the system reports that a rationale should be shown, play opens an explanation
        // dialog instead of asking at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        activity.findViewById(2131296647).performClick();
        ButtonDialog rationale = (ButtonDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        activity.findViewById(2131296743).performClick();
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensShowThePlaylistPanel() throws Exception {
        // The large qualifier selects a layout with an extra view; the test checks that view, a
        // label's text against a string resource, and a view that starts disabled.
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        assertNotNull(activity.findViewById(2131296749));
        assertEquals(activity.getString(2131755240), text(activity, 2131296323));
        assertFalse(activity.findViewById(2131296600).isEnabled());
    }
}
