package app.metronome;

import music.Config;

import java.util.List;

/** A scale object is a concrete list of notes */
public interface Scale {
  /**
   * ScaleImpl returns its live list, and generators build a scale by appending to it.
   */
  List<Config> getNotes();

  KeySignature getKeySignature();
}
