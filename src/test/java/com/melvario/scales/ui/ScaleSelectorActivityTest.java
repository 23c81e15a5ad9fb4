/*
 * Robolectric tests of ScaleSelectorActivity, which is opened from a ScaleSettings bundle by the
 * open helper. The tests read and change its spinners, render the start-note view to compare
 * pixels, and click its buttons. They then check the result code and result intent the activity
 * set. Every test runs after Fresh.settings(), and the range test also writes the tuning
 * preference before the activity is created, so the activity reads it on creation.
 */
package com.melvario.scales.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import app.db.PlaylistStore;
import app.metronome.ScaleRecord;
import app.scales.Fresh;

import com.melvario.scales.R;
import com.melvario.scales.SaveToPlaylistActivity;
import com.melvario.scales.ScaleSettings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleSelectorActivityTest {
    @Before
    public void freshSettings() throws Exception {
        Fresh.settings();
    }

    /**
     * Passes the settings as intent extras through toBundle, the counterpart of settingsOf below.
     * setup() drives the activity through create, start, resume and visible. Idling the main
     * looper afterwards runs any work the activity posted while starting, so assertions see the
     * settled spinners.
     */
    private static ScaleSelectorActivity open(ScaleSettings current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaleSelectorActivity.class).putExtras(current.toBundle());
        ScaleSelectorActivity activity = Robolectric.buildActivity(ScaleSelectorActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Measures the start-note view with no constraint, lays it out at that size and draws it into
     * an ARGB bitmap. It returns the pixels row by row, so two calls compared with Arrays.equals
     * show whether the drawing changed. A measured size of zero would make createBitmap throw.
     */
    private static int[] preview(Activity activity) {
        View view = activity.findViewById(R.id.start_note);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Idles after setSelection so that selection callbacks queued on the main looper, and any
     * changes they make to other spinners, finish before the caller asserts.
     */
    private static void select(Activity activity, int id, int position) {
        spinner(activity, id).setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void spinnersShowTheScaleAndOkReturnsTheChoice() throws Exception {
        ScaleSelectorActivity activity = open(new ScaleSettings("Harmonic Minor", "D", 3, 2));
        assertEquals("Harmonic Minor", spinner(activity, R.id.scale_type).getSelectedItem());
        assertEquals("D", spinner(activity, R.id.starting_note).getSelectedItem());
        assertEquals("3", spinner(activity, R.id.starting_octave).getSelectedItem());
        assertEquals("2", spinner(activity, R.id.octaves).getSelectedItem());
        assertEquals(Arrays.asList("Major", "Melodic Minor", "Harmonic Minor", "Minor Pentatonic"),
                Arrays.asList(spinner(activity, R.id.scale_type).getAdapter().getItem(0), spinner(activity, R.id.scale_type).getAdapter().getItem(1),
                        spinner(activity, R.id.scale_type).getAdapter().getItem(2), spinner(activity, R.id.scale_type).getAdapter().getItem(3)));
        // The octaves spinner offers exactly two choices, which matches the fallback test, where 2
        // drops to 1.
        assertEquals(4, spinner(activity, R.id.scale_type).getAdapter().getCount());
        assertEquals(2, spinner(activity, R.id.octaves).getAdapter().getCount());

        int[] before = preview(activity);
        // Worked example: position 16 of the note spinner is Bb, as the final assertion shows, and
        // the preview must repaint for it.
        select(activity, R.id.starting_note, 16);
        assertFalse(Arrays.equals(before, preview(activity)));
        // Scale type position 0 is Major, so OK returns Major, Bb, octave 3 and 2 octaves; the
        // unchanged octave spinners keep 3 and 2.
        select(activity, R.id.scale_type, 0);
        activity.findViewById(R.id.ok_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new ScaleSettings("Major", "Bb", 3, 2), settingsOf(shadowOf(activity).getResultIntent()));
    }

    /**
     * Reads the result back through fromBundle; the equality in the test above relies on
     * ScaleSettings.equals.
     */
    private static ScaleSettings settingsOf(Intent intent) throws Exception {
        return ScaleSettings.fromBundle(intent.getExtras());
    }

    @Test
    public void cancelKeepsTheOldScale() throws Exception {
        ScaleSelectorActivity activity = open(new ScaleSettings("Major", "C", 4, 1));
        activity.findViewById(R.id.cancel_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel still sets a result intent, since getExtras is called on it without failing, but
        // that intent carries no extras.
        assertEquals(null, shadowOf(activity).getResultIntent().getExtras());
    }

    @Test
    public void aScaleOutOfTheInstrumentsRangeFallsBackToFewerOctaves() throws Exception {
        // commit writes the preference synchronously, so the activity created on the next line
        // already sees the C5 tuning.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefInstrumentTuning", "C5").commit();
        ScaleSelectorActivity activity = open(new ScaleSettings("Major", "C", 4, 2));
        assertEquals("2", spinner(activity, R.id.octaves).getSelectedItem());
        // Position 3 of the octave spinner is "5", so its items count up from "2". Starting at
        // octave 5 with 2 octaves does not fit the C5 tuning, and the activity lowers the octaves
        // spinner to 1.
        select(activity, R.id.starting_octave, 3);
        assertEquals("5", spinner(activity, R.id.starting_octave).getSelectedItem());
        assertEquals("1", spinner(activity, R.id.octaves).getSelectedItem());
    }

    @Test
    public void saveToPlaylistAddsTheScaleOnce() throws Exception {
        ScaleSelectorActivity activity = open(new ScaleSettings("Major", "G", 3, 1));
        ScaleRecord playlist = PlaylistStore.getInstance(activity).createPlaylist("Exam");
        // Two rounds of the same flow: the click must start SaveToPlaylistActivity, and the test
        // answers it with RESULT_OK and the playlist's bundle, as that activity would.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.add_to_playlist).performClick();
            Intent save = shadowOf(activity).getNextStartedActivity();
            assertEquals(SaveToPlaylistActivity.class.getName(), save.getComponent().getClassName());
            shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().putExtras(playlist.toBundle()));
        }
        // Two saves of the same scale leave a single row, so adding a duplicate is not stored
        // twice.
        assertEquals(1, PlaylistStore.getInstance(activity).getPlaylistScales(playlist).loadCursor().getCount());
    }
}
