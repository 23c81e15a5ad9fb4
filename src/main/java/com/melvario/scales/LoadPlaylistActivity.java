/*
 * Hosts a PlaylistsFragment and returns the playlist the user picks to the calling activity. The
 * record travels as Bundle extras with RESULT_OK. The activity also receives the outcome of the
 * delete-confirmation dialog and removes the playlist only when the user confirms.
 */
package com.melvario.scales;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.db.PlaylistStore;
import app.metronome.ScaleRecord;
import app.scales.BaseActivity;

import com.melvario.scales.ui.ConfirmDeletePlaylistDialog;
import com.melvario.scales.ui.CursorListFragment;
import com.melvario.scales.ui.PlaylistsFragment;

public class LoadPlaylistActivity extends BaseActivity implements CursorListFragment.SelectionListener, ConfirmDeletePlaylistDialog.Listener {
    @Override
    public void onPlaylistDeleteConfirmed(ScaleRecord scaleRecord, boolean z) {
        // When z is false, the dialog was declined, and the store is left as it was.
        if (z) {
            PlaylistStore.getInstance(this).deletePlaylist(scaleRecord);
        }
    }

    @Override
    public void onPlaylistChosen(ScaleRecord scaleRecord) {
        Intent intent = new Intent();
        intent.putExtras(scaleRecord.toBundle());
        // -1 is Activity.RESULT_OK. The caller rebuilds the ScaleRecord from the extras written by
        // toBundle.
        setResult(-1, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_playlists);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, new PlaylistsFragment());
        transaction.commit();
    }
}
