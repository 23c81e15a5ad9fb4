/*
 * Builds the player service's notification on top of PlaybackNotification. It passes the shared
 * notification content, the app name, a status text and an identifier string to the superclass. It
 * adds one play/stop action whose icon follows the playing state, and it names the action string
 * that ends playback.
 */
package com.melvario.scales;

import androidx.core.app.NotificationCompat;

import notification.PlaybackNotification;

class PlayerNotification extends PlaybackNotification {

  private final ScalePlayerService service;

  public PlayerNotification(ScalePlayerService service) {
    super(service, NotificationContent.create(service),
      service.getString(R.string.app_name), service.getString(R.string.status_bar_notification),
      "scalespractice");
    this.service = service;
  }

  @Override
  protected int[] getCompactActionIndices() {
    // Index 0 is the play/stop action, the only action addActions adds.
    return new int[] { 0 };
  }

  @Override
  protected void addActions(NotificationCompat.Builder builder, boolean isPlaying) {

    builder.addAction(
      new NotificationCompat.Action(
        isPlaying ? R.drawable.ic_stat_pause_arrow : R.drawable.ic_stat_play_arrow,
        service.getString(R.string.notification_control_play_stop),
        createActionIntent("com.gartetec.scales.action.play_stop")));
  }

  @Override
  protected String getEndPlaybackAction() {
    return "com.gartetec.scales.action.end_playback";
  }

  @Override
  protected void customize(NotificationCompat.Builder builder) {
  }

}
