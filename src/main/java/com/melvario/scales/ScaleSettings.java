/*
 * Describes a scale by type name, start note and octave count, and builds the matching Scale
 * eagerly from the generator registered for that type. Instances are read from and written to
 * SharedPreferences or a Bundle under the same four keys. The start note is stored as a name and
 * an octave, and the two are joined again before parsing. Equality and hashing use only the three
 * settings, since the Scale is derived from them.
 */
package com.melvario.scales;

import android.content.SharedPreferences;
import android.os.Bundle;

import app.metronome.Scale;
import app.metronome.ScaleGenerator;
import app.metronome.ScaleRegistry;
import music.Config;

public class ScaleSettings {
  private final Config startNote;
  private final int octaves;
  private final String scaleType;

  /**
   * Generated once in the constructor, and left out of equals and hashCode.
   */
  private final Scale scale;

  /**
   * An exception that indicates that a scale could not be created because its type is not
   * defined.
   */
  public static class InvalidScaleException extends Exception {
    public InvalidScaleException(String message) {
      super(message);
    }
  }

  public static ScaleSettings load(SharedPreferences prefs)
    throws InvalidScaleException, Config.NoteException {
    String scaleType = prefs.getString("scaleType", "Major");

    String startNoteString = prefs.getString("scaleStartNote", "C");
    int startNoteOctave = prefs.getInt("scaleStartOctave", 4);
    int octaves = prefs.getInt("scaleOctaves", 1);

    // With the defaults the two parts join as "C" + 4 = "C4" before parsing.
    Config startNote = Config.parse(startNoteString + startNoteOctave);

    return new ScaleSettings(scaleType, startNote, octaves);
  }

  public void save(SharedPreferences prefs) {
    SharedPreferences.Editor editor = prefs.edit();

    editor.putString("scaleStartNote", startNote.getName());
    editor.putInt("scaleStartOctave", startNote.getOctave());
    editor.putInt("scaleOctaves", octaves);
    editor.putString("scaleType", getScaleType());
    // apply updates the in-memory values at once and writes them to disk in the background.
    editor.apply();
  }

  public static ScaleSettings loadOrDefault(SharedPreferences preferences) {
    // The four keys are overwritten with the defaults before loading, so the load reads back C,
    // octave 4, one octave, Major.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("scaleStartNote", "C");
    editor.putInt("scaleStartOctave", 4);
    editor.putInt("scaleOctaves", 1);
    editor.putString("scaleType", "Major");
    editor.apply();

    try {
      return load(preferences);
    } catch (Config.NoteException|InvalidScaleException e) {
      // The checked exceptions are rethrown unchecked, so callers need not declare them.
      throw new RuntimeException("Failed to save/load to shared preferences");
    }
  }


  public static ScaleSettings fromBundle(Bundle bundle)
    throws InvalidScaleException, Config.NoteException {
    // Reads the same keys that toBundle writes.
    String startNoteString = bundle.getString("scaleStartNote");
    int startNoteOctave = bundle.getInt("scaleStartOctave");
    Config startNote = Config.parse(startNoteString + startNoteOctave);
    int octaves = bundle.getInt("scaleOctaves");
    String scaleType = bundle.getString("scaleType");
    return new ScaleSettings(scaleType, startNote, octaves);
  }

  public ScaleSettings(String scaleType, String scaleStartNote, int scaleStartOctave, int octaves)
    throws InvalidScaleException, Config.NoteException {
    this(scaleType, Config.parse(scaleStartNote + scaleStartOctave), octaves);
  }

  public ScaleSettings(String scaleType, Config startNote, int octaves)
    throws InvalidScaleException, Config.NoteException {

    // An unregistered type is rejected before any field is set.
    final ScaleGenerator generator = ScaleRegistry.getInstance().getGenerator(scaleType);
    if (generator == null) {
      throw new InvalidScaleException("");
    }

    this.startNote = startNote;
    this.octaves = octaves;
    this.scaleType = scaleType;
    // Any exception from generate propagates out of the constructor, so no instance is created.
    this.scale = generator.generate(startNote, octaves);
  }

  public Scale getScale() {
    return scale;
  }

  public Bundle toBundle() {
    Bundle result = new Bundle();
    result.putString("scaleStartNote", startNote.getName());
    result.putInt("scaleStartOctave", startNote.getOctave());
    result.putInt("scaleOctaves", octaves);
    result.putString("scaleType", getScaleType());
    return result;
  }

  public int getOctaves() {
    return octaves;
  }

  public String getScaleType() {
    return scaleType;
  }

  public Config getStartNote() {
    return startNote;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ScaleSettings other = (ScaleSettings) obj;
    // ScaleCycle.select relies on this value equality to find a scale in its list.
    if (octaves != other.octaves) {
      return false;
    }
    if (scaleType == null) {
      if (other.scaleType != null) {
        return false;
      }
    } else if (!scaleType.equals(other.scaleType)) {
      return false;
    }
    if (startNote == null) {
      if (other.startNote != null) {
        return false;
      }
    } else if (!startNote.equals(other.startNote)) {
      return false;
    }
    return true;
  }

  public String getStartNoteName() {
    return startNote.getName();
  }

  public String getStartNoteLabel() {
    return startNote.getLabel();
  }

  public int getStartOctave() {
    return startNote.getOctave();
  }

  @Override
  public int hashCode() {
    // Combines the same three fields as equals. For one octave the first step gives 31 * 1 + 1 =
    // 32.
    final int prime = 31;
    int result = 1;
    result = prime * result + octaves;
    result = prime * result + ((scaleType == null) ? 0 : scaleType.hashCode());
    result = prime * result + ((startNote == null) ? 0 : startNote.hashCode());
    return result;
  }

}
