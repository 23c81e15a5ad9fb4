/*
 * Supplies fixed content for a playback notification: a colour read from the context's resources,
 * a constant title and a small icon resource, with no text and no large icon.
 */
package com.melvario.scales;

import notification.NotificationDetails;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

class NotificationContent implements NotificationDetails {

  private final Context context;

  NotificationContent(Context context) {
    this.context = context;
  }

  public static NotificationDetails create(Context context) {
    return new NotificationContent(context);
  }

  @Override
  public int getColor() {
    // The colour is looked up on every call, so it follows the resources of the current context.
    Resources r = context.getResources();
    return r.getColor(R.color.notification_color);
  }

  @Override
  public CharSequence getTitle() {
    return "Scales Practice";
  }

  @Override
  public CharSequence getText() {
    return null;
  }

  @Override
  public Bitmap getLargeIcon() {
    return null;
  }

  @Override
  public int getSmallIcon() {
    return R.drawable.status_icon_;
  }
}
