/*
 * Callbacks through which a player reports that it is playing, paused or stopped.
 */
package playback;

/**
 * Hears a player's state changes.
 */
public interface PlaybackHost {
    void onPlaying();

    void onPaused();

    void onStopped();
}
