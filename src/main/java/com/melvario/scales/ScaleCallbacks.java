/*
 * Declares how the scales of a ScaleRecord are loaded and handed to a ScalesLoadedListener, and
 * how playlist listeners are attached to or removed from a record.
 */
package com.melvario.scales;

import app.db.PlaylistStore;
import app.metronome.ScaleRecord;

import java.util.List;

interface ScaleCallbacks {

  interface ScalesLoadedListener {
    void onScalesLoaded(List scales);
  }

  void loadScales(ScaleRecord record, ScalesLoadedListener listener);

  void addPlaylistListener(PlaylistStore.PlaylistListener playlistListener, ScaleRecord record);

  void removePlaylistListener(PlaylistStore.PlaylistListener playlistListener, ScaleRecord record);
}
