/*
 * Edits one playlist named by the "playlist_id" extra: its name in a text field and its scales in
 * a drag-sortable list. Scales are queried through a loader whose cursor goes to ScaleListAdapter.
 * Every store change, whether a drag moving a scale or a confirmed removal, is followed by
 * restartLoader(0) so the list is queried again. Deleting the only remaining scale asks instead to
 * delete the whole playlist, and confirming that closes the activity. A changed name is saved in
 * onPause.
 */
package com.melvario.scales.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import adapter.CursorListAdapter;
import app.scales.BaseActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.melvario.scales.ScaleSettings;
import com.melvario.scales.listutils.MyListView;
import com.mobeta.android.dslv.DragSortListView;
import app.db.PlaylistStore;
import app.metronome.ScaleRecord;

import com.melvario.scales.R;

public class EditPlaylistActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, ConfirmDeletePlaylistDialog.Listener, ConfirmDeleteScaleDialog.Listener {

  /**
   * Called by the list when a dragged row is dropped, with the old and new positions.
   */
  private DragSortListView.DropListener dropListener =
      this::onItemMoved;

  /**
   * Lets the adapter's row listeners reach the enclosing activity's delete dialog.
   */
  static void confirmDeleteScale(EditPlaylistActivity editPlaylistActivity, ScaleSettings scale) {
    editPlaylistActivity.showDeleteDialog(scale);
  }

  class ScaleListAdapter extends CursorListAdapter {
    public ScaleListAdapter(Context context, Cursor c) {
      super(context, c, 0);
    }


    class ViewHolder {
      View rowView;
      View deleteButton;
      TextView detailsView;
      ScaleSettings scale;
    }

    /**
     * Joins, in order, the start note label, scale type, octave count and start octave, so a start
     * octave of 4 ends the text with "start 4".
     */
    private String formatScaleDescription(ScaleSettings scale) {
      return String.format("%1$s %2$s, %3$s octave, start %4$s",
          scale.getStartNoteLabel(),
          scale.getScaleType(),
          String.valueOf(scale.getOctaves()),
          String.valueOf(scale.getStartOctave()));
    }

    private void onDeleteClicked(ViewHolder holder, View view) {
      EditPlaylistActivity.confirmDeleteScale(EditPlaylistActivity.this, holder.scale);
    }

    /**
     * Rows are recycled, so the scale is refreshed on the holder here. The delete listener set
     * once in newView reads holder.scale and so acts on the scale the row now shows.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      ViewHolder holder = (ViewHolder) view.getTag();
      ScaleSettings scale = PlaylistStore.scaleFromCursor(cursor);
      holder.scale = scale;
      holder.detailsView.setText(formatScaleDescription(scale));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.playlist_scale_row, viewGroup, false);

      ViewHolder holder = new ViewHolder();
      holder.rowView = view;
      holder.deleteButton = view.findViewById(R.id.delete_button);
      holder.deleteButton.setOnClickListener((View v) -> {
        onDeleteClicked(holder, v);
      });
      holder.detailsView = view.findViewById(R.id.text_name);
      view.setTag(holder);
      return view;
    }
  }


  private ScaleRecord playlist;
  private CursorListAdapter adapter;
  private EditText nameEdit;
  private MyListView listView;

  /**
   * Finishes with result 10 when the extra is absent, and with 11 when the id is -1, which is also
   * the value left if reading it throws ClassCastException. It finishes with 12 when the store has
   * no such playlist. Each of these cases returns null.
   */
  private ScaleRecord loadPlaylist() {
    Bundle extras = getIntent().getExtras();
    if (extras == null || !extras.containsKey("playlist_id")) {
      setResult(10);
      finish();
      return null;
    }
    long databaseId = -1;
    try {
      databaseId = extras.getLong("playlist_id", -1);
    } catch (ClassCastException ex) {
    }
    if (databaseId == -1) {
      setResult(11);
      finish();
      return null;
    }

    ScaleRecord playlist = PlaylistStore.getInstance(this).getPlaylist(databaseId);
    if (playlist == null) {
      setResult(12);
      finish();
      return null;
    }
    return playlist;
  }

  /**
   * With exactly one row left, the dialog gets the playlist's bundle rather than the scale's, and
   * its confirmation arrives in onPlaylistDeleteConfirmed. Otherwise ConfirmDeleteScaleDialog
   * answers in onScaleDeleteConfirmed.
   */
  private void showDeleteDialog(ScaleSettings scale) {
    if (adapter.getCount() == 1) {
      ConfirmDeleteLastScaleDialog dialog = new ConfirmDeleteLastScaleDialog();
      dialog.setArguments(playlist.toBundle());
      dialog.show(getSupportFragmentManager(), "confirm_delete_last_scale");
    } else {
      ConfirmDeleteScaleDialog dialog = new ConfirmDeleteScaleDialog();
      dialog.setArguments(scale.toBundle());
      dialog.show(getSupportFragmentManager(), "confirm_delete_scale");

    }
  }

  @Override
  public void onPlaylistDeleteConfirmed(ScaleRecord playlist, boolean deleteConfirmed) {
    if (deleteConfirmed) {
      PlaylistStore.getInstance(this).deletePlaylist(playlist);
      finish();
    }
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    return PlaylistStore.getInstance(this).getPlaylistScales(playlist);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    setCursor(loader, (Cursor) data);
  }

  public void setCursor(Loader loader, Cursor data) {
    adapter.changeCursor(data);
  }

  /**
   * The store is updated first so that the restarted loader 0 reads the new order.
   */
  public void onItemMoved(int from, int to) {
    PlaylistStore.getInstance(this).moveScale(playlist, from, to);
    LoaderManager.getInstance(this).restartLoader(0, null, this);
  }

  @Override
  public void onScaleDeleteConfirmed(ScaleSettings scale, boolean deleteConfirmed) {
    if (deleteConfirmed) {
      PlaylistStore.getInstance(this).removeScale(playlist, scale);
      LoaderManager.getInstance(this).restartLoader(0, null, this);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
    adapter.changeCursor(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    playlist = loadPlaylist();
    // loadPlaylist has already called finish, so no layout is set up.
    if (playlist == null) {
      return;
    }
    setContentView(R.layout.edit_playlist);

    nameEdit = findViewById(R.id.title_edit);
    nameEdit.setText(playlist.getName());

    listView = findViewById(R.id.list_scales);
    listView.useDragSortList();

    // The adapter starts without a cursor. onLoadFinished hands the query result to it through
    // setCursor.
    adapter = new ScaleListAdapter(this, null);
    listView.setListAdapter(adapter);

    DragSortListView ddlv = (DragSortListView) listView.findViewById(android.R.id.list);
    ddlv.setItemsCanFocus(true);

    ddlv.setDropListener(dropListener);

    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Writes to the store only when the text differs from the playlist's current name.
    if (!nameEdit.getText().toString().equals(playlist.getName())) {
      PlaylistStore.getInstance(this).renamePlaylist(playlist, nameEdit.getText().toString());
    }
  }
}
