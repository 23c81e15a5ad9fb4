package com.melvario.scales.ui;

/**
 * Only the subtitle differs. It is filled with the playlist name, and confirming still deletes the
 * whole playlist.
 */
public class ConfirmDeleteLastScaleDialog extends ConfirmDeletePlaylistDialog {

  @Override
  protected String getSubtitle() {
    return String.format(getString(2131755087), playlist.getName());
  }
}
