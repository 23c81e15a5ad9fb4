/*
 * Lets the user pick a tuning from two spinners, one for a note name and one for a type value, and
 * previews the pick on a score view. The two selected strings are joined and turned into a Config
 * by Config.parse, and any change to either spinner redraws the preview. The stored tuning is
 * observed from the settings repository and moves the spinners to match it. Reset jumps to fixed
 * positions, Save writes the current pick and closes, and Cancel closes without writing.
 */
package com.melvario.scales.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.melvario.scales.R;
import com.melvario.scales.ui.ScaleSelectorActivity;
import com.melvario.scales.widgets.ScoreDrawer2;

import java.util.Arrays;

import music.Config;
import app.scales.DatabaseProvider;
import app.settings.SettingsRepository;

public class TranspositionPreferenceActivity extends AppCompatActivity {

    private ScoreDrawer2 scoreDrawer;
    private Spinner noteSpinner;
    private Spinner typeSpinner;
    private ArrayAdapter noteAdapter;
    private ArrayAdapter typeAdapter;

    /**
     * The note item and the type item are joined with no separator before parsing, so the two
     * spinner lists must together form strings that Config.parse accepts.
     */
    private Config getSelectedScale() {
        String houseNote = (String) noteSpinner.getSelectedItem();
        String scaleType = (String) typeSpinner.getSelectedItem();
        return Config.parse(houseNote + scaleType);
    }

    private void  resetSelection(View v) {
        // Reset selects the first note and the third type entry, so SIZE_CHOICES must have at
        // least three entries.
        noteSpinner.setSelection(0);
        typeSpinner.setSelection(2);
    }

    private void saveAndFinish(View v) {
        SettingsRepository settings = DatabaseProvider.getDatabase(this);
        settings.setTuning(getSelectedScale());
        finish();
    }

    private void cancel(View v) {
        finish();
    }

    /**
     * Runs for each tuning value the observer delivers, and a null value leaves the spinners as
     * they are. The note is matched by name and the type by the octave's decimal string, so the
     * type spinner's entries must be such strings.
     */
    private void selectSpinners(Config config) {
        if (config == null) {
            return;
        }

        int notePosition = noteAdapter.getPosition(config.getName());
        int typePosition = typeAdapter.getPosition("" + config.getOctave());

        // A spinner is moved only when its position differs, so an unchanged value is left alone.
        if (noteSpinner.getSelectedItemPosition() != notePosition) {
            noteSpinner.setSelection(notePosition);
        }
        if (typeSpinner.getSelectedItemPosition() != typePosition) {
            typeSpinner.setSelection(typePosition);
        }
    }
    private void updateScoreDrawer() {
        Config selectedScale = getSelectedScale();
        // The preview receives the one selected Config wrapped in a one-element list.
        scoreDrawer.setScore(null, Arrays.asList(selectedScale), -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transposition_dialog);

        View ll = (View) findViewById(R.id.transpose_container);
        noteSpinner = (Spinner) ll.findViewById(R.id.notes_spinner);
        typeSpinner = (Spinner) ll.findViewById(R.id.scale_type_spinner);
        // One listener serves both spinners, so a change to either rebuilds the Config from both
        // current selections.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateScoreDrawer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        noteAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, ScaleSelectorActivity.scaleTypes);
        noteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        noteSpinner.setAdapter(noteAdapter);
        noteSpinner.setOnItemSelectedListener(listener);

        typeAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, ScaleSelectorActivity.SIZE_CHOICES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(listener);

        scoreDrawer = (ScoreDrawer2) ll.findViewById(R.id.score_drawer);


        ll.findViewById(R.id.reset).setOnClickListener(v -> resetSelection(v));
        findViewById(R.id.save).setOnClickListener(v -> saveAndFinish(v));
        findViewById(R.id.cancel).setOnClickListener(v -> cancel(v));

        SettingsRepository settings = DatabaseProvider.getDatabase(this);
        // The spinners are synced to the stored tuning through this observer, and each delivered
        // value is cast to Config.
        settings.getTuningData().observe(this, config -> selectSpinners((Config) config));


    }
}
