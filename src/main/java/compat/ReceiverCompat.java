/*
 * Registers a broadcast receiver through the Context overload that fits the running API level.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers receivers with the export flags (Context.RECEIVER_EXPORTED = 2,
 * RECEIVER_NOT_EXPORTED = 4) that Android 13 and up asks for; older versions take none.
 */
public final class ReceiverCompat {
    private ReceiverCompat() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // API 33 is Android 13; below it the flags are ignored and the receiver is registered
        // without them.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
