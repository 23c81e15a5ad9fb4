/*
 * Base for a yes-or-no dialog. Subclasses supply the title, the subtitle and the two outcomes.
 * Each time the dialog view is built, those texts are applied and the cancel and OK buttons are
 * wired to onCancel and onConfirm.
 */
package com.melvario.scales.listutils;

import app.dialog.SimpleDialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvario.scales.R;

public abstract class ConfirmationFragment extends SimpleDialogFragment {
    protected abstract String getTitle();
    protected abstract String getSubtitle();
    protected abstract void onCancel();
    protected abstract void onConfirm();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is created first and returned unchanged, and the title, message and
        // buttons are set once it exists.
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        setTitleText(getTitle());
        setMessage(getSubtitle(), false);

        setNegativeButton(android.R.string.cancel, new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                onCancel();
            }
        });
        setPositiveButton(R.string.ok, new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                onConfirm();
            }
        });
        return ret;
    }
}
