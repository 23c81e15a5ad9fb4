/*
 * Preference that holds the tuning pitch as a persisted int, with a default of 440. A click asks
 * the preference manager to show its dialog. Every new pitch goes through setPitch, which updates
 * the field and persists it, whether the value is restored, taken from the default or reported
 * back by the dialog.
 */
package com.melvario.scales.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class TuningPitchPreference extends Preference implements TuningPitchDialogFragment.TuningPitchListener {
    private int pitch = 440;

    public TuningPitchPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int newPitch) {
        pitch = newPitch;

        persistInt(newPitch);
    }

    @Override
    protected void onClick() {
        getPreferenceManager().showDialog(this);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // 440 is used when the XML gives no default.
        return a.getInteger(index, 440);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        int newPitch;
        if (restoreValue) {
            // 440 is used when nothing has been stored yet.
            newPitch = getPersistedInt(440);
            setPitch(newPitch);
        }
        else {
            newPitch = (Integer) defaultValue;
            setPitch(newPitch);
        }
    }


    @Override
    public void onPitchChanged(int pitch) {
        setPitch(pitch);
    }
}
