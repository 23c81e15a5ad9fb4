/*
 * Declares what a bound service hands out to play through and to release when the service is
 * destroyed.
 */
package playback;

/**
 * What a PlaybackService plays through; it is handed to the activity bound to the service.
 */
public interface Player {
    void play();

    /**
     * Releases what the player holds; called when its service is destroyed.
     */
    void destroy();
}
