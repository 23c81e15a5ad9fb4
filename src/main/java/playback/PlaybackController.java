/*
 * Adds toggle and end-playback handling, built on the subclass's isPlaying and pause and on the
 * Player's play.
 */
package playback;

/**
 * A player that reports to its host and answers the notification's play/stop and end actions.
 */
public abstract class PlaybackController implements Player {
    protected final PlaybackHost host;

    protected PlaybackController(PlaybackHost host) {
        this.host = host;
    }

    public abstract void setEnabled(boolean enable);

    protected abstract boolean isPlaying();

    protected abstract void pause();

    public void togglePlayStop() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Stops playing and tells the host that playback is over.
     */
    public void endPlayback() {
        // pause runs first, so the host hears onStopped only after the player has paused.
        pause();
        host.onStopped();
    }
}
