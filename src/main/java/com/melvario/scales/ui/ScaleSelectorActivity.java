/*
 * Lets the user choose a scale by type, start note, start octave and octave count, starting from
 * the ScaleSettings in the intent extras. Every spinner change runs updateScore, which builds the
 * scale and checks it against ScaleRanges for the current transposition. When the scale is out of
 * range, updateScore lowers the octave count through fallBackToValidCount, and then it redraws the
 * start note. transposition is filled from the observed tuning data. OK returns the scale's bundle
 * with RESULT_OK. The add-to-playlist button opens SaveToPlaylistActivity with request code 1, and
 * the playlist it returns gets the current scale added.
 */
package com.melvario.scales.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.scales.DatabaseProvider;
import com.melvario.scales.R;
import com.melvario.scales.SaveToPlaylistActivity;
import com.melvario.scales.ScaleSettings;
import com.melvario.scales.widgets.ScoreDrawer2;
import app.db.PlaylistStore;
import app.metronome.BuiltInScales;
import app.metronome.ScaleRanges;
import app.metronome.ScaleRecord;
import app.metronome.ScaleRegistry;
import music.Config;

import java.util.Arrays;
import java.util.List;

public class ScaleSelectorActivity extends AppCompatActivity implements CursorListFragment.SelectionListener, ConfirmDeletePlaylistDialog.Listener {

  /**
   * These are start-octave choices. buildStartNote appends the chosen one to the note name.
   */
  public static final List SIZE_CHOICES = Arrays.asList("2", "3", "4", "5");
  public static List scaleTypes = BuiltInScales.FLAT_NOTE_NAMES;
  /**
   * Result code set by the select button; it carries no data.
   */
  public static int defaultResult = 1;
  /**
   * Static, so it applies to every later instance. setShowSaveButton must run before onCreate
   * reads it to show or hide the select button.
   */
  private static boolean showSaveButton = false;

  private Spinner scaleNameSpinner;
  private Spinner startNoteSpinner;
  private Spinner startOctaveSpinner;
  private Spinner octavesSpinner;
  private ScoreDrawer2 scoreView;
  /**
   * Semitone offset of the current tuning from concert pitch, passed to ScaleRanges.isInRange.
   */
  private int transposition;


  static void onSelectionChanged(ScaleSelectorActivity scaleSelectorActivity) {
    scaleSelectorActivity.updateScore();
  }

  /**
   * Reads the octave count and scale type straight from the spinners; the start note comes from
   * buildStartNote.
   */
  private ScaleSettings buildScale() throws ScaleSettings.InvalidScaleException, Config.NoteException {
    int octaves = Integer.valueOf((String) octavesSpinner.getSelectedItem());
    String scaleType = (String) scaleNameSpinner
        .getSelectedItem();
    return new ScaleSettings(scaleType, buildStartNote(), octaves);
  }

  /**
   * Tries each count below the current one, down to 1, and selects the first for which getScale()
   * does not throw; from 4 it tries 3, then 2, then 1. If none builds, the selection is left
   * unchanged. Changing the selection fires the shared spinner listener, so updateScore runs
   * again.
   */
  private void fallBackToValidCount() {
    Config startNote = buildStartNote();
    String scaleType = (String) scaleNameSpinner
        .getSelectedItem();
    ArrayAdapter<String> adapter = (ArrayAdapter<String>) octavesSpinner.getAdapter();
    int octaves = Integer.valueOf((String) octavesSpinner.getSelectedItem()) - 1;
    while (octaves > 0) {
      try {
        new ScaleSettings(scaleType, startNote, octaves).getScale();
        octavesSpinner.setSelection(adapter.getPosition(String.valueOf(octaves)));
        break;
      } catch (Config.NoteException ex) {
        octaves--;
        continue;
      } catch (ScaleSettings.InvalidScaleException e) {
        octaves--;
        continue;
      }

    }
  }

