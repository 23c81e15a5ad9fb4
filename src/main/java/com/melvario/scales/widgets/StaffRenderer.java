package com.melvario.scales.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import app.metronome.ScaleLayout;

class StaffRenderer implements ScaleLayout.LayoutListener {

    private static final int blackColor = Color.BLACK;
    /**
     * This field is static and public, so it is shared by every renderer, and MusicGlyph.draw
     * reads it too.
     */
    public static int highlightColor = Color.RED;
    private final float noteWidth;
    private final float lineSpacing;
    private float staffStrokeWidth;
    private Canvas canvas;
    private int height;
    private float staffTop;
    private float xPosition = 0;
    private int noteCount;
    private int highlightIndex = -1;
    private NoteGlyphs glyphs;
    private Paint staffPaint;
    private Paint barPaint;
    private Paint stemPaint;

    // width of canvas (if notes were drawn) when in layout mode
    private int width;

    // whether we are in layout mode (in get height / get width mode)
    private boolean layoutMode;

    // lowest and highest lines recorded in layout mode
    private int minLine;
    private int maxLine;

    StaffRenderer(Context context, DisplayMetrics metrics) {
        this.glyphs = new NoteGlyphs(context, metrics);
        staffStrokeWidth = 1.2f * metrics.density;
        // Staff spacing follows the note head's measured height, so one head fills one space and
        // the whole staff scales with the glyphs.
        lineSpacing = glyphs.noteHead.getHeight() - 1;
        noteWidth = 1.0f * glyphs.noteHead.getWidth();

        staffPaint = new Paint();
        staffPaint.setAntiAlias(true);
        staffPaint.setStrokeWidth(staffStrokeWidth);

        stemPaint = new Paint();
        stemPaint.setAntiAlias(true);
        stemPaint.setStrokeWidth(staffPaint.getStrokeWidth() * 1.2f);

        barPaint = new Paint();
        barPaint.setStrokeWidth(staffStrokeWidth * 4.0f);
    }

    /**
     * In layout mode, width follows the furthest x reached, truncated to an int.
     */
    private void advance(float delta) {
        xPosition += delta;
        if (layoutMode) {
            width = (int) xPosition;
        }
    }

    private void drawLedgerLine(int line) {
        MusicGlyph g = glyphs.noteHead;
        float len = 1.4f * g.getWidth();
        float x0 = xPosition - (g.getWidth() + noteWidth) - (len - g.getWidth()) / 2.0f;
        float y = lineY(line);
        canvas.drawLine(x0, y, x0 + len, y, staffPaint);
    }

    private void drawLedgerLines(int line) {
        if (canvas == null) {
            return;
        }

        // Ledger lines go only on even lines outside the staff. A note on line -5 gets lines at -2
        // and -4, a note on 11 gets one at 10, and a note on -1 gets none.
        if (line < -1) {
            for (int i = -2; i >= line; i -= 2) {
                drawLedgerLine(i);
            }
        } else if (line > 9) {
            for (int i = 10; i <= line; i += 2) {
                drawLedgerLine(i);
            }
        }
    }

    private void drawGlyph(MusicGlyph glyph, int line, boolean highlight) {
        float y = lineY(line);
        glyph.draw(canvas, xPosition, y, highlight);
        advance(glyph.getWidth());
    }

    private void drawStem(int line) {
        if (canvas == null) {
            return;
        }
        float y = lineY(line);
        float len = 3.5f * (lineY(0) - lineY(2));

        if (line < 4) {
            float x = xPosition - noteWidth - stemPaint.getStrokeWidth() / 2.0f;
            canvas.drawLine(x, y - 0.1f * glyphs.noteHead.getHeight(), x, y - len, stemPaint);
        } else {
            float x = xPosition - noteWidth - glyphs.noteHead.getWidth()
                    + stemPaint.getStrokeWidth() / 2.0f;
            canvas.drawLine(x, y, x, y + len, stemPaint);
        }
    }

    private void drawStaffLines(Canvas canvas) {
        // staffTop stays 0 until a layout pass has run, so a draw before any measure shows no
        // staff lines.
        if (staffTop == 0) {
            return;
        }

        float y = staffTop - lineSpacing * 2.0f;
        Paint paint = staffPaint;

        int width = getWidth();

        for (int i = 0; i < 5; i++) {
            canvas.drawLine(noteWidth, y, width - noteWidth, y, paint);
            y += lineSpacing;
        }
    }

