package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * A clickable span that performs an action on its owner, passing this span's id.
 */
public final class AccessibleClickableSpan extends ClickableSpan {

	private final int spanId;
	private final AccessibilityNodeInfoCompat callback;
	private final int actionId;

	/**
	 * The callback is not checked here, so a null one fails only on click.
	 */
	public AccessibleClickableSpan(int spanId, AccessibilityNodeInfoCompat callback, int actionId) {
		this.spanId = spanId;
		this.callback = callback;
		this.actionId = actionId;
	}

	/**
	 * Performs the action with this span's id as argument when the span is clicked.
	 */
	@Override
	public void onClick(View widget) {
		final Bundle args = new Bundle();
		// The id travels under this fixed key, so whoever handles the action must read the same
		// key.
		args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
		callback.performAction(actionId, args);
	}
}
