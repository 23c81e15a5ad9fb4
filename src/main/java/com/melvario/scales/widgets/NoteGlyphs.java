/*
 * Builds the note, accidental and clef glyphs a staff needs. All of them share one anti-aliased
 * paint whose typeface is loaded from the app's assets.
 */
package com.melvario.scales.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

class NoteGlyphs  {

    final public MusicGlyph trebleClef;
    final public MusicGlyph bassClef;
    final public MusicGlyph noteHead;
    final public MusicGlyph sharp;
    final public MusicGlyph doubleSharp;
    final public MusicGlyph flat;
    final public MusicGlyph doubleFlat;
    final public MusicGlyph natural;

    NoteGlyphs(Context context, DisplayMetrics metrics) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Text size scales with screen density, so the glyphs, and the staff spacing StaffRenderer
        // derives from the note head, keep the same size in density-independent units.
        paint.setTextSize(42.0f * metrics.density);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/gonville-26.otf");
        paint.setTypeface(typeface);

        // The second argument is the fraction of each glyph's height that sits above the y it is
        // drawn at. It sets where each symbol rests relative to a staff line.
        trebleClef = new MusicGlyph("\uE118", 0.63f, paint);
        bassClef = new MusicGlyph("\uE117", 0.305f, paint);
        noteHead = new MusicGlyph("\uE13e", 0.5f, paint);
        sharp = new MusicGlyph("\uE16f", 0.5f, paint);
        doubleSharp = new MusicGlyph("\uE177", 0.5f, paint);
        flat = new MusicGlyph("\uE12d", 0.75f, paint);
        doubleFlat = new MusicGlyph("\uE136", 0.75f, paint);
        natural = new MusicGlyph("\uE14e", 0.5f, paint);
    }
}
