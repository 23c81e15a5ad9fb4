/*
 * Plays float AudioBuffers through one streaming AudioTrack and reports each mark once the track
 * has played up to it. write mixes every frame down to one 16-bit sample and sends chunks of up to
 * 1024 frames. After each chunk it counts the frames sent and checks the mark queue. mark may run
 * on a different thread from write, so framesWritten and the two mark queues are guarded by the
 * object's lock.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.ArrayDeque;

import audio.AudioBuffer;
import audio.AudioOutput;
import audio.TickListener;

/**
 * A streaming 16-bit mono AudioTrack. Marks are reported from the writing thread, checked after
 * every chunk against the track's playback position.
 */
public class DefaultAudioOutput implements AudioOutput {
    private static final int CHUNK_FRAMES = 1024;

    private final AudioTrack track;
    private final TickListener listener;
    private final int sampleRate;
    private final ArrayDeque<Long> markFrames = new ArrayDeque<>();
    private final ArrayDeque<Object> marks = new ArrayDeque<>();
    /**
     * Holds one chunk of little-endian 16-bit samples, two bytes per frame, and is reused by every
     * write.
     */
    private final byte[] bytes = new byte[CHUNK_FRAMES * 2];
    /**
     * Counts the frames handed to the track so far; mark stores this count as a mark's position.
     */
    private long framesWritten;

    private DefaultAudioOutput(int sampleRate, TickListener listener) {
        this.sampleRate = sampleRate;
        this.listener = listener;
        // The size is in bytes and is at least 4096, which is two full 2048-byte chunks, even when
        // the platform minimum is smaller.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4 * CHUNK_FRAMES);
        track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build())
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        // Playback starts here, so frames sound as soon as write queues them.
        track.play();
    }

    public static DefaultAudioOutput create(int sampleRate, TickListener listener) {
        return new DefaultAudioOutput(sampleRate, listener);
    }

    @Override
    public synchronized void mark(Object metadata) {
        // markFrames and marks are always added and polled together, so their heads stay paired.
        markFrames.add(framesWritten);
        marks.add(metadata);
    }

    @Override
    public void write(AudioBuffer buffer) {
        write(buffer, 0, buffer.getFrames());
    }

    /**
     * Multi-channel buffers are mixed down to the track's one channel.
     */
    @Override
    public void write(AudioBuffer buffer, int fromFrame, int frames) {
        float[] data = buffer.getData();
        int channels = buffer.getChannels();
        for (int done = 0; done < frames; ) {
            int n = Math.min(CHUNK_FRAMES, frames - done);
            for (int i = 0; i < n; i++) {
                float sum = 0;
                for (int c = 0; c < channels; c++) {
                    sum += data[(fromFrame + done + i) * channels + c];
                }
                // Each frame is averaged over the channels, clamped to ±1 and scaled: stereo 0.8
                // and 0.6 give 0.7, which becomes 22937.
                int sample = Math.round(Math.max(-1f, Math.min(1f, sum / channels)) * 32767);
                bytes[2 * i] = (byte) sample;
                bytes[2 * i + 1] = (byte) (sample >> 8);
            }
            // A negative result is an error code; the call then returns and the rest of its frames
            // are neither written nor counted.
            if (track.write(bytes, 0, 2 * n) < 0) {
                return;
            }
            done += n;
            synchronized (this) {
                framesWritten += n;
            }
            reportPlayedMarks();
        }
    }

    private void reportPlayedMarks() {
        // The head position is a 32-bit count; masking reads it as unsigned, so it never turns
        // negative.
        long played = track.getPlaybackHeadPosition() & 0xffffffffL;
        while (true) {
            long frame;
            Object metadata;
            synchronized (this) {
                if (markFrames.isEmpty() || markFrames.peek() > played) {
                    return;
                }
                frame = markFrames.poll();
                metadata = marks.poll();
            }
            // The listener is called outside the lock; frame 22050 at 22050 Hz gives 1000 ms.
            listener.onTick(frame * 1000 / sampleRate, metadata);
        }
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public AudioTrack getTrack() {
        return track;
    }

    @Override
    public void shutdown(boolean drain) {
        // Pause and flush drop the queued audio before stop; with drain, the queued data is left
        // in place for stop.
        if (!drain) {
            track.pause();
            track.flush();
        }
        track.stop();
        track.release();
    }
}
