/*
 * Keeps a started, bound PlaybackService connection inside a ViewModel so the Player reaches
 * observers through LiveData. start must run once before anything arrives: it starts the service,
 * then binds with the activity's content intent attached. The ServiceConnection callbacks set or
 * clear the LiveData, and onCleared unbinds and then hands the same application context to the
 * EndPlayback callback.
 */
package playback;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Starts and binds a PlaybackService for an activity and hands it the service's player. The
 * binding outlives configuration changes; when the activity is gone for good the end-playback call
 * runs.
 */
public abstract class PlaybackViewModel extends ViewModel {
    public interface EndPlayback {
        void end(Context context);
    }

    /**
     * Null until the binding connects and again after a disconnect, so observers must handle a
     * null Player.
     */
    private final MutableLiveData<Player> controller = new MutableLiveData<>();
    private Context context;
    private EndPlayback endPlayback;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Valid only because the bound service returns a PlaybackService.LocalBinder; any
            // other binder fails this cast.
            controller.setValue(((PlaybackService.LocalBinder) service).getPlayer());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the player so observers stop using a Player whose service has gone.
            controller.setValue(null);
        }
    };

    /**
     * Only the first call of a view model starts the service.
     */
    public void start(Activity activity, PendingIntent contentIntent,
                      Class<? extends PlaybackService> serviceClass, EndPlayback endPlayback) {
        // A non-null context marks the view model as started, so calls after a rotation neither
        // start nor bind a second time.
        if (context != null) {
            return;
        }
        // The application context is kept instead of the activity because this view model, and the
        // binding made with this context, outlive the activity instance.
        context = activity.getApplicationContext();
        this.endPlayback = endPlayback;
        Intent intent = new Intent(context, serviceClass);
        // Starting before binding means the service keeps running after the unbind in onCleared,
        // until the end-playback call acts on it.
        context.startService(intent);
        context.bindService(intent.putExtra(PlaybackService.EXTRA_CONTENT_INTENT, contentIntent),
                connection, Context.BIND_AUTO_CREATE);
    }

    public LiveData<Player> getController() {
        return controller;
    }

    @Override
    protected void onCleared() {
        // Skips both steps when start never ran, since there is then no binding to release.
        if (context != null) {
            context.unbindService(connection);
            endPlayback.end(context);
        }
    }
}
