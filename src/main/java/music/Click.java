/*
 * Wraps a fixed MIDI number and turns it into a frequency using one shared reference that can be
 * changed.
 */
package music;

/**
 * A sounding pitch as a MIDI note number (C4 = 60, A4 = 69). Its frequency follows the A4
 * reference frequency set for the whole app (the tuning pitch preference).
 */
public final class Click {
    static final int MAX_MIDI_NUMBER = 127;

    /**
     * volatile, so a change made on one thread is seen by getFrequency on any other.
     */
    private static volatile int referenceFrequency = 440;

    private final int midiNumber;

    public Click(int midiNumber) {
        this.midiNumber = midiNumber;
    }

    /**
     * Sets the frequency of A4 in Hz.
     */
    public static void setReferenceFrequency(int hz) {
        referenceFrequency = hz;
    }

    public int getMidiNumber() {
        return midiNumber;
    }

    public Click transpose(int semitones) {
        // There is no range check, so the result can fall outside 0 to 127.
        return new Click(midiNumber + semitones);
    }

    /**
     * Semitones from other up to this pitch (negative when this is lower).
     */
    public int semitonesFrom(Click other) {
        return midiNumber - other.midiNumber;
    }

    /**
     * In Hz, equal temperament from the A4 reference.
     */
    public double getFrequency() {
        // MIDI 81 at the 440 Hz reference gives 880 Hz; at a 442 Hz reference, A4 itself gives 442
        // Hz.
        return referenceFrequency * Math.pow(2, (midiNumber - 69) / 12.0);
    }
}
