/*
 * Fills SimpleDialogFragment's parts for intro prompts from two subclass hooks.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.SimpleDialogFragment;

import com.melvario.scales.R;

/**
 * An intro prompt: the app's name as title, the subclass's intro message followed by its footer
 * text, and an OK button that closes it.
 */
public abstract class BaseIntroFragment extends SimpleDialogFragment {
    public abstract String getIntroMessage();

    public abstract int getFooterTextId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must inflate first, because its setters write into the views it caches.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.app_name);
        // A blank line separates the two parts; getFooterTextId must name a string resource.
        setMessage(getIntroMessage() + "\n\n" + getString(getFooterTextId()), false);
        setPositiveButton(android.R.string.ok, v -> dismiss());
        return view;
    }
}