    private MusicGlyph glyphForAccidental(int accidental) {
        switch (accidental) {
            case 1:
                return glyphs.sharp;
            case -1:
                return glyphs.flat;
            case -2:
                return glyphs.doubleFlat;
            case 0:
                return glyphs.natural;
            case 2:
                return glyphs.doubleSharp;
        }

        // Only accidentals from -2 to 2 have glyphs; any other value throws.
        throw new RuntimeException("Whoops, can't do triple flats/sharps");
    }

    private float lineY(int line) {
        return staffTop - (line - 4) * (lineSpacing / 2.0f);
    }

    @Override
    public void onShiftUp() {
        drawGlyph(glyphs.trebleClef, 2, false);
        advance(noteWidth);
    }

    @Override
    public void onStart() {
        xPosition = 0;
        advance(noteWidth);
        noteCount = 1;
        if (canvas != null) {
            drawStaffLines(canvas);
        }
    }

    @Override
    public void onShiftDown() {
        drawGlyph(glyphs.bassClef, 6, false);
        advance(noteWidth);
    }

    @Override
    public void onNotesLaidOut(int[] lines, int accidental) {
        if (lines == null) {
            return;
        }
        for (int line : lines) {
            onNoteChanged(line, accidental);
        }
        if (lines.length > 0) {
            advance(noteWidth);
        }
    }

    @Override
    public void onNoteChanged(int line, int accidental) {
        MusicGlyph glyph = glyphForAccidental(accidental);
        drawGlyph(glyph, line, false);
        advance(0.25f * noteWidth);
    }

    @Override
    public void onEnd() {
        float y = lineY(0);
        float y0 = lineY(8);
        float x = xPosition;

        float x1 = x + staffPaint.getStrokeWidth() * 0.5f + barPaint.getStrokeWidth();

        float w = x1 - x ;
        w += 0.5f * barPaint.getStrokeWidth();

        if (canvas != null) {
            canvas.drawLine(x, y, x, y0, staffPaint);
            canvas.drawLine(x1, y, x1, y0, barPaint);
        }

        advance(w);
        advance(noteWidth);
    }

    @Override
    public void onPositionChanged(int line) {
        // noteCount starts at 1 in onStart, so highlightIndex counts notes from 1: index 3
        // highlights the third head.
        boolean highlight = (noteCount == highlightIndex);
        drawGlyph(glyphs.noteHead, line, highlight);
        advance(noteWidth);
        if (highlight) {
            // The staff paint is recolored too, so this note's ledger lines also take the
            // highlight color; both paints go back to black afterwards.
            staffPaint.setColor(highlightColor);
            stemPaint.setColor(highlightColor);
        }
        drawStem(line);
        drawLedgerLines(line);
        if (highlight) {
            staffPaint.setColor(blackColor);
            stemPaint.setColor(blackColor);
        }
        ++noteCount;
        // Lines are recorded only in layout mode, so endLayout can size the view to reach the
        // furthest notes.
        if (layoutMode) {
            minLine = Math.min(minLine, line);
            maxLine = Math.max(maxLine, line);
        }
    }

    void detachCanvas() {
        this.canvas = null;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    void attachCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }

    public void beginLayout() {
        layoutMode = true;
        width = 0;
        height = 0;
        staffTop = 0;
        // These starting values make the measured range cover at least lines -2 to 7, even when
        // every note lies inside the staff.
        minLine = -2;
        maxLine = 7;
    }

    public void endLayout() {
        layoutMode = false;

        // With no notes outside the defaults, the bounds become -4 and 9 and the range becomes 15.
        // With a spacing of 20, that gives a height of 156 and a staffTop of 63, so the top staff
        // line, lineY(8), lands at 23.
        minLine = minLine - 2;
        maxLine = maxLine + 2;
        int range = (maxLine - minLine);
        range += 2;
        height = (int) (range * lineSpacing / 2.0f) + 6;
        // measured from the highest line before the margin was added
        staffTop = (maxLine - 3) * lineSpacing / 2.0f + 3;
    }
}
