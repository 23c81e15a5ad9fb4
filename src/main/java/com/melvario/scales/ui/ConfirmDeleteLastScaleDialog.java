/*
 * Reuses the playlist deletion dialog, replacing only its subtitle with the last-scale message.
 */
package com.melvario.scales.ui;

import com.melvario.scales.R;

public class ConfirmDeleteLastScaleDialog extends ConfirmDeletePlaylistDialog {

  @Override
  protected String getSubtitle() {
    return String.format(getString(R.string.confirm_delete_last_scale), playlist.getName());
  }
}
