/*
 * Holds a fixed-size float array of interleaved frames together with its channel count; getData
 * returns the array itself, so writers fill it in place.
 */
package audio;

/**
 * Frames of interleaved float samples (-1 to 1), one per channel in each frame. A new buffer is
 * silent.
 */
public final class AudioBuffer {
    private final float[] data;
    private final int channels;

    private AudioBuffer(int frames, int channels) {
        // Two stereo frames take four floats, in the order L0 R0 L1 R1.
        this.data = new float[frames * channels];
        this.channels = channels;
    }

    public static AudioBuffer allocate(int frames, int channels) {
        return new AudioBuffer(frames, channels);
    }

    public int getFrames() {
        return data.length / channels;
    }

    public int getChannels() {
        return channels;
    }

    public float[] getData() {
        return data;
    }
}
