/*
 * Builds one SettingsRepository from the first context passed in. Later calls return that
 * repository and ignore their context.
 */
package app.scales;

import android.content.Context;

import app.settings.SettingsRepository;

public abstract class DatabaseProvider {
    private static SettingsRepository database = null;

    public static SettingsRepository getDatabase(Context context) {
        if (database == null) {
            database = new SettingsRepository(context);
        }
        return database;
    }
}
