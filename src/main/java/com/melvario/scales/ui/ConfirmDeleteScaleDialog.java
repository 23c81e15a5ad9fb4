/*
 * Confirmation dialog for removing one scale, decoded from its arguments with
 * ScaleSettings.fromBundle. Cancel reports null with false and confirm reports the decoded scale
 * with true to the host activity, which must implement Listener; both then dismiss.
 */
package com.melvario.scales.ui;

import android.app.Activity;
import android.os.Bundle;

import com.melvario.scales.ScaleSettings;
import com.melvario.scales.listutils.ConfirmationFragment;
import music.Config;

import com.melvario.scales.R;

public class ConfirmDeleteScaleDialog extends ConfirmationFragment {
  Listener listener;
  ScaleSettings scale;

  @Override
  protected String getTitle() {
    return getString(R.string.confirm_delete_scale_title);
  }

  @Override
  protected String getSubtitle() {
    return getString(R.string.confirm_delete_scale_message);
  }

  @Override
  protected void onCancel() {
    listener.onScaleDeleteConfirmed(null, false);
    dismiss();
  }

  @Override
  protected void onConfirm() {
    listener.onScaleDeleteConfirmed(scale, true);
    dismiss();
  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    try {
      listener = (Listener) context;
    } catch (ClassCastException castException) {
      throw new ClassCastException(context.toString()
          + " must implement Listener");
    }
    Bundle args = getArguments();
    // If decoding throws either exception, scale stays null and the dialog still opens, so
    // confirming reports a null scale.
    try {
      scale = ScaleSettings.fromBundle(args);
    } catch (Config.NoteException e) {
    } catch (ScaleSettings.InvalidScaleException e) {
    }
  }

  public interface Listener {
    void onScaleDeleteConfirmed(ScaleSettings scale, boolean deleteConfirmed);
  }
}
