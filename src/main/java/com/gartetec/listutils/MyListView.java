/*
 * Wraps a ListView found among this layout's children by id, together with an optional empty-text
 * or empty view and a progress area that is swapped with the list area. Children are bound lazily
 * by ensureList, which runs the first time getListView, setEmptyText, setListShownAnimated or
 * ensureInitialized is called. An adapter handed over before that is kept in the adapter field and
 * passed to the list during binding. When binding happens without an adapter and a progress area
 * exists, the progress area shows until setListAdapter supplies one.
 */
package com.gartetec.listutils;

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

public class MyListView extends FrameLayout {
	ListAdapter adapter;
	ListView listView;
	View emptyView;
	TextView emptyTextView;
	View progressContainer;
	View listContainer;
	CharSequence emptyText;
	/**
	 * True while the list area, not the progress area, is the visible one.
	 */
	boolean listShown;
	
	/**
	 * Installed on the list in ensureList and passes each click to onListItemClick.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onListItemClick((ListView) parent, view, position, id);
		}
	};

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Runs its body once; after listView is set every later call returns at once. Throws if no
	 * child with the list id exists or it is not a ListView.
	 */
	private void ensureList() {
		if(listView != null) {
			return;
		}
        if ((Object) this instanceof ListView) {
        	listView = (ListView) (Object) this;
        } else {
        	emptyTextView = (TextView) findViewById(R.id.empty_text);
        	// An empty_text view takes priority; the android empty id is only looked up when it is
        	// missing.
        	if(emptyTextView == null) {
            	emptyView = findViewById(android.R.id.empty);
        	} else {
                emptyTextView.setVisibility(View.GONE);
        	}
                progressContainer = findViewById(R.id.progress_container);
                listContainer = findViewById(R.id.list_container);
                
                View rawListView = findViewById(android.R.id.list);
                if(rawListView == null) {
                	throw new RuntimeException("BLAH");
                }
                if(!(rawListView instanceof ListView)) {
                    throw new RuntimeException(
                            "Content has view with id attribute 'android.R.id.list' "
                            + "that is not a ListView class");
                }
                listView = (ListView)rawListView;
                if (emptyView != null) {
                	listView.setEmptyView(emptyView);	
                } else if(emptyText != null) {
                    emptyTextView.setText(emptyText);
                    listView.setEmptyView(emptyTextView);
                }
        }
        // Set to true before the calls below so that setListShownAnimated(false, false) does not
        // return early and really switches to the progress area.
        listShown = true;
        listView.setOnItemClickListener(itemClickListener);
        if (adapter != null) {
        	// The field is cleared first so setListAdapter sees no earlier adapter; because
        	// listShown is already true, it attaches the adapter without toggling visibility.
        	ListAdapter adapter = this.adapter;
        	this.adapter = null;
            setListAdapter(adapter);
        } else {
            // We are starting without an adapter, so start with the progress indicator.
            if (progressContainer != null) {
                setListShownAnimated(false, false);
            }
        }
	}

	private void setListShownAnimated(boolean shown, boolean animate) {
	    ensureList();
	    if (progressContainer == null) {
	        throw new IllegalStateException("Can't be used with a custom content view");
	    }
	    // Asking for the state already in place does nothing, so repeated calls start no
	    // animation.
	    if (listShown == shown) {
	        return;
	    }
	    listShown = shown;
	    if (shown) {
	        if (animate) {
	            progressContainer.startAnimation(AnimationUtils.loadAnimation(
	                    getContext(), android.R.anim.fade_out));
	            listContainer.startAnimation(AnimationUtils.loadAnimation(
	                    getContext(), android.R.anim.fade_in));
	        } else {
	            // Without animation any fade still running from an earlier call is cancelled
	            // before the visibility switch.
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
	
	protected ListView getListView() {
		ensureList();
		return listView;
	}

	public void setEmptyText(CharSequence text) {
		ensureList();
        if (emptyTextView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        emptyTextView.setText(text);
        if (emptyText == null) {
            // Only the first call installs the text view as the list's empty view; later calls
            // just change its text.
            listView.setEmptyView(this.emptyTextView);
        }
        emptyText = text;		
	}
	
    public void setListAdapter(ListAdapter adapter) {
    	boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        // Before binding, the adapter is only stored; ensureList hands it to the list later.
        if (listView != null) {
            (listView).setAdapter(adapter);
            // Shows the list the first time an adapter arrives while the progress area is up,
            // animating only when the view is attached to a window.
            if (!listShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShownAnimated(true, getWindowToken() != null);
            }
        }
    }
    
    private void onListItemClick(ListView list, View view, int position, long id) {
    	
    }
    
	/**
	 * Lets callers force the lazy child binding, for example before setting an adapter that should
	 * be attached right away.
	 */
	public void ensureInitialized() {
		ensureList();
	}

	public ListAdapter getListAdapter() {
		return this.adapter;
	}

	public void setItemsCanFocus(boolean canFocus) {
		// Goes through getListView so the children are bound first.
		this.getListView().setItemsCanFocus(canFocus);
	}

	public void setListShown(boolean listShown) {
		this.setListShownAnimated(listShown, true);
	}
}
