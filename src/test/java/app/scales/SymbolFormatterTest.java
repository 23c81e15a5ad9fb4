/*
 * Checks SymbolFormatter against a Robolectric Application: plain text comes back as the same
 * object, sharp and flat signs get typeface spans, and octave markup turns into a smaller digit
 * after the note.
 */
package app.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;

import app.text.CustomTypefaceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SymbolFormatterTest {
    @Test
    public void spansSharpsFlatsAndOctaves() {
        String plain = "C major";
        // assertSame rather than assertEquals: with no sharp or flat, the input instance itself is
        // expected back, with no spans.
        assertSame(plain, SymbolFormatter.applySharpFlatSpans(RuntimeEnvironment.getApplication(), plain));

        Spanned spanned = (Spanned) SymbolFormatter.applySharpFlatSpans(RuntimeEnvironment.getApplication(), "F\u266f B\u266d");
        CustomTypefaceSpan[] symbols = spanned.getSpans(0, spanned.length(), CustomTypefaceSpan.class);
        assertEquals(2, symbols.length);
        // In "F♯ B♭" the sharp sits at index 1, so the first span must start on that sign.
        assertEquals(1, spanned.getSpanStart(symbols[0]));
        TextPaint paint = new TextPaint();
        paint.setTextSize(10);
        symbols[0].updateDrawState(paint);
        // The span is expected to scale the text size by 0.8, so 10 becomes 8, and to set
        // SymbolFormatter's typeface.
        assertEquals(8, paint.getTextSize(), 1e-4);
        assertSame(SymbolFormatter.getTypeface(), paint.getTypeface());

        assertEquals("F<sharpflat>\u266f</sharpflat><oct>4</oct>", SymbolFormatter.formatWithOctave("F\u266f", 4));
        Spanned html = (Spanned) SymbolFormatter.fromHtmlWithSymbols("A = " + SymbolFormatter.formatWithOctave("F\u266f", 4));
        assertEquals("A = F\u266f4", html.toString());
        RelativeSizeSpan[] octave = html.getSpans(0, html.length(), RelativeSizeSpan.class);
        assertEquals(1, octave.length);
        // "A = F♯4" puts the octave digit at index 6: A, space, =, space, F, sharp, then 4.
        assertEquals(6, html.getSpanStart(octave[0]));
        // Only the sharp inside the sharpflat tag gets a typeface span; the oct tag adds a
        // RelativeSizeSpan instead.
        assertEquals(1, html.getSpans(0, html.length(), CustomTypefaceSpan.class).length);
    }
}
