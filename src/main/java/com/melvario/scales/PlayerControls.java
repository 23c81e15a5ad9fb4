package com.melvario.scales;

import app.metronome.ScaleRecord;
import music.Config;

/**
 * Commands for scale playback: tempo, scale and start note, order and shuffle, looping, volume,
 * mute and transport.
 */
interface PlayerControls {
  void setTempo(int bpm);

  void setListener(ScalesViewController vc);

  void setOctave(Integer octave);

  void setIndex(Integer idx);

  void setShuffled(boolean isShuffleEnabled);

  void setSettings(ScaleSettings settings);

  void skip();

  void start2();

  boolean isPlaying();

  void pause();

  void reset();

  void restart();

  void finish();

  ScaleSettings getSettings();

  void setScale(ScaleRecord record);

  void setMuted(boolean muted);

  void setLooping(boolean loop);

  void setStartNote(Config newStart);

  void setPlaying(boolean playing);

  void setVolume(int volume);

  int getVolume();

  void stop2();
}
