package app.metronome;

import music.Config;

/** A scale generator builds Scale instances starting from a given note */
public interface ScaleGenerator {
  /**
   * With inputDepth 0, both generators return a scale holding only topNote.
   */
  Scale generate(Config topNote, int inputDepth) throws Config.NoteException;
}
