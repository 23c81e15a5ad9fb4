/*
 * Supplies the colours, texts and icons that a PlaybackNotification reads on every build.
 */
package notification;

import android.graphics.Bitmap;

/**
 * The look of a playback notification; getText and getLargeIcon may return null.
 */
public interface NotificationDetails {
    int getColor();

    CharSequence getTitle();

    CharSequence getText();

    Bitmap getLargeIcon();

    int getSmallIcon();
}
