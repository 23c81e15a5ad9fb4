package com.melvario.scales.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import adapter.CursorListAdapter;
import app.db.PlaylistStore;
import app.metronome.ScaleRecord;
import com.melvario.scales.R;
import com.melvario.scales.listutils.MyListView;

/*
 * a fragment that shows a cursor in a list view
 */
public abstract class CursorListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, PlaylistStore.ChangeListener {
    /**
     * The host activity must implement this. onAttach throws if it does not, so notifySelected can
     * call the listener with no null check.
     */
    public interface SelectionListener {
        void onPlaylistChosen(ScaleRecord scale);
    }

    private CursorListAdapter adapter;

    private MyListView listView;

    private SelectionListener listener;

    public CursorListFragment() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle options) {
        // Whatever the loader id, this loader queries all playlists; id and options are ignored.
        return PlaylistStore.getInstance(getActivity()).getAllPlaylists();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_listview,
                container, false);
        listView = (MyListView) fragmentView.findViewById(R.id.listview);
        listView.ensureInitialized();
        // Subclasses change the empty message by overriding getEmptyTextResId, which is read each
        // time the view is created.
        listView.setEmptyText(getResources().getString(getEmptyTextResId()));
        return fragmentView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        showCursor(loader, data);
    }

    protected int getEmptyTextResId() {
        return R.string.empty_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keep this paired with the removal in onPause, so registration and removal happen the same
        // number of times.
        PlaylistStore.getInstance(getActivity()).addChangeListener(this);
    }

    public void showCursor(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        PlaylistStore.getInstance(getActivity()).removeChangeListener(this);
    }

    protected void notifySelected(ScaleRecord scale) {
        listener.onPlaylistChosen(scale);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        adapter.changeCursor(null);
    }

    @Override
    public void onChanged() {
        // Uses loader id 0, the same id started in onActivityCreated, with this fragment as
        // callbacks, whenever the store reports a change.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before the loader is started, because onLoadFinished hands the
        // cursor straight to it. listView comes from onCreateView, so that must already have run.
        adapter = createAdapter();
        listView.setListAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    protected abstract CursorListAdapter createAdapter();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without SelectionListener fails here at attach time rather than at the first
            // selection.
            listener = (CursorListFragment.SelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Listener");
        }
    }
}
