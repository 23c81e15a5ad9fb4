package com.melvario.scales;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melvario.music.Pitch;
import com.melvario.scales.ui.ScaleSelectorActivity;
import com.melvario.scales.widgets.ScoreDrawer2;

import java.util.Arrays;

/**
 * Picks the instrument tuning as a note name plus an octave from two spinners, and previews the
 * chosen pitch on a score.
 */
public class TranspositionPreferenceActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.transposition_dialog);

		// Set up listeners for note and octave changes
		View noteSelector = findViewById(ResourceIds.note_selector);
		noteSpinner = (Spinner) noteSelector.findViewById(ResourceIds.starting_note);
		octaveSpinner = (Spinner) noteSelector.findViewById(ResourceIds.starting_octave);
		SpinnerSelectionListener selectionListener = new SpinnerSelectionListener(this);
		// Entries must match Pitch.getNoteName and String.valueOf(getOctave) exactly, or the
		// lookups in onResume find nothing.
		noteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ScaleSelectorActivity.NOTE_NAMES);
		noteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		noteSpinner.setAdapter(noteAdapter);
		noteSpinner.setOnItemSelectedListener(selectionListener);
		octaveAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ScaleSelectorActivity.OCTAVE_NAMES);
		octaveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		octaveSpinner.setAdapter(octaveAdapter);
		octaveSpinner.setOnItemSelectedListener(selectionListener);

		// Prepare the score drawer
		scoreDrawer = (ScoreDrawer2) noteSelector.findViewById(ResourceIds.start_note);

		noteSelector.findViewById(ResourceIds.reset_to_concert_pitch).setOnClickListener(new ResetToConcertPitchListener(this));

		findViewById(ResourceIds.ok_btn).setOnClickListener(new OkClickListener(this));
		findViewById(ResourceIds.cancel_btn).setOnClickListener(new CancelClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "C4" when the preference is unset. Reading it in onResume re-syncs the
		// spinners every time the activity returns.
		String tuningSetting = prefs.getString("prefInstrumentTuning", "C4");
		Pitch tuningPitch = Pitch.parse(tuningSetting);
		// getPosition returns -1 for a string that is not in the adapter.
		int notePosition = noteAdapter.getPosition(tuningPitch.getNoteName());
		int octavePosition = octaveAdapter.getPosition(String.valueOf(tuningPitch.getOctave()));
		noteSpinner.setSelection(notePosition);
		octaveSpinner.setSelection(octavePosition);
	}

	final void updateScoreDrawer() {
		Pitch pitch = getSelectedPitch();
		scoreDrawer.setNotes(null, Arrays.asList(pitch), -1);
	}

	final Pitch getSelectedPitch() {
		String rootNote = (String) noteSpinner.getSelectedItem();
		String octaveNote = (String) octaveSpinner.getSelectedItem();
		// Name and octave are joined, for example "C" + "4" gives "C4", the same form as the
		// stored preference.
		return Pitch.parse(rootNote + octaveNote);
	}

	private ScoreDrawer2 scoreDrawer;
	private ArrayAdapter<String> noteAdapter;
	private ArrayAdapter<String> octaveAdapter;
	Spinner noteSpinner;
	Spinner octaveSpinner;
}
