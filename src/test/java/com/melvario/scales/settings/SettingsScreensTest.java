/*
 * Checks the settings screens against stored preferences: the preference list and its tuning-pitch
 * dialog, the transposition screen, and how the main screen reacts to tuning, pitch, clef and
 * key-signature settings. Each test first calls Fresh.settings() and then writes preferences
 * directly. It then builds the activity and reads back both the widgets and the stored values.
 */
package com.melvario.scales.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.scales.Fresh;

import com.melvario.scales.R;
import com.melvario.scales.ScalesAppActivity;
import com.melvario.scales.widgets.ScoreDrawer2;

import dialogs.ButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void freshSettings() throws Exception {
        Fresh.settings();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tuningPitchDialogKeepsTextAndSeekBarTogetherAndSavesValidPitches() {
        // Instrument "40" is expected to appear as Violin in the list's summary.
        prefs.edit().putString("prefInstrument", "40").commit();
        ScalesPreferencesActivity activity = Robolectric.buildActivity(ScalesPreferencesActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[] {"pref_tuning_pitch", "prefInstrumentTuning", "prefCountin", "prefInstrument", "prefLoop", "prefClef", "prefUseKeySigs"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        assertEquals("Violin", ((ListPreference) fragment.findPreference("prefInstrument")).getSummary().toString());
        assertEquals(TranspositionPreferenceActivity.class.getName(),
                fragment.findPreference("prefInstrumentTuning").getIntent().getComponent().getClassName());

        fragment.findPreference("pref_tuning_pitch").performClick();
        idle();
        // The preference fragment shows its dialogs as a DialogFragment under this tag, and that
        // fragment's Dialog holds the custom pitch view.
        ButtonDialog dialog = (ButtonDialog) ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG")).getDialog();
        EditText text = dialog.getCustomView().findViewById(R.id.pitch_edit_text);
        SeekBar seekBar = dialog.getCustomView().findViewById(R.id.pitch_seekbar);
        View error = dialog.getCustomView().findViewById(R.id.pitch_error);
        assertEquals("440", text.getText().toString());
        // The two checked points, progress 5 for 415 and 448 for progress 38, fit pitch = 410 +
        // progress, so the default 440 sits at progress 30.
        seekBar.setProgress(5);
        assertEquals("415", text.getText().toString());
        text.setText("448");
        assertEquals(38, seekBar.getProgress());
        // Pitches just outside the accepted range show the error and keep the dialog open instead
        // of saving.
        for (String outOfRange : new String[] {"199", "801"}) {
            text.setText(outOfRange);
            dialog.findViewById(R.id.button_positive).performClick();
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(dialog.isShowing());
        }
        // The neutral button restores 440 and hides the error.
        dialog.findViewById(R.id.button_neutral).performClick();
        assertEquals("440", text.getText().toString());
        assertEquals(View.GONE, error.getVisibility());
        text.setText("442");
        dialog.findViewById(R.id.button_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(442, prefs.getInt("pref_tuning_pitch", 0));

        // The home item finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transpositionScreenShowsResetsAndSavesTheInstrumentsKey() {
        // The stored key is split across a note spinner and an octave spinner.
        prefs.edit().putString("prefInstrumentTuning", "Eb4").commit();
        TranspositionPreferenceActivity activity = Robolectric.buildActivity(TranspositionPreferenceActivity.class).setup().get();
        idle();
        Spinner note = activity.findViewById(R.id.notes_spinner);
        Spinner octave = activity.findViewById(R.id.scale_type_spinner);
        assertEquals("Eb", note.getSelectedItem());
        assertEquals("4", octave.getSelectedItem());
        ScoreDrawer2 preview = activity.findViewById(R.id.score_drawer);
        // Reset sets C4 in the spinners only; cancel leaves the stored Eb4 untouched.
        activity.findViewById(R.id.reset).performClick();
        assertEquals("C", note.getSelectedItem());
        assertEquals("4", octave.getSelectedItem());
        activity.findViewById(R.id.cancel).performClick();
        assertEquals("Eb4", prefs.getString("prefInstrumentTuning", null));

        activity = Robolectric.buildActivity(TranspositionPreferenceActivity.class).setup().get();
        note = activity.findViewById(R.id.notes_spinner);
        octave = activity.findViewById(R.id.scale_type_spinner);
        // Note position 9 and octave position 1 read back as Bb and 3, which are saved together as
        // "Bb3".
        note.setSelection(9);
        octave.setSelection(1);
        idle();
        preview = activity.findViewById(R.id.score_drawer);
        // An unspecified measure still gives a positive width, so the preview has content for the
        // chosen key.
        preview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(preview.getMeasuredWidth() > 0);
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Bb3", prefs.getString("prefInstrumentTuning", null));
    }

    @Test
    public void theMainScreenFollowsTheSettings() throws Exception {
        // The preferences are written before the activity is built, so the main screen reads them
        // at creation.
        prefs.edit().putString("prefInstrumentTuning", "Bb3").putInt("pref_tuning_pitch", 442).putString("scaleStartNote", "D").commit();
        com.melvario.scales.Launch.bindService();
        ScalesAppActivity main = Robolectric.buildActivity(ScalesAppActivity.class).setup().get();
        idle();
        // With Bb3 tuning and a 442 Hz pitch, the screen labels the instrument's key, notes the
        // concert pitch and shows the reference line "B4 = 442 Hz".
        assertEquals("In Bb", ((TextView) main.findViewById(2131296488)).getText().toString());
        assertEquals("(C concert pitch)", ((TextView) main.findViewById(2131296378)).getText().toString());
        TextView reference = main.findViewById(2131296664);
        assertEquals(View.VISIBLE, reference.getVisibility());
        assertEquals("B4 = 442 Hz", reference.getText().toString());

        ScoreDrawer2 staff = (ScoreDrawer2) ((android.view.ViewGroup) main.findViewById(2131296590)).getChildAt(0);
        staff.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int withKeySignature = staff.getMeasuredWidth();
        // The staff picks up the new clef at its next measure after the preference changes.
        prefs.edit().putString("prefClef", "2").commit();
        staff.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(2, staff.getPreferredClef());
        // Turning key signatures off requests a new layout, and the remeasured staff is narrower
        // than it was with the signature.
        prefs.edit().putBoolean("prefUseKeySigs", false).commit();
        assertTrue(staff.isLayoutRequested());
        staff.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(staff.getMeasuredWidth() < withKeySignature);
    }
}
