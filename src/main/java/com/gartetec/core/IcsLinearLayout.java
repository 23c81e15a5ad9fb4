/*
 * Lays out children like a LinearLayout but draws its own dividers between, before or after them,
 * so divider settings work the same way on every platform level. The constructor reads divider,
 * showDividers and dividerPadding, preferring the app's own attributes over the framework ones.
 * During measuring, measureChildWithMargins overwrites child margins with the divider's size to
 * reserve room. onDraw then paints the divider into that reserved margin space, using the same
 * shouldDrawDivider rule, so the measuring and drawing steps must agree on which slots get a
 * divider.
 */
package com.gartetec.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvario.scales.R;

public class IcsLinearLayout extends LinearLayout {
	/**
	 * Indices 0-2 are the framework attributes and 3-5 the app's; the constructor reads by these
	 * positions, so the order must not change.
	 */
	private static final int[] dividerAttrs = new int[]{
		android.R.attr.divider,
		android.R.attr.showDividers,
		android.R.attr.dividerPadding,
		R.attr.divider,
		R.attr.showDividers,
		R.attr.dividerPadding,
	};
	
	private Drawable divider;
	/**
	 * Bit flags matching LinearLayout: 1 = before the first child, 2 = between children, 4 = after
	 * the last child; for example 6 means between and after.
	 */
	private int showDividers;
	/**
	 * Taken from the drawable's intrinsic size in setDividerDrawable; both are 0 when there is no
	 * divider.
	 */
	private int dividerWidth;
	private int dividerHeight;
	private int dividerPadding;
	
	public IcsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray attr = context.obtainStyledAttributes(attrs, dividerAttrs);
		Drawable dividerLinearLayout = attr.getDrawable(0);
		Drawable dividerIcs = attr.getDrawable(3);
		// An app-level divider wins; otherwise the framework one is used, which may be null and
		// then turns drawing off.
		if (dividerIcs != null) {
			setDividerDrawable(dividerIcs);
		} else {
			setDividerDrawable(dividerLinearLayout);
		}

		int showDividersLinearLayout = attr.getInt(1, 0);
		int showDividersIcs = attr.getInt(4, 0);
		
		// Zero means "not set" here, so a framework value is used only when the app attribute is
		// absent or 0.
		if (showDividersIcs != 0) {
			showDividers = showDividersIcs;
		} else {
			showDividers = showDividersLinearLayout;
		}

		int dividerPaddingLinearLayout = attr.getDimensionPixelSize(2, 0);
		int dividerPaddingIcs = attr.getDimensionPixelSize(5, 0);
		if(dividerPaddingIcs != 0) {
			dividerPadding = dividerPaddingIcs;
		} else {
			dividerPadding = dividerPaddingLinearLayout;
		}
		// Every value has been read by this point, so the TypedArray can be returned to the pool.
		attr.recycle();
	}
	
	void drawDividersHorizontal(Canvas canvas) {
		final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (shouldDrawDivider(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    // The divider sits in the left margin that measureChildWithMargins reserved;
                    // with a 2px divider and a child whose left edge is 50, it covers x 48 to 50.
                    final int position = child.getLeft() - lp.leftMargin;
                    drawVerticalDivider(canvas, position);
                }
            }
        }

        // Index equal to the child count asks about the trailing divider.
        if (shouldDrawDivider(count)) {
            final View child = getChildAt(count - 1);
            final int position;
            // With no last child the trailing divider is pinned against the right padding edge
            // instead.
            if (child == null) {
                position = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                position = child.getRight();
            }
            drawVerticalDivider(canvas, position);
        }
	}

	void drawDividersVertical(Canvas canvas) {
		final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (shouldDrawDivider(i)) {
                    final LayoutParams lp = (LayoutParams) child
                            .getLayoutParams();
                    final int position = child.getTop() - lp.topMargin;
                    drawHorizontalDivider(canvas, position);
                }
            }
        }

        if (shouldDrawDivider(count)) {
            final View child = getChildAt(count - 1);
            final int position;
            if (child == null) {
                position = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                position = child.getBottom();
            }
            drawHorizontalDivider(canvas, position);
        }
	}
	
	void drawHorizontalDivider(Canvas canvas, int top) {
		// Spans the full inner width, shortened by dividerPadding on each side.
		divider.setBounds(getPaddingLeft() + dividerPadding, top,
				getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
		divider.draw(canvas);
	}
	
	void drawVerticalDivider(Canvas canvas, int left) {
		divider.setBounds(left, getPaddingTop() + dividerPadding, left
				+ dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
		divider.draw(canvas);
	}
	
	/**
	 * Index 0 means before the first child and index equal to getChildCount() means after the
	 * last. For a middle slot the divider is drawn only when some earlier child is not GONE, so
	 * children preceded only by GONE siblings get none.
	 */
	protected boolean shouldDrawDivider(int index) {
		if(index == 0) {
			return ((this.showDividers & 1) != 0);
		}  else if(index == this.getChildCount()) {
			return ((this.showDividers & 4) != 0);
		}  else if((this.showDividers & 2) != 0) {
			for(int i = index - 1; i >= 0; --i) {
				if(this.getChildAt(i).getVisibility() != GONE) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
			int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		final int index = indexOfChild(child);
		final int orientation = getOrientation();
		final LayoutParams params = (LayoutParams) child.getLayoutParams();
		// Overwrites the child's margin on that side with the divider size, replacing any margin
		// set on the child for that side.
		if (shouldDrawDivider(index)) {
			if (orientation == VERTICAL) {
				params.topMargin = dividerHeight;
			} else {
				params.leftMargin = dividerWidth;
			}
		}

		final int count = getChildCount();
		// Only the last child also reserves room for the trailing divider.
		if (index == count - 1) {
			if (shouldDrawDivider(count)) {
				if (orientation == VERTICAL) {
					params.bottomMargin = dividerHeight;
				} else {
					params.rightMargin = dividerWidth;
				}	
			}
		}
		super.measureChildWithMargins(child, parentWidthMeasureSpec,
				widthUsed, parentHeightMeasureSpec, heightUsed);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dividers are painted before the layout's own drawing; with no drawable nothing extra is
		// drawn.
		if(divider != null) {
	        if (getOrientation() == VERTICAL) {
	            drawDividersVertical(canvas);
	        } else {
	            drawDividersHorizontal(canvas);
	        }
		}
		super.onDraw(canvas);
	}

	@Override
	public int getDividerPadding() {
		return dividerPadding;
	}

	@Override
	public int getDividerWidth() {
		return dividerWidth;
	}

	@Override
	public int getShowDividers() {
		return showDividers;
	}

	@Override
	public void setShowDividers(int showDividers) {
		// requestLayout is needed because margins reserved for dividers are only recomputed during
		// measuring.
		if(showDividers != this.showDividers) {
			requestLayout();
			invalidate();
		}
		this.showDividers = showDividers;
		
	}

	@Override
	public void setDividerDrawable(Drawable divider) {
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
		if (divider != null) {
			dividerWidth = divider.getIntrinsicWidth();
			dividerHeight = divider.getIntrinsicHeight();
		} else {
			dividerWidth = 0;
			dividerHeight = 0;
		}
		// Without a divider the view skips onDraw entirely.
		setWillNotDraw(divider == null);
        requestLayout();
	}
	
	@Override
	public void setDividerPadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
	}

}
