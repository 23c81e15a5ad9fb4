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

/**
 * Asks for a name and passes it to the listener taken from h0(), not from the activity.
 */
public class NameInputDialog extends F1.c_2 {

  private EditText nameEdit;
  private Listener listener;

  public interface Listener {
    void onNameEntered(String name);
  }

  private void onCancelClicked(View view) {
    a2();
  }

  /**
   * The name is passed on before a2() is called.
   */
  private void onOkClicked(View view) {
    submitName();
    a2();
  }

  private void submitName() {
    String name = nameEdit.getText().toString();
    listener.onNameEntered(name);
  }

  @Override
  public View G0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.G0(inflater, container, savedInstanceState);
    View diagLayout = inflater.inflate(2131492895, null);

    C2(2131755096);
    t2(diagLayout);
    w2(android.R.string.cancel, this::onCancelClicked);
    A2(2131755095, this::onOkClicked);

    View okButton = view.findViewById(2131296351);
    // OK starts disabled and is enabled only while the text is non-empty. A name made only of
    // spaces still enables it.
    okButton.setEnabled(false);
    nameEdit = diagLayout.findViewById(2131296599);
    nameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (editable.length() == 0) {
          okButton.setEnabled(false);
        } else {
          okButton.setEnabled(true);
        }
      }
    });
    // Focus goes to the field, and the keyboard is asked to show at once.
    nameEdit.requestFocus();
    d2().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    return view;
  }

  @Override
  public void y0(Activity activity) {
    super.y0(activity);
    try {
      // Attaching fails with ClassCastException when h0() does not implement Listener.
      listener = (Listener) h0();
    } catch (ClassCastException ex) {
      throw new ClassCastException("TargetFragment must implement Listener");
    }
  }
}
