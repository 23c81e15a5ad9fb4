/*
 * Builds the playback notification afresh on every call from a details source and subclass hooks.
 * The constructor registers the channel once. build sets the shared look, the media style tied to
 * the session token and a delete intent, then lets subclasses add actions and adjust the builder.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import playback.NotificationProvider;

/**
 * A media-style playback notification in its own channel. Subclasses add the actions; swiping it
 * away sends their end-playback action.
 */
public abstract class PlaybackNotification implements NotificationProvider {
    private final Service service;
    private final NotificationDetails details;
    private final String channelId;

    protected PlaybackNotification(Service service, NotificationDetails details, String channelName,
                                   String channelDescription, String channelId) {
        this.service = service;
        this.details = details;
        this.channelId = channelId;
        // Channels exist only from API 26. IMPORTANCE_LOW posts without sound, and creating an
        // existing channel id again just updates that channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(channelDescription);
            service.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    protected abstract int[] getCompactActionIndices();

    protected abstract void addActions(NotificationCompat.Builder builder, boolean isPlaying);

    protected abstract String getEndPlaybackAction();

    protected abstract void customize(NotificationCompat.Builder builder);

    /**
     * A broadcast of action to this app.
     */
    protected PendingIntent createActionIntent(String action) {
        // setPackage limits delivery to receivers in this app.
        Intent intent = new Intent(action).setPackage(service.getPackageName());
        // The action's hash is the request code, so each action keeps its own PendingIntent.
        // UPDATE_CURRENT replaces an older intent's extras, and IMMUTABLE stops senders from
        // changing it.
        return PendingIntent.getBroadcast(service, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public Notification build(boolean isPlaying, PendingIntent contentIntent, MediaSessionCompat.Token token) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId)
                .setSmallIcon(details.getSmallIcon())
                .setColor(details.getColor())
                .setContentTitle(details.getTitle())
                .setContentText(details.getText())
                .setLargeIcon(details.getLargeIcon())
                .setContentIntent(contentIntent)
                .setDeleteIntent(createActionIntent(getEndPlaybackAction()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(getCompactActionIndices()));
        addActions(builder, isPlaying);
        // customize runs last so it can override anything set above.
        customize(builder);
        return builder.build();
    }
}
