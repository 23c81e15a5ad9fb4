/*
 * Dialog that collects a name and hands it to the target fragment's Listener. The custom layout is
 * placed in the base SimpleDialogFragment view, and the OK button starts disabled. A text watcher
 * enables OK only while the field is not empty, and the keyboard is requested visible. OK passes
 * the text on and dismisses; Cancel only dismisses.
 */
package com.melvario.scales.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import app.dialog.SimpleDialogFragment;

import com.melvario.scales.R;

/**
 * Asks for a name and passes it to the listener taken from getTargetFragment(), not from the
 * activity.
 */
public class NameInputDialog extends SimpleDialogFragment {

  private EditText nameEdit;
  private Listener listener;

  public interface Listener {
    void onNameEntered(String name);
  }

  private void onCancelClicked(View view) {
    dismiss();
  }

  /**
   * The name is passed on before dismiss() is called.
   */
  private void onOkClicked(View view) {
    submitName();
    dismiss();
  }

  /**
   * Passes the raw text with no trimming, so a name made only of spaces is accepted.
   */
  private void submitName() {
    String name = nameEdit.getText().toString();
    listener.onNameEntered(name);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    View diagLayout = inflater.inflate(R.layout.name_input, null);

    setTitle(R.string.create_playlist_title);
    setCustomView(diagLayout);
    setNegativeButton(android.R.string.cancel, this::onCancelClicked);
    setPositiveButton(R.string.create_playlist, this::onOkClicked);

    // The positive button is looked up in the view returned by the base class, after
    // setPositiveButton has configured it.
    View okButton = view.findViewById(R.id.button_positive);
    okButton.setEnabled(false);
    nameEdit = diagLayout.findViewById(R.id.name_edit);
    nameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Runs after every edit, so deleting the last character disables OK again.
        if (editable.length() == 0) {
          okButton.setEnabled(false);
        } else {
          okButton.setEnabled(true);
        }
      }
    });
    nameEdit.requestFocus();
    // Asks for the soft keyboard to show with the dialog, with focus already on the name field.
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    return view;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Attaching fails with ClassCastException when getTargetFragment() does not implement Listener.
      listener = (Listener) getTargetFragment();
    } catch (ClassCastException ex) {
      throw new ClassCastException("TargetFragment must implement Listener");
    }
  }
}
