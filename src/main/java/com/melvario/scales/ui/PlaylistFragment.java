/*
 * Shows the store's playlists in the list set up by CursorListFragment and adds a button that
 * opens a name dialog for a new playlist. The dialog reports back through onNameEntered, which
 * asks the store to create the playlist and hands the result to notifySelected. Tapping a row
 * hands that row's record over the same way. Each row keeps a holder in its tag, so bindView can
 * refill a recycled row without looking up its views again.
 */
package com.melvario.scales.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.CursorListAdapter;
import app.db.PlaylistStore;
import app.metronome.ScaleRecord;
import com.melvario.scales.R;

public class PlaylistFragment  extends CursorListFragment implements
        NameInputDialog.Listener {

    private View newPlaylistButton;


    private void onNewPlaylistClicked(View v) {
        showNewPlaylistDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                            Bundle savedInstanceState) {
         View rootView =  super.onCreateView(inflater, container, savedInstanceState);

        // The button is part of the layout inflated by the base class, so it has to be made
        // visible here.
        newPlaylistButton = rootView.findViewById(R.id.new_playlist);
         newPlaylistButton.setVisibility(View.VISIBLE);
        newPlaylistButton.setOnClickListener( v -> onNewPlaylistClicked(v));

         return rootView;
    }

    @Override
    protected CursorListAdapter createAdapter() {
        return new PlaylistAdapter(getActivity(), null);
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.empty_playlist_list;
    }

    @Override
    public void onNameEntered(String name) {
        // The new record goes straight to the selection listener, just as if the user had tapped
        // it in the list.
        notifySelected(PlaylistStore.getInstance(getActivity()).createPlaylist(name));
    }

    public void showNewPlaylistDialog() {
        NameInputDialog dialog = new NameInputDialog();
        // Making this fragment the target lets the dialog reach it after it is shown; the request
        // code 0 is not checked in this class.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "new_playlist_fragment");
    }

    class PlaylistAdapter extends CursorListAdapter {
        class PlaylistViewHolder {
            View rowView;
            TextView titleView;
            ScaleRecord playlist;
        }

        public PlaylistAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Rows are recycled, so the record at the cursor's current position replaces whatever
            // the holder held before. A later click then reports the record that is shown now.
            ScaleRecord playlist = PlaylistStore.playlistFromCursor(cursor);
            final PlaylistViewHolder holder = (PlaylistViewHolder) view
                    .getTag();
            holder.playlist = playlist;
            holder.titleView.setText(playlist.getName());
        }

        @Override
        public View newView(Context context, Cursor cursor,
                             ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater
                    .inflate(R.layout.layout_playlist_item_row, parent,
                            false);

            final PlaylistViewHolder holder = new PlaylistViewHolder();
            holder.rowView = view;


            // The handler captures the holder rather than a record, so it sees whatever bindView
            // stored most recently.
            view.setOnClickListener((v) -> onRowClicked(holder, v));

            holder.titleView = (TextView) view.findViewById(R.id.title);

            view.setTag(holder);
            return view;
        }

        private void onRowClicked(PlaylistViewHolder holder, View view) {
            notifySelected(holder.playlist);
        }
    }

}
