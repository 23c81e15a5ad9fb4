/*
 * Draws one font character with a shared paint, placed by its measured ink bounds rather than by
 * its baseline.
 */
package com.melvario.scales.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

class MusicGlyph {

    private final Paint paint;
    private final float scale;
    private final String text;
    private final Rect bounds = new Rect();

    MusicGlyph(String text, float scale, Paint paint) {
        // Bounds are measured once, for the first character, using the paint's size and typeface
        // at this point.
        paint.getTextBounds(text, 0, 1, bounds);

        this.scale = scale;
        this.text = text;
        this.paint = paint;
    }

    void draw(Canvas canvas, float x, float y, boolean highlight) {
        if (canvas == null) {
            return;
        }

        if (highlight) {
            paint.setColor(StaffRenderer.highlightColor);
        }
        else {
            paint.setColor(Color.BLACK);
        }

        // With scale 0.5 and a height of 20, the glyph's top lands 10 pixels above y, so y runs
        // through its middle. x marks its left ink edge.
        float len = scale * getHeight();
        canvas.drawText(text, x - bounds.left, y -  len - bounds.top, paint);
    }

    int getHeight() {
        return bounds.bottom - bounds.top;
    }

    int getWidth() {
        return bounds.right - bounds.left;
    }

}
