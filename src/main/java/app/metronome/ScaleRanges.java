/*
 * Holds the range arithmetic for scales: a MIDI bound check for transposed scales, two fit tests
 * over a note sequence, and the formulas that turn a note into a staff position. Both position
 * formulas count seven steps per octave. They differ by exactly 12 for the same note.
 */
package app.metronome;

import music.Click;
import music.Config;

import java.util.ArrayList;
import java.util.List;

public abstract class ScaleRanges {
  /**
   * A scale passes only if every transposed note lies within MIDI 23..102 inclusive.
   */
  public static boolean isInRange(Scale scale, int transposition) {

    for (Click p : positionsOf(scale, transposition)) {
      if (p.getMidiNumber() < 23 || p.getMidiNumber() > 102) {
        return false;
      }
    }

    return true;
  }


  /**
   * The maximum starts at -1, so an empty scale fits.
   */
  public static boolean fitsBelowUpper(Iterable<Config> scale) {
    int maxTreblePosition = -1;
    for (Config note : scale) {
      maxTreblePosition = Math.max(treblePosition(note), maxTreblePosition);
    }
    return maxTreblePosition <= 10;
  }

  /**
   * Starting at 8 means an empty scale fits.
   */
  public static boolean fitsAboveLower(Iterable<Config> scale) {

    int minBassPosition = 8;
    for (Config note : scale) {
      minBassPosition = Math.min(bassPosition(note), minBassPosition);
    }

    return minBassPosition >= -4;
  }

  /**
   * Each octave adds 7. For the same note this is always 12 more than bassPosition, since
   * (o-3)*7+3 minus ((o-4)*7-2) is 12.
   */
  public static int treblePosition(Config n) {
    return n.getLetter().getIndex() + (n.getOctave() - 3) * 7 + 3;
  }

  public static int bassPosition(Config n) {
    return n.getLetter().getIndex() + (n.getOctave() - 4) * 7 - 2;
  }

  public static List<Click> positionsOf(Scale scale, int transposition) {
    List<Config> notes = scale.getNotes();
    List<Click> result = new ArrayList<>(notes.size());

    for (Config note : notes) {
      result.add(note.getPitch().transpose(transposition));
    }

    return result;
  }
}
