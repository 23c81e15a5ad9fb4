package com.melvario.listutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvario.scales.R;

/**
 * A FrameLayout that hosts a ListView plus optional empty-text and progress containers, all found
 * by id. The fields are resolved lazily on first use, not in the constructors.
 */
public class MyListView extends FrameLayout {

	/**
	 * Called when an item in the list is clicked; does nothing here.
	 */
	final void onListItemClick(ListView l, View v, int position, long id) {
	}

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Make sure the list view fields are set up.
	 */
	public void prepareListView() {
		ensureListView();
	}

	ListAdapter adapter;
	ListView listView;
	View emptyView;
	TextView emptyTextView;
	View progressContainer;
	View listContainer;
	CharSequence emptyMessage;
	boolean listShown;

	private final AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);

	/**
	 * Provide the adapter for the list view.
	 */
	public void setListAdapter(ListAdapter adapter) {
		// Only the first adapter (going from none to one) can reveal a hidden list. Later adapter
		// swaps leave the shown state alone.
		boolean hadAdapter = this.adapter != null;
		this.adapter = adapter;
		// Before the views are resolved the adapter is only stored; ensureListView applies it
		// later.
		if (listView != null) {
			listView.setAdapter(adapter);
			// Animates only when the view is attached to a window, which is when getWindowToken is
			// non-null.
			if (!listShown && !hadAdapter) {
				// The list was hidden, and previously didn't have an
				// adapter.  It is now time to show it.
				applyListShown(true, getWindowToken() != null);
			}
		}
	}


	/**
	 * Get the ListAdapter associated with this view's ListView.
	 */
	public ListAdapter getListAdapter() {
		return adapter;
	}

	/**
	 * Get the list view widget.
	 */
	protected ListView getListView() {
		ensureListView();
		return listView;
	}

	/**
	 * Supply the text to show in the empty-text view when the list is empty.
	 */
	public void setEmptyText(CharSequence text) {
		ensureListView();
		if (emptyTextView == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		emptyTextView.setText(text);
		// The empty view is attached only on the first call. Later calls just replace the text.
		if (emptyMessage == null) {
			listView.setEmptyView(emptyTextView);
		}
		emptyMessage = text;
	}

	private void applyListShown(boolean s, boolean animate) {
		ensureListView();
		// Throws when the content has no view with the progress container id.
		if (progressContainer == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		// Setting the state it already has does nothing, so running animations are not restarted.
		if (listShown == s) {
			return;
		}
		listShown = s;
		if (s) {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(
						getContext(), android.R.anim.fade_out));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getContext(), android.R.anim.fade_in));
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(
						getContext(), android.R.anim.fade_in));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getContext(), android.R.anim.fade_out));
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Control whether the list is being displayed.  You can make it not
	 * displayed if you are waiting for the initial data to show in it.  During
	 * this time an indeterminate progress indicator will be shown instead.
	 *
	 * @param shown      True will make the list visible, false will hide it.
	 */
	public void setListShown(boolean shown) {
		applyListShown(shown, true);
	}

	/**
	 * Ensure the list view fields are initialized.
	 */
	private void ensureListView() {
		if (listView != null) {
			return;
		}

		if ((Object)this instanceof ListView) {
			listView = (ListView) (Object) this;
		} else {
			emptyTextView = (TextView) findViewById(R.id.empty_text);
			// A view with the empty_text id takes priority over android.R.id.empty. It starts
			// hidden and is attached as the empty view only once a message exists.
			if (emptyTextView == null)
				emptyView = findViewById(android.R.id.empty);
			else
				emptyTextView.setVisibility(View.GONE);
			progressContainer = findViewById(
					R.id.progress_container);
			listContainer = findViewById(R.id.list_container);
			View rawListView = findViewById(android.R.id.list);
			if (rawListView == null) {
				throw new RuntimeException(
						"BLAH");
			}
			if (!(rawListView instanceof ListView)) {
				throw new RuntimeException(
						"Content has view with id attribute 'android.R.id.list' "
								+ "that is not a ListView class");
			}
			listView = (ListView) rawListView;
			if (listView == null) {
				throw new RuntimeException(
						"Your content must have a ListView whose id attribute is "
								+ "'android.R.id.list'");
			}
			if (emptyView != null) {
				listView.setEmptyView(emptyView);
			} else if (emptyMessage != null) {
				emptyTextView.setText(emptyMessage);
				listView.setEmptyView(emptyTextView);
			}
		}
		// Set to true first so that applyListShown(false, false) below does not return early on
		// its equality check.
		listShown = true;
		listView.setOnItemClickListener(itemClickListener);
		if (adapter != null) {
			// Re-applies an adapter stored before the views were resolved. listShown is already
			// true, so the list stays visible.
			ListAdapter adapter = this.adapter;
			this.adapter = null;
			setListAdapter(adapter);
		} else {
			// We are starting without an adapter, so assume we won't
			// have our data right away and start with the progress indicator.
			if (progressContainer != null) {
				// With no adapter yet, the progress indicator shows at once, without animation.
				// The null check avoids the exception in applyListShown.
				applyListShown(false, false);
			}
		}
	}

}
