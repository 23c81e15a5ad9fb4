/*
 * Wraps a ScoreDrawer2 in a horizontal scroll view and scrolls so the highlighted note stays in
 * view. setScale has to come first, because highlights are ignored while no scale is set.
 */
package com.melvario.scales.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.melvario.scales.R;
import app.metronome.Scale;

public class ScoreViewNew2 extends HorizontalScrollView {
    ScoreDrawer2 drawer;

    private int highlightedNote = -1;
    private Scale scale;
    private int noteCount;

    public ScoreViewNew2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root of the inflated layout must be a ScoreDrawer2, or the cast throws.
        View child = li.inflate(R.layout.layout_score, null);
        drawer = (ScoreDrawer2) child;
        addView(child);
        setScrollbarFadingEnabled(false);
    }

    public void setHighlightedNote(int note) {
        if (scale == null) {
            return;
        }
        this.highlightedNote = note;
        drawer.setScore(scale.getKeySignature(), scale.getNotes(), this.highlightedNote);
        if (note > 0) {
            // The scroll offset is the note's share of the count times how far the drawing is
            // wider than the visible area. For example, note 4 of 8, with a 1000-pixel drawing and
            // 400 pixels visible, scrolls to 300. Note 0, or the initial -1, leaves the scroll
            // position as it is.
            smoothScrollTo((int)((note  / (double)noteCount) * (drawer.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()))), 0);
        }
        invalidate();
    }

    public void setScale(Scale scale) {
        this.scale = scale;
	    this.noteCount = scale.getNotes().size();
        drawer.setScore(this.scale.getKeySignature(), this.scale.getNotes(), this.highlightedNote);
        smoothScrollTo(0, 0);
    }
}
