package playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Builds the notification that a PlaybackService shows while it plays.
 */
public interface NotificationProvider {
    /**
     * contentIntent opens the app from the notification.
     */
    Notification build(boolean isPlaying, PendingIntent contentIntent, MediaSessionCompat.Token token);
}
