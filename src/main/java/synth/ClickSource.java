/*
 * Renders one note into a buffer sized from the output's rate and the duration. It picks the
 * preset zone for the clamped key and velocity, then steps through the shared sample array at a
 * rate that maps the zone's root pitch onto the note's frequency. Samples are read with linear
 * interpolation, scaled by velocity and attenuation, and faded over the last 20 ms. setSound only
 * swaps the preset used by later render calls.
 */
package synth;

import audio.AudioBuffer;
import music.Click;

/**
 * Renders single notes from a SoundFont preset: the zone for the key, resampled from the sample's
 * root key to the note's frequency (which follows the A4 reference), looped or left to end, and
 * faded out at the end of the note.
 */
public class ClickSource {
    private static final double FADE_SECONDS = 0.02;

    private final AudioTracker output;
    private final SoundFont soundFont;
    private SoundFont.Preset preset;

    public ClickSource(AudioTracker output, SoundFont soundFont) {
        this.output = output;
        this.soundFont = soundFont;
        this.preset = soundFont.findPreset(0);
    }

    /**
     * Chooses the instrument by General MIDI program number; a negative one means the first (0).
     */
    public void setSound(int program) {
        preset = soundFont.findPreset(Math.max(0, program));
    }

    /**
     * velocity is 0 to 127; the buffer lasts durationMs and is silent where the zone has no sample.
     */
    public AudioBuffer render(Click click, int velocity, long durationMs) {
        int rate = output.getSampleRate();
        int channels = output.getChannels();
        // rate * durationMs is a long product, so long notes do not overflow; 44100 Hz for 300 ms
        // gives 13230 frames.
        int frames = (int) (rate * durationMs / 1000);
        AudioBuffer buffer = AudioBuffer.allocate(frames, channels);
        // Keys outside 0 to 127 are clamped to the ends so they still find a zone.
        int key = Math.max(0, Math.min(127, click.getMidiNumber()));
        SoundFont.Zone zone = preset.findZone(key, velocity);
        if (zone == null) {
            return buffer;
        }
        // Root key 69 with 0 cents gives 440 Hz and root key 60 gives about 261.63 Hz; positive
        // tuning lowers this assumed frequency, which raises the step and so the pitch heard.
        double rootFrequency = 440 * Math.pow(2, (zone.rootKey - 69) / 12.0 - zone.tuneCents / 1200.0);
        // A 261.63 Hz note from a zone rooted at 261.63 Hz and recorded at 22050 Hz, played at
        // 44100 Hz, gives a step of 0.5 source samples per output frame.
        double step = click.getFrequency() / rootFrequency * zone.sampleRate / rate;
        // Velocity 127 with 0 attenuation gives gain 1; velocity 64 gives about 0.25, and 60
        // centibels multiplies that by about 0.5.
        double gain = Math.pow(velocity / 127.0, 2) * Math.pow(10, -zone.attenuation / 200.0);
        // At 44100 Hz the fade is 882 frames, and a note shorter than that fades over its whole
        // length.
        int fade = Math.min(frames, (int) (FADE_SECONDS * rate));
        short[] samples = soundFont.samples;
        float[] data = buffer.getData();
        double position = zone.start;
        for (int frame = 0; frame < frames; frame++) {
            // A looping zone jumps back by one loop length and so plays until the buffer is full.
            if (zone.looping && position >= zone.loopEnd) {
                position -= zone.loopEnd - zone.loopStart;
            } else if (position >= zone.end - 1) {
                break;
            }
            int index = (int) position;
            double fraction = position - index;
            double sample = (samples[index] * (1 - fraction) + samples[index + 1] * fraction) / 32768.0;
            // The envelope stays at 1 until the last fade frames, then falls linearly to 1/fade on
            // the last frame.
            double envelope = Math.min(1.0, (frames - frame) / (double) fade);
            float value = (float) (sample * gain * envelope);
            for (int c = 0; c < channels; c++) {
                data[frame * channels + c] = value;
            }
            position += step;
        }
        return buffer;
    }
}
