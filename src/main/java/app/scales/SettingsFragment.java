/*
 * Dialog whose message is an HTML string resource, with a dismiss button and a buy button.
 */
package app.scales;

import app.dialog.SimpleDialogFragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvario.scales.R;
import com.melvario.scales.ScalesAppActivity;

public class SettingsFragment extends SimpleDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.settings_title);
        setMessage(Html.fromHtml(
                getString(R.string.settings_message), null, null), true);
        setNegativeButton(R.string.dismiss, this::onDismissClicked);
        setPositiveButton(R.string.buy, this::onRateClicked);
        return view;
    }

    private void onRateClicked(View view) {
        dismiss();
        // The cast requires the host to be ScalesAppActivity; any other host throws
        // ClassCastException. A detached fragment gets null from getActivity.
        ScalesAppActivity scalesActivity = (ScalesAppActivity) getActivity();
        scalesActivity.startPurchase();
    }

    private void onDismissClicked(View unused) {
        dismiss();
    }
}
