/*
 * Draws a note list on a staff by running ScaleLayout over a StaffRenderer twice. In onMeasure the
 * renderer is in layout mode and finds the width and height. In onDraw a canvas is attached and
 * the notes are painted. The clef and the key-signature switch come from default shared
 * preferences; they are read at construction and refreshed by a listener that exists only while
 * the view is attached. setScore chooses between a new layout pass and a plain redraw.
 */
package com.melvario.scales.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import app.metronome.KeySignature;
import app.metronome.ScaleLayout;

public class ScoreDrawer2 extends View {
    private StaffRenderer renderer;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private int clef = 0;
    private ScaleLayout layout;
    private KeySignature keySignature;
    private boolean useKeySignatures;
    private Iterable notes;
    private int highlightedNote;

    /**
     * The renderer and layout are created lazily and dropped on detach, so they are rebuilt from
     * the current context and metrics after the view is attached again.
     */
    private void ensureRenderer() {
        if (renderer == null) {
            renderer = new StaffRenderer(getContext(), getResources().getDisplayMetrics());
            layout = new ScaleLayout(renderer);
        }
    }

    /**
     * Any value other than 0, 1 or 2 falls back to 0; for example, "3" and "x" both give 0.
     */
    private int readClef(SharedPreferences prefs) {
        String clefString = prefs.getString("prefClef", "0");
        int clef;

        try {
            clef = Integer.valueOf(clefString);
        }
        catch (NumberFormatException e) {
            return 0;
        }

        switch(clef) {
            case 2:
            case 1:
            case 0:
                return clef;
        }
        return 0;
    }

    private boolean readUseKeySignatures(SharedPreferences prefs) {
        try {
            return prefs.getBoolean("prefUseKeySigs", true);
        }
        catch (ClassCastException e) {
            return true;
        }
    }

    private void loadPreferences(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        clef = readClef(prefs);
        useKeySignatures = readUseKeySignatures(prefs);
    }

    private void onPreferenceChanged(SharedPreferences prefs, SharedPreferences shared, String key)
    {
        if (key.equals("prefUseKeySigs")) {
            useKeySignatures = readUseKeySignatures(prefs);
            // Both settings change what is laid out, and so possibly the size, which is why this
            // calls requestLayout rather than just invalidate.
            requestLayout();
            return;
        }

        if (key.equals("prefClef")) {
            clef = readClef(prefs);
            requestLayout();
            return;
        }
    }

    public ScoreDrawer2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ScoreDrawer2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPreferences(context);
    }

    private void drawScore() {
       layout.layoutNotes(clef, currentKeySignature(), notes);
    }

    public KeySignature currentKeySignature() {
        return useKeySignatures ? keySignature : KeySignature.KEY_C;
    }

    public int getPreferredClef() {
        return clef;
    }

    public void setScore(KeySignature keySig, Iterable notes, int highlightedNote) {
        // A different key or note list can change the measured size, so it needs a layout pass; a
        // different highlight only changes color, so a redraw is enough. Both checks compare
        // references.
        if (keySignature != keySig || this.notes != notes) {
            requestLayout();
        }
        else if (this.highlightedNote != highlightedNote) {
            invalidate();
        }
        this.keySignature = keySig;
        this.notes = notes;
        this.highlightedNote = highlightedNote;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        // The listener is kept in a field, so it stays reachable while registered and the same
        // object can be unregistered on detach.
        prefListener = (shared, key) -> onPreferenceChanged(prefs, shared, key);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            layout = null;
            renderer = null;
        }
        PreferenceManager.getDefaultSharedPreferences(this.getContext()).unregisterOnSharedPreferenceChangeListener(prefListener);
        prefListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ensureRenderer();
        // The canvas is attached only for this draw. Detaching it in finally means later layout
        // passes never paint onto an old canvas, even if drawing throws.
        renderer.attachCanvas(canvas);
        try {
            renderer.setHighlightIndex(highlightedNote);
            drawScore();
        }
        finally {
            renderer.detachCanvas();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no notes the view takes no space, and no renderer is created.
        if (notes == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        ensureRenderer();
        try {
            // In layout mode the notes are walked only to record their extent; endLayout turns
            // that into a height and the staff position used by the next draw.
            renderer.beginLayout();
            drawScore();
        }
        finally {
            renderer.endLayout();
        }
        setMeasuredDimension(renderer.getWidth(), renderer.getHeight());
    }
}
