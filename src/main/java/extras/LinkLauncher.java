/*
 * Static helpers that start ACTION_VIEW for a link or the store page, and ACTION_SEND through a
 * chooser.
 */
package extras;

import android.app.Activity;
import android.content.Intent;

import appinfo.AppInfo;

import com.melvario.scales.R;

/**
 * Opens the app's store page and shares it.
 */
public final class LinkLauncher {
    private LinkLauncher() {
    }

    /**
     * Opens url, or this app's store page when url is null; title is not used for a plain link.
     */
    public static void open(Activity activity, String url, String title) {
        if (url == null) {
            AppInfo.openRatingPage(activity);
        } else {
            // When no app handles the URL's scheme, startActivity throws
            // ActivityNotFoundException, and this call does not catch it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        }
    }

    /**
     * Offers the share sheet for text (by default the app and its store page) under subject (by
     * default the app's name).
     */
    public static void share(Activity activity, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, text != null ? text
                        : activity.getString(R.string.share_text, activity.getPackageName()));
        // The chooser makes the user pick the target app on every share, under the
        // title_share_settings heading.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.title_share_settings)));
    }
}
