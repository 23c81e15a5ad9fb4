package com.melvario.scales.listutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvario.scales.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * <p>This widget has a simple state. It can be in either a <em>progress</em>
 * state where the user is waiting for data to load, <em>content</em> state where
 * there is a list of data presented to them, or <em>empty</em> state
 * where there is no data available for them to look at.  The two different list
 * states  are based on the visibility of the progress container
 * and list container. When the list is
 * shown, it will be in the content state if it has an adapter attached to it.
 * Otherwise, the list view is in the empty state and its empty view is displayed.
 */
public class MyListView extends FrameLayout {

    /**
     * Clicks are routed through dispatchItemClick so that onListItemClick receives this wrapper's
     * ListView together with the clicked view, position and id.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            dispatchItemClick(MyListView.this, (ListView) parent, view, pos, id);
        }
    };

    public MyListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    static void dispatchItemClick(MyListView listView, ListView list, View v, int position, long id) {
        listView.onListItemClick(list, v, position, id);
    }


    /**
     * Called when an item in the list is clicked; does nothing.
     */
    private void onListItemClick(ListView listView, View v, int position, long id) {
        /* empty base implementation */
    }


    /**
     * Swaps between the progress container and the list container. initialize() runs first so the
     * containers are looked up. A call that matches the current state returns early, so repeated
     * calls do not restart the fades.
     */
    private void applyListShown(boolean shown, boolean animate) {
        initialize();
        // Without a progress container there is nothing to swap with, so show and hide cannot work
        // here.
        if (progressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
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
                // When not animating, any fade still running from an earlier call is stopped so it
                // cannot keep playing over the new visibility.
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(GONE);
            listContainer.setVisibility(VISIBLE);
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

    View emptyView;
    ListView listView;
    TextView emptyTextView;

    View progressContainer;

    View listContainer;

    ListAdapter adapter;
    boolean listShown;
    CharSequence emptyText;

    /**
     * This is a one-time lazy lookup of the child views, and a non-null listView marks it done.
     * listView is assigned before setListAdapter and applyListShown are called below. Both of
     * those reach initialize() again, and that call must return at once.
     */
    private void initialize() {
        if (listView != null) {
            return;
        }

        emptyTextView = findViewById(R.id.empty_text);

        if (emptyTextView == null) {
            // fallback in case we have a custom empty view
            emptyView = findViewById(android.R.id.empty);
        }
        else {
            // The text view stays hidden here. It is handed to the ListView as its empty view only
            // if empty text is set.
            emptyTextView.setVisibility(GONE);
        }

        progressContainer = findViewById(R.id.progress_container);
        listContainer = findViewById(R.id.list_container);
        View rawListView = findViewById(android.R.id.list);
        if (rawListView == null) {
            throw new RuntimeException("BLAH");
        }
        if (!(rawListView instanceof ListView)) {
            throw new RuntimeException(
                    "Content has view with id attribute "
                            + "'android.R.id.list' that is not a ListView class");
        }
        listView = (ListView) rawListView;
        // A custom empty view takes precedence over any empty text.
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        } else if (emptyText != null) {
            emptyTextView.setText(emptyText);
            listView.setEmptyView(emptyTextView);
        }
        // Starting as shown means applyListShown(false, false) below really changes state instead
        // of returning early.
        listShown = true;
        listView.setOnItemClickListener(itemClickListener);
        if (adapter != null) {
            // An adapter set before initialization is re-applied now that listView exists.
            // Clearing the field first makes setListAdapter treat it as the first adapter.
            ListAdapter adapter = this.adapter;
            this.adapter = null;
            setListAdapter(adapter);
        } else {
            // We are starting without an adapter, so assume we won't
            // have our data right away and start with the progress indicator.
            if (progressContainer != null) {
                applyListShown(false, false);
            }
        }
    }


    /**
     * Ensure the list view fields are initialized.
     */
    public void ensureInitialized() {
        initialize();
    }


    /**
     * Get the ListAdapter associated with this view's ListView.
     */
    public ListAdapter getListAdapter() {
        return adapter;
    }

    /**
     * Get the list view widget, initializing it if needed.
     */
    protected ListView getListView() {
        initialize();
        return listView;
    }

    /**
     * Supplies the text shown by the empty text view when the list is empty.
     */
    public void setEmptyText(CharSequence text) {
        initialize();
        if (emptyTextView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        emptyTextView.setText(text);
        // Only the first call registers the text view as the empty view. Later calls just replace
        // the text.
        if (emptyText == null) {
            listView.setEmptyView(emptyTextView);
        }
        emptyText = text;
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time the progress container will be shown instead.
     *
     * @param shown If true, the list view is shown; if false, the progress
     *              indicator.
     */
    public void setListShown(boolean shown) {
        applyListShown(shown, true);
    }

    /**
     * Provide the adapter for the list view.
     */
    public void setListAdapter(ListAdapter adapter) {
        // Only an adapter set when none was present can reveal a hidden list. Replacing an
        // existing adapter leaves a progress state from setListShown(false) as it is.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        // Before initialization the adapter is only stored, and initialize() applies it later.
        if (listView != null) {
            listView.setAdapter(adapter);
            // The list fades in only when attached to a window. Before that getWindowToken() is
            // null and the swap is immediate.
            if (!listShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                applyListShown(true, getWindowToken() != null);
            }
        }
    }

    /**
     * Puts a DragSortListView in the list's place (same id, layout and empty view), whose rows are
     * dragged after a long press. Call it before setting the adapter.
     */
    public void useDragSortList() {
        initialize();
        DragSortListView dragList = new DragSortListView(getContext(), null);
        dragList.setId(android.R.id.list);
        DragSortController controller = new DragSortController(dragList);
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        dragList.setFloatViewManager(controller);
        dragList.setOnTouchListener(controller);
        dragList.setDragEnabled(true);
        ViewGroup parent = (ViewGroup) listView.getParent();
        int index = parent.indexOfChild(listView);
        parent.removeViewAt(index);
        parent.addView(dragList, index, listView.getLayoutParams());
        dragList.setEmptyView(listView.getEmptyView());
        dragList.setOnItemClickListener(itemClickListener);
        listView = dragList;
    }

    public void setItemsCanFocus(boolean canFocus) {
        // getListView() initializes first, so this works before ensureInitialized() is called.
        ListView lv = getListView();
        lv.setItemsCanFocus(canFocus);
    }
}
