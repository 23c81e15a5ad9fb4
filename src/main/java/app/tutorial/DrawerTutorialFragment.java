/*
 * A dialog that opens the host activity's left drawer when its view is created and shows a hint
 * about it. The OK button closes the drawer and then dismisses the dialog. The host activity must
 * contain a DrawerLayout with id drawer_layout.
 */
package app.tutorial;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.drawerlayout.widget.DrawerLayout;

import com.melvario.scales.R;

import app.dialog.SimpleDialogFragment;

public class DrawerTutorialFragment extends SimpleDialogFragment {

    /**
     * The drawer is closed before dismissing so it does not stay open after the hint is gone.
     */
    private void onDismissClick(DrawerLayout rootLayout, View view) {
        rootLayout.closeDrawer(Gravity.LEFT);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.sliding_pane_hint_title);
        setMessage(getActivity().getString(R.string.sliding_pane_hint_message), false);
        // The dim amount is set on the activity's window, not on the dialog's window.
        final Window window = getActivity().getWindow();
        window.setDimAmount(0.1f);

        DrawerLayout rootLayout = getActivity().findViewById(R.id.drawer_layout);
        rootLayout.openDrawer(Gravity.LEFT);

        // The lambda captures rootLayout, so the click closes the same drawer that was opened
        // here.
        setPositiveButton(android.R.string.ok, v -> onDismissClick(rootLayout, v));

        return view;
    }
}
