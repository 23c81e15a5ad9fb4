/*
 * A text span that switches text to a given typeface and multiplies the text size by a factor. The
 * draw and measure hooks apply the same change, so measured layout and drawn text agree.
 */
package app.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    
    private final Typeface typeface;
    private final float sizeScale;

    public CustomTypefaceSpan(Typeface typeface, float sizeScale) {
        this.typeface = typeface;
        this.sizeScale = sizeScale;
    }

    /**
     * Style bits the paint's previous typeface had but tf lacks are simulated: fake bold for BOLD
     * and a -0.25 skew for ITALIC. For example, an old BOLD_ITALIC (3) with a new NORMAL (0) gives
     * fake = 3, so both are set. A paint with no typeface counts as style 0 and gets neither.
     */
    private static void applyTypeface(Paint paint, Typeface tf) {
        final int oldStyle;
        final Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        final int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint, typeface);
        // Multiplies the size on the paint it is given: 16 with a scale of 1.5 becomes 24.
        textPaint.setTextSize(sizeScale * textPaint.getTextSize());
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyTypeface(textPaint, typeface);
        textPaint.setTextSize(sizeScale * textPaint.getTextSize());
    }
}
