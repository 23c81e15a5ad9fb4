/*
 * Extends the built-in scale set with arpeggios, church modes, bebop and other scales, and offers
 * up to four octaves. fill runs the parent's fill first, so the four base scales keep their places
 * at the head of the name list and the additions follow in the order written. Every addition goes
 * through the inherited addScale. Most additions are pattern scales; Chromatic is an interval
 * scale.
 */
package app.metronome;

import java.util.List;
import java.util.Map;

public class ExtendedScales extends BuiltInScales {

  /**
   * Replaces the parent's two choices, so a registry backed by this source offers one to four
   * octaves.
   */
  @Override
  public String[] getOctaveCounts() {
    return new String[] {"1", "2", "3", "4"};
  }
  /**
   * The parent call must come first so that the names list starts with the base scales; calling it
   * later would reorder the list.
   */
  @Override
  public void fill(Map<String, ScaleGenerator> generators, List<String> names) {
    super.fill(generators, names);
    addScale(
        generators,
        names,
        "Major Pentatonic",
        ScaleGenerators.createPatternScale("C4 D4 E4 G4 A4 C5 A4 G4 E4 D4 C4", KeySignature.KEY_C));
    // Seven tokens split at half = 3: ascending C4 E4 G4, descending C5 G4 E4, and the closing C4
    // is dropped and replaced by the requested note.
    addScale(
        generators,
        names,
        "Major Arpeggio",
        ScaleGenerators.createPatternScale("C4 E4 G4 C5 G4 E4 C4", KeySignature.KEY_C));
    addScale(
        generators,
        names,
        "Minor Arpeggio",
        ScaleGenerators.createPatternScale("C4 Eb4 G4 C5 G4 Eb4 C4", KeySignature.KEY_E_FLAT));
    addScale(
        generators,
        names,
        "Dominant Seventh Arpeggio",
        ScaleGenerators.createPatternScale("C4 E4 G4 Bb4 C5 Bb4 G4 E4 C4", KeySignature.KEY_F));
    // A null key signature makes PatternGenerator build its scale with no key, so every accidental
    // in the notes is shown on its own; Bbb4 is a double flat.
    addScale(
        generators,
        names,
        "Diminished Seventh Arpeggio",
        ScaleGenerators.createPatternScale("C4 Eb4 Gb4 Bbb4 C5 Bbb4 Gb4 Eb4 C4", null));

    // Built from a semitone span instead of a pattern: C4 to C5 gives a span of 12. No key
    // signature is passed to this kind of generator.
    addScale(generators, names, "Chromatic", ScaleGenerators.createIntervalScale("C4", "C5"));

    // The pattern starts on D4 while the key is KEY_C. keyBetween is given D4 as the tonic, so the
    // key follows the interval from D4 to the requested starting note. The other modes below work
    // the same way from their own first notes.
    addScale(
        generators,
        names,
        "Dorian Mode",
        ScaleGenerators.createPatternScale("D4 E4 F4 G4 A4 B4 C5 D5 C5 B4 A4 G4 F4 E4 D4", KeySignature.KEY_C));

    addScale(
        generators,
        names,
        "Phrygian Mode",
        ScaleGenerators.createPatternScale("E4 F4 G4 A4 B4 C5 D5 E5 D5 C5 B4 A4 G4 F4 E4", KeySignature.KEY_C));

    addScale(
        generators,
        names,
        "Lydian Mode",
        ScaleGenerators.createPatternScale("F4 G4 A4 B4 C5 D5 E5 F5 E5 D5 C5 B4 A4 G4 F4", KeySignature.KEY_C));

    addScale(
        generators,
        names,
        "Mixolydian Mode",
        ScaleGenerators.createPatternScale("G4 A4 B4 C5 D5 E5 F5 G5 F5 E5 D5 C5 B4 A4 G4", KeySignature.KEY_C));

    addScale(
        generators,
        names,
        "Aeolian Mode (Natural Minor)",
        ScaleGenerators.createPatternScale("A4 B4 C5 D5 E5 F5 G5 A5 G5 F5 E5 D5 C5 B4 A4", KeySignature.KEY_C));

    addScale(
        generators,
        names,
        "Locrian Mode",
        ScaleGenerators.createPatternScale("B4 C5 D5 E5 F5 G5 A5 B5 A5 G5 F5 E5 D5 C5 B4", KeySignature.KEY_C));

    // Thirteen tokens give half = 6: ascending C4 Eb4 F4 Gb4 G4 Bb4, descending C5 Bb4 G4 Gb4 F4
    // Eb4.
    addScale(
        generators,
        names,
        "Blues Scale",
        ScaleGenerators.createPatternScale("C4 Eb4 F4 Gb4 G4 Bb4 C5 Bb4 G4 Gb4 F4 Eb4 C4", KeySignature.KEY_E_FLAT));

    // Seventeen tokens give half = 8, so the eight-note bebop runs split cleanly around C5.
    // Patterns must keep an odd token count, because with an even count no final token would be
    // skipped and the halves would shift.
    addScale(
        generators,
        names,
        "Bebop Dominant",
        ScaleGenerators.createPatternScale("C4 D4 E4 F4 G4 A4 Bb4 B4 C5 B4 Bb4 A4 G4 F4 E4 D4 C4", KeySignature.KEY_F));

    addScale(
        generators,
        names,
        "Bebop Dorian",
        ScaleGenerators.createPatternScale("D4 E4 F4 F#4 G4 A4 B4 C5 D5 C5 B4 A4 G4 F#4 F4 E4 D4", KeySignature.KEY_C));

    addScale(
        generators,
        names,
        "Bebop Major",
        ScaleGenerators.createPatternScale("C4 D4 E4 F4 G4 G#4 A4 B4 C5 B4 A4 G#4 G4 F4 E4 D4 C4", KeySignature.KEY_C));

    addScale(
        generators,
        names,
        "Bebop Melodic Minor",
        ScaleGenerators.createPatternScale("C4 D4 Eb4 F4 G4 Ab4 A4 B4 C5 B4 A4 Ab4 G4 F4 Eb4 D4 C4", KeySignature.KEY_E_FLAT));

    addScale(
        generators,
        names,
        "Bebop Harmonic Minor",
        ScaleGenerators.createPatternScale("C4 D4 Eb4 F4 G4 Ab4 Bb4 B4 C5 B4 Bb4 Ab4 G4 F4 Eb4 D4 C4", KeySignature.KEY_E_FLAT));

    // No key signature, like the whole-tone and diminished patterns.
    addScale(
        generators,
        names,
        "Altered Scale",
        ScaleGenerators.createPatternScale("C4 Db4 D#4 E4 F#4 G#4 Bb4 C5 Bb4 G#4 F#4 E4 D#4 Db4 C4", null));

    addScale(
        generators,
        names,
        "Harmonic Major",
        ScaleGenerators.createPatternScale("C4 D4 E4 F4 G4 Ab4 B4 C5 B4 Ab4 G4 F4 E4 D4 C4", KeySignature.KEY_C));

    addScale(
        generators,
        names,
        "Aeolian Dominant",
        ScaleGenerators.createPatternScale("G4 A4 B4 C5 D5 Eb5 F5 G5 F5 Eb5 D5 C5 B4 A4 G4", KeySignature.KEY_E_FLAT));

    addScale(
        generators,
        names,
        "Whole Tone",
        ScaleGenerators.createPatternScale("C4 D4 E4 F#4 G#4 A#4 C5 A#4 G#4 F#4 E4 D4 C4", null));

    addScale(
        generators,
        names,
        "Phrygian Dominant",
        ScaleGenerators.createPatternScale("G4 Ab4 B4 C5 D5 Eb5 F5 G5 F5 Eb5 D5 C5 B4 Ab4 G4", KeySignature.KEY_E_FLAT));

  }
}
