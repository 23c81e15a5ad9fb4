/*
 * Helpers for main-screen tests. start clears the settings holder, registers a bound
 * ScalePlayerService, builds the activity through setup and drains the main looper before it
 * returns. bindService registers the binding that the activity will get, so start calls it before
 * building the activity.
 */
package com.melvario.scales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.scales.Fresh;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's part for tests of the main screen: a fresh settings holder, the playback service
 * created and bound as Android would, then the screen started.
 */
public final class Launch {
    private Launch() {
    }

    public static void bindService() throws ReflectiveOperationException {
        Fresh.settings();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ScalePlayerService.class);
        // Robolectric builds, creates and binds the service, and the binder its onBind returns is
        // registered under the service's component name, so a later bindService for that component
        // receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScalePlayerService.class),
                Robolectric.buildService(ScalePlayerService.class, intent).create().bind().get().onBind(intent));
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type) throws ReflectiveOperationException {
        bindService();
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        // Work posted during setup runs here, so tests see the screen after its queued tasks.
        idle();
        return controller;
    }

    /**
     * Runs every task that is due on the main looper; under Robolectric's paused looper mode,
     * posted work runs only when this is called.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
