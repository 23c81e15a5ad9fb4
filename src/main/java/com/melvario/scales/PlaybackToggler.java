/*
 * Keeps one static boolean recording whether playback is on; only setPlaying writes it.
 */
package com.melvario.scales;

import android.content.Context;

/**
 * The app-wide flag of whether a scale is sounding, set by the main screen as its play button
 * changes.
 */
final class PlaybackToggler {
    private static boolean playing;

    private PlaybackToggler() {
    }

    static void setPlaying(Context context, boolean playing) {
        PlaybackToggler.playing = playing;
    }
}
