/*
 * Static helpers that read this package's version name from PackageManager and send the user to
 * its store listing.
 */
package appinfo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The app's version and its page in the app store.
 */
public final class AppInfo {
    private AppInfo() {
    }

    /**
     * The manifest's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details; versionName may still be null when the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the store app on this app's page, or the store's web page when no store app is there.
     */
    public static void openRatingPage(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme reaches an installed store app. With none installed, startActivity
            // throws ActivityNotFoundException, which sends the user to the web link below
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
