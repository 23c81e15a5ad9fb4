/*
 * Declares the controls a scale player offers. These cover choosing and stepping through the
 * scales of a playlist, starting and stopping playback, and setting tempo, tuning, pitch,
 * instrument, shuffle, loop, count-in and continuous play. Settings and preferences can also be
 * read or saved. The interface fixes no behaviour and no order of calls.
 */
package com.melvario.scales;

import app.metronome.ScaleRecord;
import music.Config;

interface PlayerControls {
  void selectScaleAt(int position);

  void setListener(ScalesViewController vc);

  void setPitch(Integer pitch);

  void setInstrument(Integer instrument);

  void setShuffled(boolean isShuffleEnabled);

  void setSettings(ScaleSettings settings);

  void togglePlayback();

  void validateScale();

  boolean hasPlaylist();

  void nextScale();

  void stop();

  void previousScale();

  void reloadPlaylist();

  ScaleSettings getSettings();

  void setPlaylist(ScaleRecord playlist);

  void setCountIn(boolean countIn);

  void setContinuous(boolean continuous);

  void setTuning(Config tuning);

  void setLoop(boolean loop);

  void setBpm(int bpm);

  int getBpm();

  void savePreferences();
}
