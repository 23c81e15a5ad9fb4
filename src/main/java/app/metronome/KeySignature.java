/*
 * Models a key signature as a count of fifths: positive for sharps, negative for flats. It keeps a
 * registry of keys named by their tonic in octave 4. Static tables give the staff notes where the
 * accidentals go, in the order they are written, and each getter returns the first fifths-many of
 * them. keyBetween moves a key by the interval between two notes and looks the result up again in
 * the registry.
 */
package app.metronome;

import music.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeySignature {
  /**
   * Filled only by the static block below, with 15 keys from seven flats to seven sharps, each
   * keyed by a tonic string in octave 4.
   */
  public static final Map<String, KeySignature> BY_NAME = new HashMap<>();

  /**
   * A second call with the same name replaces the earlier entry.
   */
  static void register(String s, int fifths) {
    BY_NAME.put(s, new KeySignature(s, fifths));
  }

  static {
    // The sharp keys run 1 to 7 along the circle of fifths, and the flat keys run -7 to -1.
    register("C4", 0);
    register("G4", 1);
    register("D4", 2);
    register("A4", 3);
    register("E4", 4);
    register("B4", 5);
    register("F#4", 6);
    register("C#4", 7);

    register("Cb4", -7);
    register("Gb4", -6);
    register("Db4", -5);
    register("Ab4", -4);
    register("Eb4", -3);
    register("Bb4", -2);
    register("F4", -1);
  }

  /**
   * Static initializers run in source order. These lookups work only because the register block
   * above has already filled BY_NAME; moving them above it would leave them null.
   */
  public static final KeySignature KEY_C = BY_NAME.get("C4");
  public static final KeySignature KEY_G = BY_NAME.get("G4");
  public static final KeySignature KEY_D = BY_NAME.get("D4");
  public static final KeySignature KEY_A = BY_NAME.get("A4");
  public static final KeySignature KEY_E = BY_NAME.get("E4");
  public static final KeySignature KEY_B = BY_NAME.get("B4");
  public static final KeySignature KEY_F_SHARP = BY_NAME.get("F#4");
  public static final KeySignature KEY_C_SHARP = BY_NAME.get("C#4");

  public static final KeySignature KEY_C_FLAT = BY_NAME.get("Cb4");
  public static final KeySignature KEY_G_FLAT = BY_NAME.get("Gb4");
  public static final KeySignature KEY_D_FLAT = BY_NAME.get("Db4");
  public static final KeySignature KEY_A_FLAT = BY_NAME.get("Ab4");
  public static final KeySignature KEY_E_FLAT = BY_NAME.get("Eb4");
  public static final KeySignature KEY_B_FLAT = BY_NAME.get("Bb4");
  public static final KeySignature KEY_F = BY_NAME.get("F4");


  /**
   * The order matters because the getters take a prefix: a key with fifths = 2 gets F5 and C5.
   */
  private static final List<Config> TREBLE_SHARPS = new ArrayList<>();

  static {
    TREBLE_SHARPS.add(Config.parse("F5"));
    TREBLE_SHARPS.add(Config.parse("C5"));
    TREBLE_SHARPS.add(Config.parse("G5"));
    TREBLE_SHARPS.add(Config.parse("D5"));
    TREBLE_SHARPS.add(Config.parse("A4"));
    TREBLE_SHARPS.add(Config.parse("E5"));
    TREBLE_SHARPS.add(Config.parse("B4"));
  }

  /**
   * With fifths = -3 the treble flats are B4, E5 and A4.
   */
  private static final List<Config> TREBLE_FLATS = new ArrayList<>();

  static {
    TREBLE_FLATS.add(Config.parse("B4"));
    TREBLE_FLATS.add(Config.parse("E5"));
    TREBLE_FLATS.add(Config.parse("A4"));
    TREBLE_FLATS.add(Config.parse("D5"));
    TREBLE_FLATS.add(Config.parse("G4"));
    TREBLE_FLATS.add(Config.parse("C5"));
    TREBLE_FLATS.add(Config.parse("F4"));
  }

  /**
   * Same letters as the treble sharps, written one octave lower.
   */
  private static final List<Config> BASS_SHARPS = new ArrayList<>();

  static {
    BASS_SHARPS.add(Config.parse("F3"));
    BASS_SHARPS.add(Config.parse("C3"));
    BASS_SHARPS.add(Config.parse("G3"));
    BASS_SHARPS.add(Config.parse("D3"));
    BASS_SHARPS.add(Config.parse("A2"));
    BASS_SHARPS.add(Config.parse("E3"));
    BASS_SHARPS.add(Config.parse("B2"));
  }

  private static final List<Config> BASS_FLATS = new ArrayList<>();

  static {
    BASS_FLATS.add(Config.parse("B2"));
    BASS_FLATS.add(Config.parse("E3"));
    BASS_FLATS.add(Config.parse("A2"));
    BASS_FLATS.add(Config.parse("D3"));
    BASS_FLATS.add(Config.parse("G2"));
    BASS_FLATS.add(Config.parse("C3"));
    BASS_FLATS.add(Config.parse("F2"));
  }

  /**
   * Stays within -7..7 for every registered key, which keeps subList inside the 7-entry tables.
   */
  private final int fifths;
  private final Config tonic;

  private KeySignature(String startingNote, int fifths) {
    this.fifths = fifths;
    this.tonic = Config.parse(startingNote);
  }

  /**
   * Returns a subList view of the shared static list. fifths = -3 gives B2, E3 and A2; a key with
   * no flats gets an empty list.
   */
  public List<Config> getBassFlats() {
    if (fifths < 0) {
      return BASS_FLATS.subList(0, -fifths);
    } else {
      return BASS_FLATS.subList(0, 0);
    }
  }

  public List<Config> getTrebleFlats() {
    if (fifths < 0) {
      return TREBLE_FLATS.subList(0, -fifths);
    } else {
      return TREBLE_FLATS.subList(0, 0);
    }
  }

  public List<Config> getBassSharps() {
    if (fifths > 0) {
      return BASS_SHARPS.subList(0, fifths);
    } else {
      return BASS_SHARPS.subList(0, 0);
    }
  }

  public List<Config> getTrebleSharps() {
    if (fifths > 0) {
      return TREBLE_SHARPS.subList(0, fifths);
    } else {
      return TREBLE_SHARPS.subList(0, 0);
    }
  }

  /**
   * Transposes the tonic by the interval from bottomNote to topNote, then shifts it by 4 minus its
   * octave so its string can match the octave-4 names in BY_NAME. A spelling that was never
   * registered, or a NoteException from transposing, yields null. Callers must therefore handle a
   * scale with no key.
   */
  public KeySignature keyBetween(Config bottomNote, Config topNote) {
    try {
      Config intervalRoot = tonic.transpose(bottomNote, topNote, 0);
      Config key = intervalRoot.transpose(intervalRoot, intervalRoot, 4 - intervalRoot.getOctave());
      String s = key.toString();
      if (BY_NAME.containsKey(s)) {
        return BY_NAME.get(s);
      }
      return null;
    } catch (Config.NoteException e) {
      return null;
    }
  }
}
