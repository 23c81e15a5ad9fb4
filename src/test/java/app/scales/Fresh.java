/*
 * Clears the static database field of DatabaseProvider through reflection, so a test can call
 * settings before the code that reads it.
 */
package app.scales;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application, but the app's static holders outlive it; this
 * drops the settings holder so that the next use reads the new Application's preferences.
 */
public final class Fresh {
    private Fresh() {
    }

    public static void settings() throws ReflectiveOperationException {
        Field database = DatabaseProvider.class.getDeclaredField("database");
        database.setAccessible(true);
        // Passing null as the target works only because the field is static.
        database.set(null, null);
    }
}
