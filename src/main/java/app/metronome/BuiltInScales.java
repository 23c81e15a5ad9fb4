/*
 * Supplies the base set of named practice scales and the octave choices to a ScaleTable through
 * its ScaleDataSource contract. fill writes each scale into the caller's generator map and its
 * name into the caller's list. Each scale is a space-separated note pattern rooted on C4 and
 * handed to ScaleGenerators.createPatternScale. The note-name lists are exposed as unmodifiable
 * constants.
 */
package app.metronome;

import com.melvario.scales.ScaleTable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BuiltInScales implements ScaleTable.ScaleDataSource {
  /**
   * 18 spelled names, each natural preceded by its flat and followed by its sharp where one exists
   * (E and F have neither between them), using the Unicode flat and sharp signs.
   */
  public static final List<String> UNICODE_NOTE_NAMES =
      Collections.unmodifiableList(
          Arrays.asList(
              "C\u266d",
              "C",
              "C\u266f",
              "D\u266d",
              "D",
              "D\u266f",
              "E\u266d",
              "E",
              "F",
              "F\u266f",
              "G\u266d",
              "G",
              "G\u266f",
              "A\u266d",
              "A",
              "A\u266f",
              "B\u266d",
              "B"));

  /**
   * Same 18 spellings in the same order as UNICODE_NOTE_NAMES, so an index into one list names the
   * same note in the other.
   */
  public static final List<String> ASCII_NOTE_NAMES =
      Collections.unmodifiableList(
          Arrays.asList(
              "Cb", "C", "C#", "Db", "D", "D#", "Eb", "E", "F", "F#", "Gb", "G", "G#", "Ab", "A",
              "A#", "Bb", "B"));

  /**
   * 11 names, none of them sharps; the order differs from the two 18-entry lists, so indexes are
   * not shared with them.
   */
  public static final List<String> FLAT_NOTE_NAMES =
      Collections.unmodifiableList(
          Arrays.asList("C", "Db", "D", "Eb", "E", "F", "G", "Ab", "A", "Bb", "B"));

  /**
   * Returned as strings rather than ints; ExtendedScales widens this to four choices.
   */
  @Override
  public String[] getOctaveCounts() {
    return new String[] {"1", "2"};
  }

  /**
   * Each pattern goes up and comes back down with the top note in the middle. For "Major" the 15
   * tokens split at half = 7: C4..B4 become the ascending part and C5..D4 the descending part. The
   * last C4 is never read, because generate appends the requested note itself at the end.
   */
  @Override
  public void fill(Map<String, ScaleGenerator> generators, List<String> names) {
    addScale(
        generators,
        names,
        "Major",
        ScaleGenerators.createPatternScale(
            "C4 D4 E4 F4 G4 A4 B4 C5 B4 A4 G4 F4 E4 D4 C4", KeySignature.KEY_C));
    addScale(
        generators,
        names,
        "Melodic Minor",
        ScaleGenerators.createPatternScale(
            "C4 D4 Eb4 F4 G4 A4 B4 C5 Bb4 Ab4 G4 F4 Eb4 D4 C4", KeySignature.KEY_E_FLAT));
    addScale(
        generators,
        names,
        "Harmonic Minor",
        ScaleGenerators.createPatternScale(
            "C4 D4 Eb4 F4 G4 Ab4 B4 C5 B4 Ab4 G4 F4 Eb4 D4 C4", KeySignature.KEY_E_FLAT));
    addScale(
        generators,
        names,
        "Minor Pentatonic",
        ScaleGenerators.createPatternScale("C4 Eb4 F4 G4 Bb4 C5 Bb4 G4 F4 Eb4 C4", KeySignature.KEY_E_FLAT));
  }

  /**
   * A repeated name replaces the earlier generator in the map but is appended to the list again,
   * so the list would show it twice.
   */
  protected void addScale(
      Map<String, ScaleGenerator> generators, List<String> names, String name, ScaleGenerator generator) {
    generators.put(name, generator);
    names.add(name);
  }
}
