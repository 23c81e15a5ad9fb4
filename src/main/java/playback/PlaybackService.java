/*
 * Ties a player's playing, paused and stopped reports to the media session, the foreground state
 * and the notification. onCreate makes the session, the notification provider and the player, in
 * that order. onBind stores the content intent that later notifications open. onPlaying starts the
 * service and goes foreground, onPaused leaves the notification up, and onStopped removes it and
 * stops the service.
 */
package playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;

/**
 * Owns a player and keeps it running in the foreground, with its notification, while it plays.
 * Its media session publishes the provider's play and stop states. Activities bind to it for the
 * player; the binding intent carries the notification's content intent.
 */
public abstract class PlaybackService extends LifecycleService implements PlaybackHost {
    public static final String EXTRA_CONTENT_INTENT = "playback.content_intent";
    /**
     * Every post uses this one id, so each update replaces the same notification.
     */
    static final int NOTIFICATION_ID = 1;

    /**
     * The session states for playing and for stopped or paused.
     */
    public interface StateProvider {
        PlaybackStateCompat getPlayState();

        PlaybackStateCompat getStopState();
    }

    /**
     * What a bound activity receives.
     */
    public class LocalBinder extends Binder {
        public Player getPlayer() {
            return player;
        }
    }

    private final StateProvider states;
    private MediaSessionCompat session;
    private NotificationProvider notification;
    private Player player;
    private PendingIntent contentIntent;
    /**
     * Keeps onPaused from posting a notification when playing never began, or after onStopped.
     */
    private boolean notificationShown;

    protected PlaybackService(StateProvider states) {
        this.states = states;
    }

    protected abstract NotificationProvider createNotification();

    protected abstract Player createPlayer();

    public abstract Intent getServiceIntent();

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, getClass().getSimpleName());
        // The session starts in the stop state, so it never reports playing before onPlaying.
        session.setPlaybackState(states.getStopState());
        notification = createNotification();
        player = createPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // LifecycleService needs super.onBind for its lifecycle events.
        super.onBind(intent);
        // A bind without the extra leaves contentIntent null, and notifications then open nothing
        // when tapped.
        contentIntent = intent.getParcelableExtra(EXTRA_CONTENT_INTENT);
        return new LocalBinder();
    }

    private Notification buildNotification(boolean isPlaying) {
        return notification.build(isPlaying, contentIntent, session.getSessionToken());
    }

    @Override
    public void onPlaying() {
        session.setPlaybackState(states.getPlayState());
        session.setActive(true);
        // Starting the service as well as binding it keeps it alive after activities unbind;
        // startForeground must follow promptly.
        ContextCompat.startForegroundService(this, getServiceIntent());
        startForeground(NOTIFICATION_ID, buildNotification(true));
        notificationShown = true;
    }

    /**
     * The notification stays, with its play action, but can be swiped away.
     */
    @Override
    public void onPaused() {
        session.setPlaybackState(states.getStopState());
        if (notificationShown) {
            // Passing false keeps the posted notification while leaving the foreground state;
            // notify then replaces it with the paused version under the same id.
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification(false));
        }
    }

    /**
     * Removes the notification and lets the service end once no activity is bound.
     */
    @Override
    public void onStopped() {
        session.setPlaybackState(states.getStopState());
        session.setActive(false);
        notificationShown = false;
        stopForeground(true);
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        // Ends the started state begun in onPlaying; a bound activity still keeps the service
        // alive until it unbinds.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The player is destroyed before the session it reports to is released.
        player.destroy();
        session.release();
        super.onDestroy();
    }
}
