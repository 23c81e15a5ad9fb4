/*
 * A help dialog that shows a title, an HTML message and three buttons. The close button only
 * dismisses; the website button opens the website_url string through an ACTION_VIEW intent; the
 * instructions button asks the hosting BaseScalesActivity to open its instructions. The text and
 * buttons are set after the parent's onCreateView builds the view.
 */
package app.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvario.scales.BaseScalesActivity;

import app.dialog.SimpleDialogFragment;

import com.melvario.scales.R;

/**
 * Each button handler calls dismiss() before its own action.
 */
public class HelpFragment extends SimpleDialogFragment {

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onWebsiteClick(View view) {
        dismiss();
        // If no installed app can handle ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url))));
    }

    private void onSettingsClick(View view) {
        dismiss();
        // The result of getActivity() can be null, so openInstructions() is only called on a non-null
        // activity.
        BaseScalesActivity activity = (BaseScalesActivity) getActivity();
        if (activity != null) {
            activity.openInstructions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.help_title);
        // Both null arguments mean no image getter and no tag handler, so only the HTML tags that
        // fromHtml knows by default are rendered.
        setMessage(Html.fromHtml(getString(R.string.help_message), null, null), true);

        setPositiveButton(R.string.help_close_button, this::onCloseClick);
        setNeutralButton(R.string.help_website_button, this::onWebsiteClick);
        setNegativeButton(R.string.help_instructions_button, this::onSettingsClick);

        return view;
    }
}
