/*
 * Shows a rate-the-app dialog built on SimpleDialogFragment; the app name reaches it through the
 * fragment arguments.
 */
package extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.SimpleDialogFragment;

import appinfo.AppInfo;

import com.melvario.scales.R;

/**
 * Asks a user who has used the app a while to rate it: Rate opens the store page, Later closes.
 */
public class InfoDialog extends SimpleDialogFragment {
    private static final String APP_NAME = "app_name";

    /**
     * The name goes into the arguments bundle rather than a field, so it is kept when the system
     * recreates the fragment.
     */
    public static InfoDialog newInstance(String appName) {
        InfoDialog dialog = new InfoDialog();
        Bundle arguments = new Bundle();
        arguments.putString(APP_NAME, appName);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        String appName = requireArguments().getString(APP_NAME);
        setTitleText(appName);
        // rate_message is formatted with the app name as its one argument.
        setMessage(getString(R.string.rate_message, appName), false);
        setPositiveButton(R.string.rate, v -> {
            // The dialog is dismissed first; the store page then opens from the hosting activity.
            dismiss();
            AppInfo.openRatingPage(requireActivity());
        });
        setNegativeButton(R.string.later, v -> dismiss());
        return view;
    }
}
