/*
 * Formats note names so that sharp and flat signs draw in a bundled symbol font.
 * applySharpFlatSpans works on plain text, and its first call loads the font from assets and keeps
 * it for all later calls. The HTML path instead takes markup from formatWithOctave;
 * SymbolTagHandler turns its sharpflat and oct tags into font spans and smaller-size spans. The
 * tag handler reads the font through getTypeface, so it only has a font once applySharpFlatSpans
 * has run.
 */
package app.scales;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import app.text.CustomTypefaceSpan;

import java.util.Locale;

import org.xml.sax.XMLReader;

public abstract class SymbolFormatter {

    private static Typeface typeface;

    public static CharSequence applySharpFlatSpans(Context context, CharSequence input) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "SharpFlatSymbols.ttf");
        }

        // The copy is made only at the first symbol, so input without sharps or flats comes back
        // as the same object.
        Spannable text = null;
        for (int i = 0; i < input.length(); ++i) {
            String s = String.valueOf(input.charAt(i));
            if (s.equals("♯") || s.equals("♭")) {
                if (text == null) {
                    text = new SpannableString(input.toString());
                }
                boolean isSharp = s.equals("♯");
                // Sharps get 0.8 and flats 1.0, the same values the tag handler uses.
                float scaleY = isSharp ? 0.8f : 1.0f;
                text.setSpan(new CustomTypefaceSpan(typeface, scaleY), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (text != null) {
            return text;
        }
        return input;
    }

    /*
     * Parses HTML, drawing <sharpflat> text in the symbol font and <oct> text smaller.
     */
    public static CharSequence fromHtmlWithSymbols(String input) {
        return Html.fromHtml(input, null, new SymbolTagHandler());
    }

    /**
     * Example: "C♯" with 4 gives "C<sharpflat>♯</sharpflat><oct>4</oct>". Locale.US keeps the
     * octave digits ASCII whatever the device locale is.
     */
    public static String formatWithOctave(String note, int octave) {
        String fromNote = note.replace("♯", "<sharpflat>♯</sharpflat>");
        fromNote = fromNote.replace("♭", "<sharpflat>♭</sharpflat>");
        return String.format(Locale.US, "%s<oct>%d</oct>", fromNote, octave);
    }

    static Typeface getTypeface() {
        return typeface;
    }

    /**
     * Html.fromHtml calls handleTag for each tag it does not handle itself, once at the opening
     * tag and once at the closing tag.
     */
    static class SymbolTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("oct")) {
                handleOctaveTag(opening, output);
                return;
            }

            if (tag.equalsIgnoreCase("sharpflat")) {
                handleSharpFlatTag(opening, output);
            }
        }

        /**
         * A one-character buffer reused to read the first symbol inside a sharpflat tag.
         */
        private char[] charBuffer = new char[1];

        private void handleSharpFlatTag(boolean opening, Editable output) {
            int len = output.length();
            // At the opening tag, a zero-length SPAN_MARK_MARK span at the current end marks where
            // the tag's text starts.
            if (opening) {
                Object obj = new CustomTypefaceSpan(getTypeface(), 1.0f);
                output.setSpan(obj, len, len, Spannable.SPAN_MARK_MARK);
            } else {
                // At the closing tag, the latest mark is replaced by a real span from the mark to
                // the end. An empty tag, where the mark equals len, leaves no span. The first
                // character inside chooses the scale, 0.8 for a sharp.
                Object obj = findLastSpan(output, CustomTypefaceSpan.class);
                int where = output.getSpanStart(obj);
                output.removeSpan(obj);
                if (where != len) {
                    output.getChars(where, where + 1, charBuffer, 0);
                    char c = charBuffer[0];
                    boolean isSharp = (c == '♯');
                    float scale = isSharp ? 0.8f : 1.0f;
                    output.setSpan(
                            new CustomTypefaceSpan(getTypeface(), scale), where,
                            len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        private void handleOctaveTag(boolean opening, Editable output) {
            int len = output.length();
            if (opening) {
                // Octave digits are drawn at 0.75 of the surrounding size.
                output.setSpan(new RelativeSizeSpan(0.75f), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object obj = findLastSpan(output, RelativeSizeSpan.class);
                int where = output.getSpanStart(obj);
                output.removeSpan(obj);
                if (where != len) {
                    output.setSpan(new RelativeSizeSpan(0.75f), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Scans from the end of the getSpans result for the last span of this type still flagged
         * SPAN_MARK_MARK. Finished spans carry SPAN_EXCLUSIVE_EXCLUSIVE, so they are skipped.
         */
        private Object findLastSpan(Editable text, Class<?> kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length == 0) {
                return null;
            }
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }
            return null;
        }
    }
}
