package com.melvario.scales;

import android.content.Context;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Just like SlidingPaneLayout, but without giving taps of the music display to the base class.
 * Otherwise a tap on the music display would slide the sliding pane.
 */
public class ModifiedSlidingPaneLayout extends SlidingPaneLayout {
	View musicDisplay;
	boolean musicTouched = false;

	public ModifiedSlidingPaneLayout(Context context) {
		super(context);
	}

	public ModifiedSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModifiedSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Looked up from the root view after every layout, because the music display need not be a
		// child of this layout. It may be null.
		musicDisplay = getRootView().findViewById(R.id.music_display);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Once a gesture starts on the music display, its moves are never intercepted, so the pane
		// does not slide.
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				if (musicTouched)
					return false;
		}

		// ACTION_MASK strips the pointer index, so DOWN, UP and CANCEL still match in
		// multi-pointer events.
		final int touchIndex = event.getAction() & MotionEvent.ACTION_MASK;

		switch (touchIndex) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				musicTouched = false;
				break;
			case MotionEvent.ACTION_DOWN:
				// A DOWN inside the music display claims the gesture until the next UP or CANCEL.
				if (musicDisplay != null) {
					//noinspection PointlessBooleanExpression
					if ((false == isOpen()))
						if (isPointInView(musicDisplay, (int) event.getRawX(), (int) event.getRawY()))
							musicTouched = true;
				}
				break;
		}
		return musicTouched ? false : super.onInterceptTouchEvent(event);
	}

	/**
	 * x and y are screen coordinates, and the view's bounds are taken on screen too, because the
	 * view may sit anywhere below the root. Bounds are inclusive at left and top and exclusive at
	 * right and bottom.
	 */
	private boolean isPointInView(View view, int x, int y) {
		int[] origin = new int[2];
		if (view != null) {
			view.getLocationOnScreen(origin);
		}
		return (view != null && (x >= origin[0] && x < origin[0] + view.getWidth()) && (y >= origin[1] && y < origin[1] + view.getHeight()));
	}


}
