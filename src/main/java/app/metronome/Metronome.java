/*
 * Plays a scale's click pattern through an audio output, one rendered click per beat padded out to
 * the full beat length. start gets the click positions from ScaleRanges using the transposition,
 * then playPattern plays an optional four-beat count-in with the count-in sound, then the pattern
 * with the accent sound, once or repeating while loop is set. The stopped flag is shared: start
 * clears it, stop sets it, and playback checks it before each beat, so a stop takes effect only
 * between beats.
 */
package app.metronome;

import java.util.List;

import audio.AudioBuffer;
import audio.AudioOutput;
import music.Click;
import music.Config;
import synth.ClickSource;

public class Metronome {
    /**
     * Semitone offset set by applySettings; ScaleRanges uses it both for the range check in
     * accepts and for the positions start plays.
     */
    private int transposition;
    private boolean countIn = false;
    private boolean loop = false;
    private boolean stopped = true;
    private int accentSound = -1;
    private int countInSound = -1;
    private int bpm = 60;
    private int notesPerBeat = 1;
    private AudioBuffer buffer;

    /**
     * Milliseconds per click are 60000 divided by bpm times notesPerBeat. For example, 120 bpm
     * with 2 notes per beat gives 250 ms. The cast truncates any fraction, and both values are
     * read again for every beat.
     */
    private long beatDurationMs() {
        return (long) (60000.0 / (bpm * notesPerBeat));
    }

    /**
     * Repeats the first chord four times, marking each beat -1 so it is not taken for a pattern
     * index.
     */
    private void playCountIn(AudioOutput audioOutput, ClickSource clickSource, Click firstChord, long durationMs) {
        for (int i = 0; i < 4; i++) {
            if (stopped) {
                return;
            }
            writeBeat(audioOutput, clickSource, firstChord, durationMs, -1);
        }
    }

    /**
     * Writes one click, then pads up to the full beat length. Frames are the sample rate times the
     * duration, e.g. 44100 and 500 ms give 22050 frames.
     */
    private void writeBeat(AudioOutput audioOutput, ClickSource clickSource, Click click, long durationMs, int beatIndex) {
        AudioBuffer data = clickSource.render(click, 100, durationMs);
        audioOutput.mark(beatIndex);
        audioOutput.write(data);
        int durationFrames = (int) (audioOutput.getSampleRate() * durationMs / 1000.0);
        // Pad the rest of the beat with the reusable buffer
        if (data.getFrames() < durationFrames) {
            int delta = durationFrames - data.getFrames();
            // Grows only when too small, to twice the needed padding, so later beats of similar
            // length reuse it.
            if (buffer == null || buffer.getFrames() < delta) {
                buffer = AudioBuffer.allocate(delta * 2, data.getChannels());
            }
            audioOutput.write(buffer, 0, delta);
        }
    }

    /**
     * Returns true only when a non-looping pass reaches its end, and false when a stop is seen.
     * The clicks list must not be empty, since get(0) or get(lastIndex) would throw.
     */
    private boolean playPattern(AudioOutput audioOutput, ClickSource clickSource, List<Click> clicks, int startIndex) {
        if (countIn) {
            clickSource.setSound(countInSound);
            playCountIn(audioOutput, clickSource, clicks.get(0), beatDurationMs());
            if (stopped) {
                return false;
            }
        }

        clickSource.setSound(accentSound);
        int beatIndex = startIndex;
        int lastIndex = clicks.size() - 1;
        while (true) {
            // startIndex applies only to the first pass. Each pass writes every beat before the
            // last one.
            for (; beatIndex < lastIndex; beatIndex++) {
                if (stopped) {
                    return false;
                }
                writeBeat(audioOutput, clickSource, clicks.get(beatIndex), beatDurationMs(), beatIndex);
            }

            if (!loop) {
                if (stopped) {
                    return false;
                }
                // The final beat gets twice the beat duration. Setting stopped afterwards lets
                // isStopped report that playback ended.
                writeBeat(audioOutput, clickSource, clicks.get(lastIndex), 2 * beatDurationMs(), lastIndex);
                stopped = true;
                return true;
            }

            // Looping: start over from the first beat
            beatIndex = 0;
        }
    }

    public boolean accepts(Scale scale) {
        return ScaleRanges.isInRange(scale, transposition);
    }

    public int getBpm() {
        return bpm;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Returns true without playing when clickSource or scale is null. Otherwise it runs playback
     * on the calling thread until the pattern ends or a stop is seen.
     */
    public boolean start(AudioOutput audioOutput, ClickSource clickSource, Scale scale, int startIndex) {
        if (clickSource == null || scale == null) {
            return true;
        }

        stopped = false;
        return playPattern(audioOutput, clickSource, ScaleRanges.positionsOf(scale, transposition), startIndex);
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setNotesPerBeat(int notesPerBeat) {
        this.notesPerBeat = notesPerBeat;
    }

    public void setCountIn(boolean countIn) {
        this.countIn = countIn;
    }

    public void setCountInSound(int countInSound) {
        this.countInSound = countInSound;
    }

    /**
     * Only the pitch is read: the transposition is its distance in semitones from concert pitch.
     */
    public void applySettings(Config config) {
        this.transposition = config.getPitch().semitonesFrom(Config.CONCERT_PITCH.getPitch());
    }

    public void setAccentSound(int accentSound) {
        this.accentSound = accentSound;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void stop() {
        stopped = true;
    }
}
