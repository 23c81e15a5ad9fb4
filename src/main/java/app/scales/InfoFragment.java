/*
 * Dialog that shows a title and a licence text taken from string resources, with an OK button that
 * dismisses it.
 */
package app.scales;

import app.dialog.SimpleDialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvario.scales.R;

public class InfoFragment extends SimpleDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleText(getString(R.string.google_licenses_title));
        setMessage(getString(R.string.google_licenses_text), true);
        setPositiveButton(android.R.string.ok, this::onOkClicked);
        return view;
    }

    private void onOkClicked(View view) {
        dismiss();
    }
}
