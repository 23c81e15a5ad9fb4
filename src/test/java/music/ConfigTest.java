/*
 * Unit tests of Config notes, covering parsing, spelling, MIDI pitch and transposition. They also
 * check the error kinds of NoteException and a frequency that follows the reference set on Click.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConfigTest {
    @Test
    public void parsesNamesAndPitches() {
        // Worked example: F is letter index 3 when C is 0, and its accidental is +1. Its MIDI
        // number, 66, is C4's 60 plus 5 semitones for F plus 1 for the sharp. The label uses the
        // sharp sign, while the name keeps '#'.
        Config fSharp = Config.parse("F#4");
        assertEquals("F#", fSharp.getName());
        assertEquals("F\u266f", fSharp.getLabel());
        assertEquals(3, fSharp.getLetter().getIndex());
        assertEquals(1, fSharp.getAccidental());
        assertEquals(66, fSharp.getPitch().getMidiNumber());
        assertEquals(60, Config.CONCERT_PITCH.getPitch().getMidiNumber());
        assertEquals(-2, Config.parse("Bbb4").getAccidental());
        // toString gives back the exact spelling parsed, double flats and double sharps included.
        for (String note : new String[] {"Bb3", "Bbb4", "C#5", "F##2"}) {
            assertEquals(note, Config.parse(note).toString());
        }
        assertEquals(Config.parse("Bb3"), Config.parse("Bb3"));
        assertEquals("C#4", Config.fromMidiNumber(61).toString());
        // Bb3 is MIDI 58, two semitones below concert pitch at 60, so the result is -2.
        assertEquals(-2, Config.parse("Bb3").getPitch().semitonesFrom(Config.CONCERT_PITCH.getPitch()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsTextThatIsNoNote() {
        Config.parse("H4");
    }

    @Test
    public void transposeKeepsLetterSteps() throws Config.NoteException {
        List<String> moved = new ArrayList<>();
        for (String note : "C4 D4 Eb4 F4 G4 A4 B4".split(" ")) {
            moved.add(Config.parse(note).transpose(Config.parse("C4"), Config.parse("D4"), 0).toString());
        }
        assertEquals("[D4, E4, F4, G4, A4, B4, C#5]", moved.toString());
        // Concert C4 to Bb3 lowers by two semitones, and the result, Bb5, is that note raised two
        // octaves.
        assertEquals("Bb5", Config.parse("C4").transpose(Config.CONCERT_PITCH, Config.parse("Bb3"), 2).toString());
    }

    @Test
    public void transposeReportsRangeAndSpellingErrors() {
        try {
            // C9 is MIDI 120, and an octave up would be 132, which Config reports as
            // NOTE_OUT_OF_RANGE.
            Config.parse("C9").transpose(Config.parse("C4"), Config.parse("C5"), 0);
            fail();
        } catch (Config.NoteException e) {
            assertEquals(Config.NoteException.ErrorKind.NOTE_OUT_OF_RANGE, e.getKind());
        }
        try {
            // B##4 is MIDI 73, and a whole tone up is 75. Its letter moves to C, and C5 is 72, so
            // the note would need three sharps; Config rejects it as NO_SPELLING.
            Config.parse("B##4").transpose(Config.parse("C4"), Config.parse("D4"), 0);
            fail();
        } catch (Config.NoteException e) {
            assertEquals(Config.NoteException.ErrorKind.NO_SPELLING, e.getKind());
        }
    }

    @Test
    public void frequencyFollowsTheReferencePitch() {
        // The reference frequency is static state on Click. The finally block restores 440 so
        // later tests are not affected. A4 equals the reference, and 12 semitones up doubles it.
        try {
            Click.setReferenceFrequency(442);
            assertEquals(442.0, Config.parse("A4").getPitch().getFrequency(), 1e-9);
            assertEquals(884.0, Config.parse("A4").getPitch().transpose(12).getFrequency(), 1e-9);
        } finally {
            Click.setReferenceFrequency(440);
        }
    }
}
