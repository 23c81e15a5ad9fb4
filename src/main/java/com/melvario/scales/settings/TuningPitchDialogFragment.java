/*
 * Edits the tuning pitch in a dialog whose text field and seek bar mirror each other, with OK,
 * Cancel and Reset buttons. The pitch field is the single working value: the bar and the text
 * field both write to it through applyPitch, and it is saved across recreation under the "initial"
 * key. OK checks the 200 to 800 range and shows the error view if the check fails. Otherwise OK
 * writes the pitch to the settings repository, notifies the target fragment and dismisses.
 */
package com.melvario.scales.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melvario.scales.R;

import dialogs.ButtonDialog;
import dialogs.DialogButton;

import app.scales.DatabaseProvider;
import app.settings.SettingsRepository;

public class TuningPitchDialogFragment extends DialogFragment {
    /**
     * This value is used when no argument or saved state supplies one.
     */
    private int pitch = 440;
    private ButtonDialog dialog;
    private View errorView;

    /**
     * Hides the error view as soon as the value is back in range but never shows it; only OK does
     * that, so an out-of-range value gives no sign until OK is pressed.
     */
    private void applyPitch(int newPitch) {
        pitch = newPitch;
        if (isPitchValid()) {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    private void attachSeekBar(SeekBar seekBar, EditText pitchEdit) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar holds offsets 0 to 40 above 410, so it spans 410 to 450; for example,
                // progress 30 gives 440, which is then written into the text field.
                applyPitch(410 + progress);
                pitchEdit.setText(String.valueOf(pitch));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


    public interface TuningPitchListener {
        void onPitchChanged(int pitch);
    }

    /**
     * The listener is not kept in a field and is reached only as the target fragment, so a
     * listener that is not a Fragment is never notified.
     */
    public static TuningPitchDialogFragment newInstance(TuningPitchListener tuningPitchListener, int initialPitch) {
        TuningPitchDialogFragment ret = new TuningPitchDialogFragment();

        Bundle b = new Bundle();
        b.putInt("initial", initialPitch);
        ret.setArguments(b);

        // the listener is reached later through the target fragment
        if (tuningPitchListener instanceof Fragment) {
            ret.setTargetFragment((Fragment) tuningPitchListener, 0);
        }

        return ret;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved pitch takes priority over the argument, which keeps what the
        // user had entered.
        if (savedInstanceState == null) {
            Bundle b = getArguments();
            if (b != null) {
                pitch = b.getInt("initial");
            }
        }
        else {
            pitch = savedInstanceState.getInt("initial");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("initial", pitch);
    }

    private boolean isPitchValid() {
        return pitch >= 200 && pitch <= 800;
    }

    private void onDismissed(DialogInterface dialogInterface) {
        dialog = null;
        errorView = null;
    }

    private void onOkClicked(ButtonDialog ff, DialogButton action) {
        if (!isPitchValid()) {
            errorView.setVisibility(View.VISIBLE);
        }
        else {
            savePitch(pitch);
            ff.dismiss();
        }
    }

    private void onResetClicked(EditText pitchEdit, SeekBar seekBar, ButtonDialog ff, DialogButton action) {
        applyPitch(440);
        pitchEdit.setText(String.valueOf(440));
        // Progress 30 is 440 minus the 410 offset, which keeps the bar in step with the reset
        // value.
        seekBar.setProgress(30);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        ButtonDialog.Builder builder = new ButtonDialog.Builder(context)
                .title(R.string.tuning_pitch)
                .customView(R.layout.tuning_dialog, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .neutralText(R.string.pitch_reset)
                .autoDismiss(false);

        dialog = builder.build();
        dialog.setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));
        View layout = dialog.getCustomView();


        EditText pitchEdit = layout.findViewById(R.id.pitch_edit_text);
        SeekBar seekBar = layout.findViewById(R.id.pitch_seekbar);
        errorView = layout.findViewById(R.id.pitch_error);

        pitchEdit.setText(String.valueOf(pitch));
        pitchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // prevent infinite loop
                seekBar.setOnSeekBarChangeListener(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int pitch;
                try {
                    // Empty or non-numeric text is ignored, and the pitch and seek bar keep their
                    // last values; the seek bar gets its listener back.
                    pitch = Integer.parseInt(s.toString());
                }
                catch (Exception e) {
                    attachSeekBar(seekBar, pitchEdit);
                    return;
                }

                // The typed value is stored even outside the bar's 410 to 450 span. ProgressBar
                // clamps the progress to 0..40, so typing 300 gives -110, and the bar rests at 0
                // while the pitch stays 300.
                applyPitch(pitch);

                // UI: set the current seekbar to the new pitch
                seekBar.setProgress(TuningPitchDialogFragment.this.pitch  - 410);

                // UI: re-attach seekbar listener
                attachSeekBar(seekBar, pitchEdit);
            }
        });

        // A maximum of 40 with the 410 offset limits the bar to 410..450, a narrower span than the
        // 200 to 800 that OK accepts.
        seekBar.setMax(40);
        seekBar.setProgress(pitch - 410);
        attachSeekBar(seekBar, pitchEdit);



        builder.onPositive((ButtonDialog ff, DialogButton action) -> onOkClicked(ff, action));
        builder.onNegative((ButtonDialog ff, DialogButton action) -> ff.dismiss());
        builder.onNeutral((ButtonDialog ff, DialogButton action) -> onResetClicked(pitchEdit, seekBar, ff, action));

        return dialog;
    }
    /**
     * Writes to the settings repository first, then tells the target fragment if it implements
     * TuningPitchListener, so the preference screen can update its shown value.
     */
    protected void savePitch(int newPitch) {
        SettingsRepository settings = DatabaseProvider.getDatabase(getContext());
        settings.setPitch(newPitch);
        Fragment target = getTargetFragment();
        if (target instanceof TuningPitchListener) {
            ((TuningPitchListener) target).onPitchChanged(newPitch);
        }
    }

}
