/*
 * Plays a C major scale through a Robolectric audio track, records every PCM byte written and
 * checks lengths, loudness per beat, beat callbacks and the dominant pitch. A real SoundFont asset
 * is loaded before each test, and the static reference frequency is reset afterwards. Other cases
 * cover count-in, transposition, tuning, stopping, preset choice and loader rejection.
 */
package app.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import app.scales.AudioEngineFactory;

import audio.AudioOutput;

import com.melvario.scales.ScaleSettings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.Click;
import music.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import synth.AudioTracker;
import synth.ClickSource;
import synth.SoundFont;
import synth.SoundFontLoader;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {
    private static final int RATE = 44100;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Every write to any shadowed AudioTrack is appended here, so samples() sees the whole
     * performance.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, data, format) -> pcm.write(data, 0, data.length);
    private final List<Object> ticks = new ArrayList<>();
    private final Metronome metronome = new Metronome();
    private SoundFont soundFont;
    private AudioOutput output;
    private Scale cMajor;

    @Before
    public void setUp() throws Exception {
        SoundFontLoader loader = new SoundFontLoader();
        loader.read(RuntimeEnvironment.getApplication().getAssets().open("Instruments.SF2"));
        soundFont = loader.getSoundFont();
        // The callback receives each beat's value, and ticks records them in order.
        output = AudioEngineFactory.getInstance().createEngine(RATE, (time, beat) -> ticks.add(beat));
        ShadowAudioTrack.addAudioDataListener(recorder);
        cMajor = new ScaleSettings("Major", "C", 4, 1).getScale();
        metronome.setBpm(120);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(recorder);
        Click.setReferenceFrequency(440);
    }

    private boolean play() {
        // Mono output makes the recorded sample count equal the number of frames.
        return metronome.start(output, new ClickSource(new AudioTracker(output.getTrack(), false), soundFont), cMajor, 0);
    }

    private float[] samples() {
        byte[] bytes = pcm.toByteArray();
        float[] result = new float[bytes.length / 2];
        for (int i = 0; i < result.length; i++) {
            // Two bytes make one little-endian signed 16-bit sample scaled to -1 to 1.
            result[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8)) / 32768f;
        }
        return result;
    }

    private static double rms(float[] samples, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += samples[i] * samples[i];
        }
        return Math.sqrt(sum / (to - from));
    }

    /**
     * The frequency between low and high (0.25 Hz steps) with the most energy in the window.
     */
    private static double dominant(float[] samples, int from, int to, double low, double high) {
        double best = low;
        double bestPower = -1;
        for (double f = low; f <= high; f += 0.25) {
            double re = 0;
            double im = 0;
            for (int i = from; i < to; i++) {
                // A Hann window tapers the edges of the range so energy from the window cut does
                // not mask the peak.
                double w = samples[i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * (i - from) / (to - from)));
                // Correlating with a sine and cosine at f gives that frequency's power, and the
                // step of 0.25 Hz sets the precision of the result.
                re += w * Math.cos(2 * Math.PI * f * i / RATE);
                im += w * Math.sin(2 * Math.PI * f * i / RATE);
            }
            if (re * re + im * im > bestPower) {
                bestPower = re * re + im * im;
                best = f;
            }
        }
        return best;
    }

    @Test
    public void playsEveryNoteOnItsBeatAndHoldsTheLast() {
        assertTrue(play());
        float[] samples = samples();
        // At 120 bpm a beat lasts RATE / 2 frames: 14 beats plus a last note held for a full
        // second make 15 notes.
        assertEquals(14 * RATE / 2 + RATE, samples.length);
        for (int beat = 0; beat < 15; beat++) {
            // Each beat's first 0.2 s must exceed an RMS of 0.01, so no note may be silent.
            assertTrue("beat " + beat, rms(samples, beat * RATE / 2, beat * RATE / 2 + RATE / 5) > 0.01);
        }
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), ticks);
        // The first note, C4, must sound near 261.6 Hz within 1.5 Hz.
        assertEquals(261.6, dominant(samples, 0, RATE / 2, 220, 275), 1.5);
        assertTrue(metronome.isStopped());
    }

    @Test
    public void countInComesFirst() {
        metronome.setCountIn(true);
        play();
        // Four count-in beats add 4 half-second beats to the 14 beats and the held last note.
        assertEquals(19 * RATE / 2 - RATE / 2 + RATE, samples().length);
        // Count-in beats report -1 before the scale's beats start at 0.
        assertEquals(Arrays.asList(-1, -1, -1, -1, 0, 1, 2), ticks.subList(0, 7));
    }

    @Test
    public void transpositionShiftsWhatSounds() {
        metronome.applySettings(Config.parse("Bb3"));
        assertTrue(metronome.accepts(cMajor));
        play();
        // With the Bb3 setting, C4 sounds near 233.1 Hz, a whole tone lower.
        assertEquals(233.1, dominant(samples(), 0, RATE / 2, 220, 275), 1.5);
    }

    @Test
    public void tuningPitchShiftsWhatSounds() {
        ClickSource source = new ClickSource(new AudioTracker(output.getTrack(), false), soundFont);
        Click.setReferenceFrequency(442);
        output.write(source.render(Config.parse("A4").getPitch(), 100, 2000));
        // The window from 0.25 s to 1.75 s skips the onset and the final fade, and the peak must
        // follow the 442 Hz reference within 0.5 Hz.
        assertEquals(442, dominant(samples(), RATE / 4, 7 * RATE / 4, 432, 452), 0.5);
    }

    @Test
    public void stopEndsAtTheNextBeat() {
        output = AudioEngineFactory.getInstance().createEngine(RATE, (time, beat) -> {
            ticks.add(beat);
            if (beat.equals(2)) {
                // Stopping inside beat 2's callback lets that beat finish, so three half-second
                // beats are written and start returns false.
                metronome.stop();
            }
        });
        assertFalse(play());
        assertEquals(Arrays.asList(0, 1, 2), ticks);
        assertEquals(3 * RATE / 2, samples().length);
    }

    @Test
    public void instrumentChoosesTheSample() {
        ClickSource source = new ClickSource(new AudioTracker(output.getTrack(), false), soundFont);
        float[] piano = source.render(Config.parse("C4").getPitch(), 100, 300).getData();
        // Program 40 is found in bank 0 in the loaded font, so its output must differ from program
        // 0 and still be audible.
        source.setSound(40);
        float[] violin = source.render(Config.parse("C4").getPitch(), 100, 300).getData();
        assertEquals(piano.length, violin.length);
        assertFalse(Arrays.equals(piano, violin));
        assertTrue(rms(violin, 0, violin.length) > 0.01);
    }

    @Test(expected = java.io.IOException.class)
    public void loaderRejectsWhatIsNoSoundFont() throws Exception {
        // The 12 bytes pass the length and RIFF checks, but the form type is not sfbk.
        new SoundFontLoader().read(new java.io.ByteArrayInputStream("RIFF\0\0\0\0WAVE".getBytes()));
    }
}
