/*
 * Confirmation dialog for deleting one playlist, read from its arguments bundle with
 * ScaleRecord.fromBundle. Both buttons report to the hosting activity through Listener and then
 * dismiss. Cancel passes a null playlist with false, and confirm passes the loaded playlist with
 * true.
 */
package com.melvario.scales.ui;

import android.app.Activity;
import android.os.Bundle;

import com.melvario.scales.listutils.ConfirmationFragment;
import app.metronome.ScaleRecord;

import com.melvario.scales.R;

public class ConfirmDeletePlaylistDialog extends ConfirmationFragment {
  Listener listener;
  ScaleRecord playlist;

  @Override
  protected String getTitle() {
    return getString(R.string.confirm_delete_playlist_title);
  }

  @Override
  protected String getSubtitle() {
    return String.format(getString(R.string.confirm_delete_playlist_message), playlist.getName());
  }

  @Override
  protected void onCancel() {
    listener.onPlaylistDeleteConfirmed(null, false);
    dismiss();
  }

  @Override
  protected void onConfirm() {
    listener.onPlaylistDeleteConfirmed(playlist, true);
    dismiss();
  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    try {
      listener = (Listener) context;
    } catch (ClassCastException castException) {
      throw new ClassCastException(context.toString()
          + " must implement ConfirmDeletePresetDialog.Listener");
    }
    Bundle args = getArguments();
    playlist = ScaleRecord.fromBundle(args);
  }

  public interface Listener {
    void onPlaylistDeleteConfirmed(ScaleRecord playlist, boolean deleteConfirmed);
  }
}
