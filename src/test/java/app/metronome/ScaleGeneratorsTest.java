/*
 * Checks scale generation through ScaleSettings: note lists, key signatures, the bundle round
 * trip, registry use for extended scales and range checks. The registry is static, so the @After
 * method resets it after every test.
 */
package app.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.melvario.scales.ScaleSettings;
import com.melvario.scales.ScaleTable;

import music.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleGeneratorsTest {
    @After
    public void resetRegistry() {
        // Without this reset, the extended registry set in one test would let Chromatic pass in
        // another.
        ScaleRegistry.setInstance(null);
    }

    @Test
    public void majorScaleInDMajorHasItsKey() throws Exception {
        ScaleSettings settings = new ScaleSettings("Major", "D", 4, 1);
        // One octave of D major goes up and back down, 15 notes sharing the top note.
        assertEquals("[D4, E4, F#4, G4, A4, B4, C#5, D5, C#5, B4, A4, G4, F#4, E4, D4]",
                settings.getScale().getNotes().toString());
        assertSame(KeySignature.KEY_D, settings.getScale().getKeySignature());
        // Two octaves give 2 * 14 + 1 = 29 notes.
        assertEquals(29, new ScaleSettings("Major", "C", 4, 2).getScale().getNotes().size());
        assertNull(KeySignature.KEY_C.keyBetween(Config.parse("C4"), Config.parse("D#4")));
    }

    @Test
    public void settingsRoundTripAndRejectUnknownTypes() throws Exception {
        ScaleSettings settings = new ScaleSettings("Harmonic Minor", "Bb", 3, 2);
        assertEquals(settings, ScaleSettings.fromBundle(settings.toBundle()));
        // The label uses the flat sign instead of the letter b.
        assertEquals("B\u266d", settings.getStartNoteLabel());
        try {
            // The default registry has no Chromatic type, so the constructor must throw
            // InvalidScaleException.
            new ScaleSettings("Chromatic", "C", 4, 1);
            fail("extended scales are not registered by default");
        } catch (ScaleSettings.InvalidScaleException expected) {
        }
    }

    @Test
    public void chromaticScaleStepsBySemitonesAndReportsRange() throws Exception {
        ScaleRegistry.setInstance(new ScaleRegistry(new ScaleTable(new ExtendedScales())));
        // Twelve semitones up and twelve down share the top note, 25 in all.
        assertEquals(25, new ScaleSettings("Chromatic", "C", 4, 1).getScale().getNotes().size());
        try {
            // Starting at octave 9 puts notes out of range, and the error kind says so.
            new ScaleSettings("Chromatic", "C", 9, 1);
            fail();
        } catch (Config.NoteException e) {
            assertEquals(Config.NoteException.ErrorKind.NOTE_OUT_OF_RANGE, e.getKind());
        }
    }

    @Test
    public void rangeChecksFollowTheTransposition() throws Exception {
        Scale scale = new ScaleSettings("Major", "C", 6, 1).getScale();
        // The same C6 scale is in range with 0 and out of range with 12.
        assertEquals(true, ScaleRanges.isInRange(scale, 0));
        assertEquals(false, ScaleRanges.isInRange(scale, 12));
    }
}
