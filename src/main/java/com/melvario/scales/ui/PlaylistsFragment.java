/*
 * Lists the saved playlists inside CursorListFragment, using a PlaylistAdapter built without a
 * cursor. Each row has three actions. Tapping the row passes its playlist to notifySelected, and
 * the delete button opens ConfirmDeletePlaylistDialog with the playlist's bundle. The edit button
 * starts EditPlaylistActivity with the playlist's database id under "playlist_id", the key that
 * activity reads.
 */
package com.melvario.scales.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.CursorListAdapter;
import app.db.PlaylistStore;
import app.metronome.ScaleRecord;

import com.melvario.scales.R;

public class PlaylistsFragment extends CursorListFragment {
    public void confirmDelete(ScaleRecord scaleRecord) {
        // The dialog casts its host activity to ConfirmDeletePlaylistDialog.Listener on attach.
        // Any activity hosting this fragment must implement it, or the dialog throws
        // ClassCastException.
        ConfirmDeletePlaylistDialog dlg = new ConfirmDeletePlaylistDialog();
        dlg.setArguments(scaleRecord.toBundle());
        dlg.show(getParentFragmentManager(), "confirm_delete_dialog");
    }

    public void openPlaylist(ScaleRecord scaleRecord) {
        Intent intent = new Intent(getActivity(), EditPlaylistActivity.class);
        intent.putExtra("playlist_id", scaleRecord.getDatabaseId());
        startActivity(intent);
    }

    class PlaylistAdapter extends CursorListAdapter {
        public PlaylistAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }


        class ViewHolder {
            View rowView;
            View deleteButton;
            View editButton;
            TextView nameView;
            ScaleRecord playlist;
        }

        private void onRowClicked(ViewHolder holder, View view) {
            notifySelected(holder.playlist);
        }

        private void onDeleteClicked(ViewHolder holder, View view) {
            confirmDelete(holder.playlist);
        }

        private void onEditClicked(ViewHolder holder, View view) {
            openPlaylist(holder.playlist);
        }

        /**
         * Rows are recycled, so each bind replaces holder.playlist. The three click listeners made
         * in newView read it at click time and act on the playlist now shown.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ScaleRecord playlist = PlaylistStore.playlistFromCursor(cursor);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.playlist = playlist;
            holder.nameView.setText(playlist.getName());
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.playlists_row, viewGroup, false);

            ViewHolder holder = new ViewHolder();
            holder.rowView = view;
            view.setOnClickListener(v -> {
                onRowClicked(holder, v);
            });
            holder.nameView = view.findViewById(R.id.text_name);
            holder.deleteButton = view.findViewById(R.id.delete_button);
            holder.deleteButton.setOnClickListener((View v) -> {
                onDeleteClicked(holder, v);
            });
            holder.editButton = view.findViewById(R.id.edit_button);
            holder.editButton.setOnClickListener((View v) -> {
                onEditClicked(holder, v);
            });
            view.setTag(holder);
            return view;
        }
    }

    @Override
    protected CursorListAdapter createAdapter() {
        // Starts with a null cursor; row data appears only once a cursor is set on the adapter.
        return new PlaylistAdapter(getActivity(), null);
    }
}
