/*
 * Models a spelt note and converts between text, MIDI number and a transposed spelling. parse is
 * the one route in from text, and fromMidiNumber builds a sharp name and reuses parse. transpose
 * moves by letter steps and by semitones separately, then picks the accidental that reconciles the
 * two. Two notes are equal only when letter, accidental and octave all match, so C#4 and Db4
 * differ although they sound the same.
 */
package music;

/**
 * A written note: letter, accidental (-2 double flat to 2 double sharp) and octave, in scientific
 * pitch notation (C4 is middle C). parse and toString use the ASCII form, e.g. "F#4", "Bb3",
 * "Bbb4".
 */
public final class Config {
    /**
     * The note that sounds as written, C4; an instrument tuned to it is in concert pitch.
     */
    public static final Config CONCERT_PITCH = parse("C4");

    public enum Letter {
        C(0), D(2), E(4), F(5), G(7), A(9), B(11);

        /**
         * The natural letter's distance in semitones above C, used by getPitch.
         */
        private final int semitone;

        Letter(int semitone) {
            this.semitone = semitone;
        }

        /**
         * C = 0 … B = 6.
         */
        public int getIndex() {
            return ordinal();
        }
    }

    public static class NoteException extends Exception {
        public enum ErrorKind {
            NOTE_OUT_OF_RANGE,
            NO_SPELLING
        }

        private final ErrorKind kind;

        public NoteException(String message, ErrorKind kind) {
            super(message);
            this.kind = kind;
        }

        public ErrorKind getKind() {
            return kind;
        }
    }

    /**
     * The sharp spelling of each pitch class, used by fromMidiNumber.
     */
    private static final String[] SHARP_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    private final Letter letter;
    private final int accidental;
    private final int octave;

    private Config(Letter letter, int accidental, int octave) {
        this.letter = letter;
        this.accidental = accidental;
        this.octave = octave;
    }

    /**
     * Throws IllegalArgumentException for text that is not a letter, up to two '#' or 'b', and an
     * octave number.
     */
    public static Config parse(String text) {
        // Sharps and flats cannot be mixed, and the optional minus sign allows octaves such as -1.
        if (text == null || !text.matches("[A-G](#{0,2}|b{0,2})-?\\d+")) {
            throw new IllegalArgumentException("Not a note: " + text);
        }
        int end = 1;
        while (end < text.length() && (text.charAt(end) == '#' || text.charAt(end) == 'b')) {
            end++;
        }
        // end stops just after the accidentals: "Bb3" gives end 2 and accidental -1, "F#4" gives
        // 1, and "C4" gives end 1 and 0.
        int accidental = text.charAt(1) == '#' ? end - 1 : 1 - end;
        return new Config(Letter.valueOf(text.substring(0, 1)), accidental, Integer.parseInt(text.substring(end)));
    }

    /**
     * Spelt with sharps; throws a RuntimeException "Note too high" above MIDI 127 and "Note too low"
     * below 0.
     */
    public static Config fromMidiNumber(int midiNumber) {
        if (midiNumber > Click.MAX_MIDI_NUMBER) {
            throw new IllegalArgumentException("Note too high: " + midiNumber);
        }
        if (midiNumber < 0) {
            throw new IllegalArgumentException("Note too low: " + midiNumber);
        }
        // MIDI 61 gives "C#" and octave 61 / 12 - 1 = 4, so C#4; MIDI 0 gives C-1.
        return parse(SHARP_NAMES[midiNumber % 12] + (midiNumber / 12 - 1));
    }

    /**
     * Moves this note by the interval from `from` to `to`, keeping letter steps, then by whole
     * octaves: C D Eb F G A B moved from C4 to D4 gives D E F G A B C#.
     */
    public Config transpose(Config from, Config to, int octaves) throws NoteException {
        // Letter steps and semitones are measured separately, so the letter follows the written
        // interval and not just the pitch.
        int steps = to.staffStep() - from.staffStep() + 7 * octaves;
        int midiNumber = getPitch().getMidiNumber()
                + to.getPitch().getMidiNumber() - from.getPitch().getMidiNumber() + 12 * octaves;
        if (midiNumber > Click.MAX_MIDI_NUMBER) {
            throw new NoteException("Note too high", NoteException.ErrorKind.NOTE_OUT_OF_RANGE);
        }
        if (midiNumber < 0) {
            throw new NoteException("Note too low", NoteException.ErrorKind.NOTE_OUT_OF_RANGE);
        }
        int step = staffStep() + steps;
        // floorMod and floorDiv keep negative steps on the right letter and octave.
        Config natural = new Config(Letter.values()[Math.floorMod(step, 7)], 0, Math.floorDiv(step, 7));
        // For Eb4 moved from C4 to D4, step 31 gives natural F4, and MIDI 63 + 2 = 65 equals F4,
        // so the accidental is 0. B4 gives natural C5, and 73 - 72 = 1, so the result is C#5.
        int accidental = midiNumber - natural.getPitch().getMidiNumber();
        // Anything beyond a double sharp or double flat cannot be written, so the move fails
        // instead.
        if (Math.abs(accidental) > 2) {
            throw new NoteException("No spelling for " + this + " moved", NoteException.ErrorKind.NO_SPELLING);
        }
        return new Config(natural.letter, accidental, natural.octave);
    }

    private int staffStep() {
        // Counts letters up from C0: E4 is 2 + 28 = 30.
        return letter.getIndex() + 7 * octave;
    }

    public Click getPitch() {
        // Octave -1 starts at MIDI 0, so Bb3 is 4 * 12 + 11 - 1 = 58.
        return new Click((octave + 1) * 12 + letter.semitone + accidental);
    }

    /**
     * The ASCII name without the octave, e.g. "F#" or "Bb".
     */
    public String getName() {
        return letter.name() + symbols("#", "b");
    }

    /**
     * The name with ♯ and ♭, e.g. "F♯".
     */
    public String getLabel() {
        return letter.name() + symbols("\u266f", "\u266d");
    }

    private String symbols(String sharp, String flat) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < Math.abs(accidental); i++) {
            result.append(accidental > 0 ? sharp : flat);
        }
        return result.toString();
    }

    public Letter getLetter() {
        return letter;
    }

    public int getAccidental() {
        return accidental;
    }

    public int getOctave() {
        return octave;
    }

    @Override
    public String toString() {
        return getName() + octave;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Config)) {
            return false;
        }
        Config other = (Config) obj;
        return letter == other.letter && accidental == other.accidental && octave == other.octave;
    }

    @Override
    public int hashCode() {
        // accidental + 2 maps -2 to 2 onto 0 to 4, so letter * 5 plus that value is distinct for
        // each letter and accidental pair.
        return (letter.ordinal() * 5 + accidental + 2) * 31 + octave;
    }
}
