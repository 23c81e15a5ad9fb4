/*
 * Contract for sinks that play AudioBuffers, set marks tied to playback time and are shut down
 * once.
 */
package audio;

import android.media.AudioTrack;

/**
 * Plays AudioBuffers in the order written; writes block while the output is full.
 */
public interface AudioOutput {
    /**
     * Reports metadata to the TickListener when the frames written next start to play.
     */
    void mark(Object metadata);

    void write(AudioBuffer buffer);

    /**
     * Plays only frames fromFrame up to fromFrame + frames - 1, so a buffer can be sent in parts.
     */
    void write(AudioBuffer buffer, int fromFrame, int frames);

    int getSampleRate();

    AudioTrack getTrack();

    /**
     * With drain, what was written plays out first; otherwise it is dropped. The output cannot be
     * used again.
     */
    void shutdown(boolean drain);
}
