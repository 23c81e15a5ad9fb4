/*
 * Lays out a sequence of notes on staff positions and reports each step to a LayoutListener. It
 * chooses one of two clef modes from the notation setting or from the range of the scale, and
 * marks the key's accidentals at every octave of their step. As each note is placed, an accidental
 * is reported only when it differs from what that position already holds. When neither mode is
 * forced, positionOf may switch modes partway through, which re-marks the key silently.
 */
package app.metronome;

import android.util.SparseIntArray;

import music.Config;

import java.util.List;

public class ScaleLayout {

  public interface LayoutListener {
    void onStart();

    void onEnd();

    void onNotesLaidOut(int[] positions, int which);

    void onShiftDown();

    void onShiftUp();

    void onNoteChanged(int position, int value);

    void onPositionChanged(int position);
  }

  private final LayoutListener listener;
  private KeySignature keySignature;

  /**
   * True is set by selectHighMode; in that state positions come from bassPosition and the key
   * accidentals from the treble lists.
   */
  private boolean lowMode;
  private boolean shiftAllowed;

  /**
   * Maps a staff position to an accidental value: 1 for a key sharp, -1 for a key flat, otherwise
   * the note's own accidental. SparseIntArray.get returns 0 for a missing key, so an unmarked
   * position reads as 0.
   */
  class PositionMap {
    private final SparseIntArray slots = new SparseIntArray();

    void setSlot(int position, int value) {
      slots.put(position, value);
    }

    void clearSlots() {
      slots.clear();
    }

    int getSlot(int position) {
      return slots.get(position);
    }
  }

  PositionMap positions = new PositionMap();

  public ScaleLayout(LayoutListener listener) {
    this.listener = listener;
  }

  private void selectLowMode(boolean notifyListener) {
    lowMode = false;
    listener.onShiftDown();
    applyKey(keySignature, notifyListener);
  }

  private void selectHighMode(boolean notifyListener) {
    lowMode = true;
    listener.onShiftUp();
    applyKey(keySignature, notifyListener);
  }

  /**
   * Clears and re-marks every slot, so accidentals shown earlier in the scale are forgotten after
   * a mode change. Sharps are tried first, and a key with neither sharps nor flats is reported as
   * null with 0.
   */
  private void applyKey(KeySignature key, boolean notifyListener) {

    positions.clearSlots();

    List<Config> sharps = lowMode ? key.getTrebleSharps() : key.getBassSharps();
    List<Config> flats = lowMode ? key.getTrebleFlats() : key.getBassFlats();

    if (sharps.size() > 0) {
      fillPositions(sharps, 1, notifyListener);
    } else if (flats.size() > 0) {
      fillPositions(flats, -1, notifyListener);
    } else {
      if (notifyListener) {
        listener.onNotesLaidOut(null, 0);
      }
    }
  }

  /**
   * Marks the key note's step in every octave that stays within MIDI 23..102. F5 (MIDI 77) gives
   * octavesDown = 4 and octavesUp = 2, so seven positions are marked, 7 apart. Only the base
   * positions are sent to the listener.
   */
  private void fillPositions(List<Config> keyNotes, int what, boolean notifyListener) {
    int[] result = new int[keyNotes.size()];
    int j = 0;
    for (Config note : keyNotes) {

      int position = basePosition(note);
      result[j] = position;

      int noteMidi = note.getPitch().getMidiNumber();

      // mark the same step in every octave between MIDI notes 23 and 102
      int octavesDown = (noteMidi - 23) / 12;
      int octavesUp = (102 - noteMidi) / 12;

      for (int octaveOffset = -octavesDown; octaveOffset <= octavesUp; octaveOffset++) {
        positions.setSlot(position + (7 * octaveOffset), what);
      }

      j++;
    }

    if (notifyListener) {
      listener.onNotesLaidOut(result, what);
    }
  }

  private int basePosition(Config note) {
    return lowMode ? ScaleRanges.bassPosition(note) : ScaleRanges.treblePosition(note);
  }

  /**
   * Switches mode only when shiftAllowed is set: below -2 in the true state, or at 10 and above in
   * the false state. The switch passes false, so the listener sees the shift but no new key
   * layout, and the position is then recomputed in the new mode.
   */
  private int positionOf(Config note) {
    int position = basePosition(note);

    if (!shiftAllowed) {
      return position;
    }

    if (lowMode && position < -2) {

      selectLowMode(false);
      return basePosition(note);
    } else if (!lowMode && position >= 10) {

      selectHighMode(false);
      return basePosition(note);
    } else {
      return position;
    }
  }

  /**
   * After a change is reported, the slot is updated, so a later note on the same step with the
   * same accidental is not reported again.
   */
  private void placeNote(Config note) {
    int position = positionOf(note);

    if (note.getAccidental() != positions.getSlot(position)) {
      listener.onNoteChanged(position, note.getAccidental());
      positions.setSlot(position, note.getAccidental());
    }

    listener.onPositionChanged(position);
  }

  /**
   * A null scale returns before onStart, so the listener gets neither start nor end. notation 1
   * forces the first branch and 2 forces the second. An empty scale passes fitsAboveLower, whose
   * minimum starts at 8, so iterator().next() in the fallback branch is never reached with no
   * notes.
   */
  public void layoutNotes(int notation, KeySignature keySignature, Iterable<Config> scale) {

    if (scale == null) {
      return;
    }

    listener.onStart();

    if (keySignature != null) {
      this.keySignature = keySignature;
    } else {
      this.keySignature = KeySignature.KEY_C;
    }

    if (notation == 1
        || (notation != 2 && ScaleRanges.fitsAboveLower(scale))) {
      shiftAllowed = false;
      selectHighMode(true);
    } else if (notation == 2
        || (ScaleRanges.fitsBelowUpper(scale))) {
      shiftAllowed = false;
      selectLowMode(true);
    } else {
      shiftAllowed = true;
      // neither mode is forced: start from the first note and allow switching later

      if (ScaleRanges.bassPosition(scale.iterator().next()) < -2) {
        selectLowMode(true);
      } else {
        selectHighMode(true);
      }
    }

    for (Config note : scale) {
      placeNote(note);
    }

    listener.onEnd();
  }
}
