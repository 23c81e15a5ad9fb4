/*
 * Persists in the default shared preferences the launch counter and one boolean per prompt tag
 * that PromptManager reads and updates.
 */
package prompt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The launch count and the prompts already shown, kept in the default preferences.
 */
public class PromptTrigger {
    private static final String LAUNCH_COUNT = "prompt_launch_count";
    private final SharedPreferences preferences;

    public PromptTrigger(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Counts one more launch and returns the new count.
     */
    long countLaunch() {
        // The count goes up by one from the stored value, starting at 0, so the first launch
        // returns 1.
        long count = getLaunchCount() + 1;
        // apply writes in the background, and the returned count does not wait for it.
        preferences.edit().putLong(LAUNCH_COUNT, count).apply();
        return count;
    }

    long getLaunchCount() {
        return preferences.getLong(LAUNCH_COUNT, 0);
    }

    boolean wasShown(String tag) {
        // Each tag gets its own key, so "help" is stored as prompt_shown_help and defaults to
        // false until set.
        return preferences.getBoolean("prompt_shown_" + tag, false);
    }

    void setShown(String tag) {
        preferences.edit().putBoolean("prompt_shown_" + tag, true).apply();
    }
}
