/*
 * Builds ScaleGenerators of two kinds from text. An interval generator stores only a semitone span
 * and produces consecutive MIDI notes. A pattern generator stores an ascending and a descending
 * half plus a tonic, and transposes them to the requested note. Both generators repeat their notes
 * over the requested number of octaves going up, mirror them coming down, and finish on the
 * requested note. The generated notes are collected into a ScaleImpl whose mutable list is filled
 * through getNotes.
 */
package app.metronome;

import music.Config;

import java.util.ArrayList;
import java.util.List;

public abstract class ScaleGenerators {
  public static ScaleGenerator createIntervalScale(String bottomNote, String topNote) {
    Config b = Config.parse(bottomNote);
    Config t = Config.parse(topNote);
    return new IntervalGenerator(b, t);
  }

  public static ScaleGenerator createPatternScale(String pattern, KeySignature keySignature) {
    String[] notes = pattern.split(" ");
    // Integer division: for 15 tokens half = 7, so indexes 0..6 ascend and 7..13 descend, and
    // index 14 is never read.
    int half = notes.length / 2;
    PatternGenerator result = new PatternGenerator(keySignature);
    // The first token is the reference note that every other note is transposed from.
    result.tonic = Config.parse(notes[0]);
    result.ascendingNotes = new Config[half];
    result.descendingNotes = new Config[half];

    for (int i = 0; i < result.ascendingNotes.length; i++) {
      result.ascendingNotes[i] = Config.parse(notes[i]);
      result.descendingNotes[i] = Config.parse(notes[i + half]);
    }
    return result;
  }

  public static class IntervalGenerator implements ScaleGenerator {
    final int span;

    public IntervalGenerator(Config b, Config t) {
      // Only the MIDI distance is kept: C4 (60) to C5 (72) gives 12.
      this.span = t.getPitch().getMidiNumber() - b.getPitch().getMidiNumber();
    }

    @Override
    public Scale generate(Config topNote, int inputDepth) throws Config.NoteException {
      Scale result = new ScaleImpl(null);
      try {
        List<Config> scaleNotes = result.getNotes();

        for (int d = 0; d < inputDepth; d++) {
          for (int i = 0; i < span; i++) {
            scaleNotes.add(Config.fromMidiNumber(topNote.getPitch().getMidiNumber() + i + d * 12));
          }
        }
        for (int d = inputDepth - 1; d >= 0; d--) {
          for (int i = span; i > 0; i--) {
            scaleNotes.add(Config.fromMidiNumber(topNote.getPitch().getMidiNumber() + i + d * 12));
          }
        }
        scaleNotes.add(topNote);
      } catch (RuntimeException e) {
        if (e.getMessage().substring(0, 13).equals("Note too high")) {
          throw new Config.NoteException(
              "Note too high", Config.NoteException.ErrorKind.NOTE_OUT_OF_RANGE);
        } else {
          throw e;
        }
      }
      return result;
    }
  }

  /**
   * getNotes hands out the live list, which is how the generators fill it after construction.
   */
  static class ScaleImpl implements Scale {
    private final List<Config> notes = new ArrayList<>();
    private final KeySignature keySignature;

    public ScaleImpl(KeySignature keySignature) {
      this.keySignature = keySignature;
    }

    @Override
    public List<Config> getNotes() {
      return notes;
    }

    @Override
    public KeySignature getKeySignature() {
      return keySignature;
    }
  }

  /**
   * The pattern fields are not set in the constructor; createPatternScale assigns them before the
   * generator is returned.
   */
  static class PatternGenerator implements ScaleGenerator {
    private Config tonic;
    private Config[] ascendingNotes;
    private Config[] descendingNotes;
    private final KeySignature keySignature;

    PatternGenerator(KeySignature keySignature) {
      this.keySignature = keySignature;
    }

    @Override
    public Scale generate(Config topNote, int inputDepth) throws Config.NoteException {

      // The key is computed for each generate call, because it depends on the requested note.
      Scale result = new ScaleImpl(keySignature != null ? keySignature.keyBetween(tonic, topNote) : null);
      List<Config> scaleNotes = result.getNotes();

      // Octaves ascend from depth 0 upward and then descend from the highest depth back to 0, so
      // the turn at the top is contiguous.
      for (int depth = 0; depth < inputDepth; depth++) {
        for (Config note : ascendingNotes) {
          scaleNotes.add(note.transpose(tonic, topNote, depth));
        }
      }

      for (int depth = inputDepth - 1; depth >= 0; depth--) {
        for (Config note : descendingNotes) {
          scaleNotes.add(note.transpose(tonic, topNote, depth));
        }
      }

      scaleNotes.add(topNote);

      return result;
    }
  }
}
