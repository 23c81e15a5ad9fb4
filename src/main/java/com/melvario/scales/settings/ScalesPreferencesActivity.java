/*
 * Hosts the settings screen: the activity places one preference fragment, built from the
 * scales_preferences XML, in its content area and shows an up arrow that closes it. The fragment
 * replaces the stock dialog for the tuning-pitch preference with its own dialog. When that dialog
 * reports a new pitch, the fragment pushes it back into the matching preference, which persists
 * it.
 */
package com.melvario.scales.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.melvario.scales.R;

public class ScalesPreferencesActivity extends AppCompatActivity {

    public static class SettingsFragment extends PreferenceFragmentCompat implements TuningPitchDialogFragment.TuningPitchListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.scales_preferences);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // Only the tuning-pitch preference gets the custom dialog, seeded with its current
            // pitch; every other preference falls through to the library's default dialog.
            if (preference instanceof TuningPitchPreference)  {
                FragmentManager fm = getParentFragmentManager();
                if (fm == null) {
                    return;
                }

                DialogFragment f = TuningPitchDialogFragment.newInstance(
                        this, ((TuningPitchPreference) preference).getPitch());
                f.show(fm, "android.support.v7.preference.PreferenceFragment.DIALOG");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public void onPitchChanged(int pitch) {
            Preference pPitch = getPreferenceScreen().findPreference("pref_tuning_pitch");
            if (pPitch instanceof TuningPitchPreference) {
                TuningPitchPreference tPP = (TuningPitchPreference) pPitch;
                // callChangeListener lets a registered change listener veto the value, so only an
                // accepted pitch is stored and persisted.
                if (tPP.callChangeListener(pitch)) {
                    tPP.setPitch(pitch);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is added only when none is found, avoiding a second copy.
        if (!(getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment)) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The up arrow closes the activity, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
