/*
 * Places five child views, found by id, around a centered music display. onFinishInflate binds
 * each child to a field and rejects any other child count or id. onMeasure measures every child
 * against the parent's full specs and stores scoreTop, which onLayout then reads, so a measure
 * pass must come before layout. The header and concert pitch stack at the top center, and the
 * tempo and tuning labels sit on the display's top edge at its left and right.
 */
package com.melvario.scales.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melvario.scales.R;

public class ScoreLayout extends ViewGroup {

	public ScoreLayout(Context context) {
		super(context);
	}

	public ScoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Kept for onLayout, where it turns the 8dp tuning margin into pixels.
		density = getResources().getDisplayMetrics().density;
		if (getChildCount() != 5)
			throw new RuntimeException("Wrong number of kids!");
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			int id = child.getId();
			if (id == R.id.music_display) {
				musicDisplay = child;
			} else if (id == R.id.configure_scale) {
				configureScale = child;
			} else if (id == R.id.concert_pitch) {
				concertPitch = child;
			} else if (id == R.id.tempo_text) {
				tempoText = child;
			} else if (id == R.id.instrument_tuning) {
				instrumentTuning = child;
			} else {
				throw new RuntimeException("Invalid id in ScoreLayout");
			}
		}
		musicDisplay = findMusicDisplay();
		if (null == musicDisplay)
			throw new RuntimeException("No score view in layout!");
	}

	/**
	 * Returns the first child with the music display id, or null when no child has it.
	 */
	View findMusicDisplay() {
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getId() == R.id.music_display)
				return child;
		}
		return null;
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default View measure uses the spec size in EXACTLY and AT_MOST modes, so totalHeight
		// is the height the parent offers.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int totalHeight = getMeasuredHeight();
		// Measuring 'constrained' children is hard. We'd like to put the score as close to
		// the center as possible. But we'd also like the code to be readable and not rely on interdependencies
		// between the measure function and the layout function.
		// The current implementation is very simple: we measure all child views
		// without taking into account the division of the window into regions. This then lets us
		// decide if all regions will fit, and then move the score closer to the center if possible.
		measureChildWithMargins(musicDisplay, widthMeasureSpec, 0, heightMeasureSpec, 0);
		measureChildWithMargins(configureScale, widthMeasureSpec, 0, heightMeasureSpec, 0);
		measureChildWithMargins(tempoText, widthMeasureSpec, 0, heightMeasureSpec, 0);
		measureChildWithMargins(concertPitch, widthMeasureSpec, 0, heightMeasureSpec, 0);
		measureChildWithMargins(instrumentTuning, widthMeasureSpec, 0, heightMeasureSpec, 0);
		// see if there's enough room to center the score
		int top = configureScale.getMeasuredHeight();
		if (concertPitch.getVisibility() != GONE) {
			top += concertPitch.getMeasuredHeight();
		}
		// Example: total 1000, top 200, display 400 gives 400 spare, so scoreTop = 200 + 400 - 200
		// = 400, which centers the display in the 200..1000 band. With total 500 the spare is
		// -100, and scoreTop = 100 keeps the display flush with the bottom, over the header.
		int heightToLoseOrGain = totalHeight - top - musicDisplay.getMeasuredHeight();
		if (heightToLoseOrGain > 0) {
			scoreTop = top + (getMeasuredHeight() - top) / 2 - musicDisplay.getMeasuredHeight() / 2;
		} else {
			scoreTop = getMeasuredHeight() - musicDisplay.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centerX = getMeasuredWidth() / 2;
		int musicDisplayLeft = centerX - musicDisplay.getMeasuredWidth() / 2;
		int musicDisplayRight = centerX + musicDisplay.getMeasuredWidth() / 2;
		int configureScaleHeight = configureScale.getMeasuredHeight();
		// Each label's bottom meets scoreTop; the clamp at 0 keeps a tall label inside the view,
		// where it then overlaps the display.
		int tempoTextTop = Math.max(0, scoreTop - tempoText.getMeasuredHeight());
		int instrumentTuningTop = Math.max(0, scoreTop - instrumentTuning.getMeasuredHeight());
		configureScale.layout(centerX - configureScale.getMeasuredWidth() / 2, 0,
				centerX + configureScale.getMeasuredWidth() / 2, configureScaleHeight);
		// The bottom is the view's full height, not the display's measured height.
		musicDisplay.layout(musicDisplayLeft, scoreTop, musicDisplayRight, getHeight());
		tempoText.layout(musicDisplayLeft, tempoTextTop, musicDisplayLeft + tempoText.getMeasuredWidth(), tempoTextTop + tempoText.getMeasuredHeight());
		// At density 2.0 the margin is 16 pixels.
		final int margin = (int) (8.0f * density);
		instrumentTuning.layout(musicDisplayRight - instrumentTuning.getMeasuredWidth() - margin, instrumentTuningTop,
				musicDisplayRight - margin, instrumentTuningTop + instrumentTuning.getMeasuredHeight());
		concertPitch.layout(centerX - concertPitch.getMeasuredWidth() / 2, configureScaleHeight,
				centerX + concertPitch.getMeasuredWidth() / 2, configureScaleHeight + concertPitch.getMeasuredHeight());
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	/**
	 * Rejecting other params makes the framework convert them through
	 * generateLayoutParams(LayoutParams), and measureChildWithMargins needs MarginLayoutParams.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	/**
	 * Written by onMeasure and read by onLayout.
	 */
	int scoreTop;
	View concertPitch;
	View tempoText;
	View musicDisplay;
	View configureScale;
	View instrumentTuning;
	float density;
}
