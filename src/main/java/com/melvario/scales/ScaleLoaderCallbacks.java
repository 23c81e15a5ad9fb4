/*
 * Loads a playlist's scales through the store's cursor loader and turns each row into a
 * ScaleSettings, handing the list to the most recently given listener. The playlist's database id
 * also serves as the loader id. currentId records the playlist whose result is still wanted, and
 * results carrying any other id are dropped. Playlist listener calls pass straight through to the
 * store.
 */
package com.melvario.scales;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.db.PlaylistStore;
import app.metronome.ScaleRecord;

import java.util.ArrayList;
import java.util.List;

class ScaleLoaderCallbacks implements LoaderManager.LoaderCallbacks, ScaleCallbacks {

  private final PlaylistStore store;
  private long currentId;
  private ScalesLoadedListener listener;

  ScaleLoaderCallbacks(PlaylistStore store) {
    this.store = store;
  }

  @Override
  public Loader onCreateLoader(int i, Bundle bundle) {
    // The loader id is taken as the playlist id.
    return store.queryPlaylistScales(i);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    onCursorLoaded(loader, (Cursor)data);
  }

  @Override
  public void addPlaylistListener(PlaylistStore.PlaylistListener playlistListener,
    ScaleRecord scaleRecord) {
    store.addPlaylistListener(playlistListener, scaleRecord);
  }

  @Override
  public void removePlaylistListener(PlaylistStore.PlaylistListener playlistListener,
    ScaleRecord scaleRecord) {
    if (scaleRecord == null)
      return;
    if (scaleRecord.getDatabaseId() == currentId) {
      // Clearing currentId makes onCursorLoaded ignore a result that is still pending for this
      // playlist.
      currentId = -1L;
    }
    store.removePlaylistListener(playlistListener, scaleRecord);
  }

  @Override
  public void loadScales(ScaleRecord scaleRecord,
    ScalesLoadedListener listener) {

    // The listener is replaced on every call, so only the latest caller receives results.
    currentId = scaleRecord.getDatabaseId();
    this.listener = listener;

    // The loader is started directly rather than through a LoaderManager. After the first result
    // its listener unregisters itself, resets the loader and closes the cursor.
    final Loader loader = onCreateLoader((int)currentId, null);

    Loader.OnLoadCompleteListener callbacks = new Loader.OnLoadCompleteListener() {
      @Override
      public void onLoadComplete(Loader loader, Object data) {
        handleCursor(loader, (Cursor) data);
      }
      public void handleCursor(Loader loader, Cursor data) {
        // Rows are read before the cursor is closed below.
        onCursorLoaded(loader, data);
        loader.unregisterListener(this);
        loader.reset();
        data.close();
      }
    };
    // The long id is narrowed to int here, and onCursorLoaded compares this loader id back against
    // currentId.
    loader.registerListener((int)currentId, callbacks);
    loader.startLoading();
  }

  public void onCursorLoaded(Loader loader, Cursor data) {
    // For example, after loadScales for playlist 7 and then for playlist 9, a late result from
    // loader 7 fails this check and is discarded.
    if (loader.getId() != currentId || listener == null) {
      return;
    }
    final List<ScaleSettings> result = new ArrayList<>(data.getCount());
    // On an empty cursor isAfterLast is already true, so an empty list is delivered.
    data.moveToFirst();
    while (!data.isAfterLast()) {
      final ScaleSettings scale = PlaylistStore.scaleFromCursor(data);
      // Rows the store cannot turn into a scale are skipped rather than failing the whole load.
      if (scale != null) {
        result.add(scale);
      }
      data.moveToNext();
    }
    listener.onScalesLoaded(result);
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }
}
