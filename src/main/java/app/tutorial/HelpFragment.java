package app.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvario.scales.BaseScalesActivity;

import fragments.BaseTutorialFragment;

/**
 * Each button handler calls a2() before its own action.
 */
public class HelpFragment extends BaseTutorialFragment {

    private void onCloseClick(View view) {
        a2();
    }

    private void onWebsiteClick(View view) {
        a2();
        T1(new Intent(Intent.ACTION_VIEW, Uri.parse(g0(2131755256))));
    }

    private void onSettingsClick(View view) {
        a2();
        // The result of s() can be null, so openInstructions() is only called on a non-null
        // activity.
        BaseScalesActivity activity = (BaseScalesActivity) s();
        if (activity != null) {
            activity.openInstructions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(2131755107);
        // The message is parsed as HTML, with no image getter or tag handler, so markup in the
        // string renders as formatting.
        setFormattedMessage(Html.fromHtml(g0(2131755106), null, null), true);

        setPositiveButton(2131755277, this::onCloseClick);
        setNeutralButton(2131755255, this::onWebsiteClick);
        setNegativeButton(2131755272, this::onSettingsClick);

        return view;
    }
}