  private void applyTuning(Config config) {
    // A null tuning is ignored, leaving the previous transposition.
    if (config == null) return;

    // transposition is the bound that updateScore checks scales against. It stays 0 until the
    // first config arrives.
    transposition = config.getPitch().semitonesFrom(Config.CONCERT_PITCH.getPitch());
    updateScore();
  }

  /**
   * When the scale cannot be built, returnSelectedScale has already set RESULT_CANCELED and
   * finished.
   */
  private void onOkClicked(View view) {
    returnSelectedScale();
    finish();
  }

  private void onCancelClicked(View view) {
    setResult(RESULT_CANCELED, new Intent());
    finish();
  }

  private void onSaveToPlaylistClicked(View view) {
    Intent intent = new Intent(this, SaveToPlaylistActivity.class);
    startActivityForResult(intent, 1);
  }

  private void onSelectClicked(View view) {
    setResult(defaultResult);
    finish();
  }

  private Config buildStartNote() {
    // The position is clamped to 0 when nothing is selected. The spinner shows UNICODE_NOTE_NAMES
    // while the lookup uses ASCII_NOTE_NAMES at the same position, so the two lists must line up
    // index for index.
    int noteIndex = Math.max(0, startNoteSpinner.getSelectedItemPosition());
    // For example, if the note name is "C" and "4" is chosen, Config.parse gets "C4".
    return Config.parse((String) BuiltInScales.ASCII_NOTE_NAMES.get(noteIndex) + (String) startOctaveSpinner.getSelectedItem());
  }

  /**
   * Puts the built scale's bundle in the result. If building fails, it sets RESULT_CANCELED with
   * an empty intent and finishes.
   */
  private void returnSelectedScale() {
    Intent data = new Intent();
    try {
      ScaleSettings settings = buildScale();
      data.putExtras(settings.toBundle());
    } catch (Config.NoteException | ScaleSettings.InvalidScaleException e) {
      setResult(RESULT_CANCELED, data);
      finish();
      return;
    }
    setResult(RESULT_OK, data);
  }

  public static void setShowSaveButton(boolean showSaveButton) {
    ScaleSelectorActivity.showSaveButton = showSaveButton;
  }

  /**
   * An out-of-range result falls back to a smaller octave count, whether it comes from the range
   * check or from a NOTE_OUT_OF_RANGE exception. Any other note error becomes a RuntimeException,
   * and an invalid scale leaves the spinners alone. The start note is redrawn in every case that
   * does not throw.
   */
  private void updateScore() {
    try {
      ScaleSettings scale = buildScale();
      if (!ScaleRanges.isInRange(scale.getScale(), transposition)) {
        fallBackToValidCount();
      }
    } catch (Config.NoteException ex) {
      if (ex.getKind() == Config.NoteException.ErrorKind.NOTE_OUT_OF_RANGE) {
        fallBackToValidCount();
      } else {
        throw new RuntimeException("Scale selection failed");
      }
    } catch (ScaleSettings.InvalidScaleException ex) {
      // keep the current selection
    }
    drawScore();
  }

  private void drawScore() {
    Config startNote = buildStartNote();
    scoreView.setScore(null, Arrays.asList(startNote), -1);
  }

  @Override
  public void onPlaylistDeleteConfirmed(ScaleRecord playlist, boolean deleteConfirmed) {
    if (deleteConfirmed) {
      PlaylistStore.getInstance(this).deletePlaylist(playlist);
    }
  }

