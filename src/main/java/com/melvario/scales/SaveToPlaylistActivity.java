/*
 * Hosts a PlaylistFragment for choosing the playlist to save into. The chosen ScaleRecord goes
 * back to the caller as Bundle extras with RESULT_OK (-1), and the activity then finishes.
 */
package com.melvario.scales;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.metronome.ScaleRecord;
import app.scales.BaseActivity;

import com.melvario.scales.ui.CursorListFragment;
import com.melvario.scales.ui.PlaylistFragment;

public class SaveToPlaylistActivity extends BaseActivity implements CursorListFragment.SelectionListener {
    @Override
    public void onPlaylistChosen(ScaleRecord scaleRecord) {
        Intent intent = new Intent();
        intent.putExtras(scaleRecord.toBundle());
        // The caller's onActivityResult receives the record's toBundle extras in its data intent.
        setResult(-1, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_playlists);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, new PlaylistFragment());
        transaction.commit();
    }
}
