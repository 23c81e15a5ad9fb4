/*
 * Holds the sample rate and channel count, fixed at construction, that ClickSource renders into.
 */
package synth;

import android.media.AudioTrack;

/**
 * The output format that notes are rendered for: the track's sample rate, in mono or stereo.
 */
public class AudioTracker {
    private final int sampleRate;
    private final int channels;

    public AudioTracker(AudioTrack track, boolean stereo) {
        this.sampleRate = track.getSampleRate();
        // Stereo is two interleaved channels and mono is one; ClickSource writes the same value
        // into every channel.
        this.channels = stereo ? 2 : 1;
    }

    int getSampleRate() {
        return sampleRate;
    }

    int getChannels() {
        return channels;
    }
}