  @Override
  public void onPlaylistChosen(ScaleRecord scaleRecord) {
    try {
      PlaylistStore.getInstance(this).addScale(scaleRecord, buildScale());
    } catch (Config.NoteException | ScaleSettings.InvalidScaleException e) {

    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the one used by onSaveToPlaylistClicked. Other results, and results
    // without extras, go to the superclass.
    if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
      Bundle extras = data.getExtras();
      if (extras != null) {
        ScaleRecord scaleRecord = ScaleRecord.fromBundle(extras);
        onPlaylistChosen(scaleRecord);
        return;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ScaleSettings initialScale;
    setContentView(R.layout.scale_selector);

    Bundle extras = getIntent().getExtras();
    // Missing extras are caught as NullPointerException and, like an unreadable scale, finish the
    // activity with result 1.
    try {
      initialScale = ScaleSettings.fromBundle(extras);
    } catch (NullPointerException ex) {
      setResult(1);
      finish();
      return;
    } catch (Config.NoteException | ScaleSettings.InvalidScaleException e) {
      setResult(1);
      finish();
      return;
    }

    // The tuning arrives through a callback, so updateScore may first run with transposition at 0.
    DatabaseProvider.getDatabase(this)
        .getTuningData().observe(this, config -> {
          applyTuning((Config) config);
        }
    );
    ScaleRegistry r = ScaleRegistry.getInstance();
    ArrayAdapter<String> scaleAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_large, r.getScales());
    ArrayAdapter<String> noteAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_large, BuiltInScales.UNICODE_NOTE_NAMES);
    ArrayAdapter<String> startOctaveAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SIZE_CHOICES);
    ArrayAdapter<String> octavesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, r.getOctaveCounts());


    // Positions of the initial scale in each list. The note position is looked up in
    // ASCII_NOTE_NAMES, matching buildStartNote.
    int scaleIndex = scaleAdapter.getPosition(initialScale.getScaleType());
    int noteIndex = BuiltInScales.ASCII_NOTE_NAMES.indexOf(initialScale.getStartNoteName());

    int startOctaveIndex = startOctaveAdapter.getPosition(String.valueOf(initialScale.getStartOctave()));
    int octavesIndex = octavesAdapter.getPosition(String.valueOf(initialScale.getOctaves()));
    // One listener serves all four spinners, so any change re-validates and redraws through
    // updateScore.
    AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        ScaleSelectorActivity.onSelectionChanged(ScaleSelectorActivity.this);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    };
    scaleNameSpinner = findViewById(R.id.scale_type);
    scaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    scaleNameSpinner.setAdapter(scaleAdapter);
    scaleNameSpinner.setSelection(scaleIndex);
    scaleNameSpinner.setOnItemSelectedListener(listener);

    startNoteSpinner = findViewById(R.id.starting_note);
    noteAdapter.setDropDownViewResource(R.layout.note_dropdown_item);
    startNoteSpinner.setAdapter(noteAdapter);
    startNoteSpinner.setSelection(noteIndex);
    startNoteSpinner.setOnItemSelectedListener(listener);

    startOctaveSpinner = findViewById(R.id.starting_octave);
    startOctaveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    startOctaveSpinner.setAdapter(startOctaveAdapter);
    startOctaveSpinner.setSelection(startOctaveIndex);
    startOctaveSpinner.setOnItemSelectedListener(listener);

    octavesSpinner = findViewById(R.id.octaves);
    octavesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    octavesSpinner.setAdapter(octavesAdapter);
    octavesSpinner.setSelection(octavesIndex);
    octavesSpinner.setOnItemSelectedListener(listener);

    findViewById(R.id.ok_btn).setOnClickListener(this::onOkClicked);
    findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClicked);
    scoreView = findViewById(R.id.start_note);

    findViewById(R.id.add_to_playlist).setOnClickListener(this::onSaveToPlaylistClicked);

    // Runs after scoreView is assigned, since drawScore needs it.
    updateScore();

    View selectButton = findViewById(R.id.more_scales);
    // showSaveButton decides whether the select button appears. That button returns defaultResult
    // without a scale.
    if (showSaveButton) {
      selectButton.setVisibility(View.VISIBLE);
      selectButton.setOnClickListener(this::onSelectClicked);
    } else {
      selectButton.setVisibility(View.GONE);
    }
  }
}
