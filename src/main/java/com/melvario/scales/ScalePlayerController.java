/*
 * Adapts ScalePlayer to the PlaybackController base. The constructor builds the player from the
 * service's application context, the Instruments.SF2 asset, the database and the playlist store.
 * It then forwards the player's state changes to the host and restores the saved preferences.
 * play, pause, isPlaying and destroy delegate to the player, and pause uses stopAudio so the beat
 * position is kept.
 */
package com.melvario.scales;

import android.content.Context;

import java.io.IOException;

import app.db.PlaylistStore;
import app.scales.DatabaseProvider;
import playback.PlaybackController;
import playback.PlaybackHost;

class ScalePlayerController extends PlaybackController {
    private final ScalePlayer scalePlayer;

    ScalePlayerController(PlaybackHost host, ScalePlayerService service) {
        super(host);

        final Context context = service.getApplicationContext();
        try {
            this.scalePlayer = new ScalePlayer(
                    context,
                    context.getAssets().open("Instruments.SF2"),
                    DatabaseProvider.getDatabase(context),
                    new ScaleLoaderCallbacks(PlaylistStore.getInstance(context)));
            // Observed with the service as lifecycle owner. PLAYING and PAUSED map directly, while
            // STOPPED or any other value calls onStopped.
            scalePlayer.getStateLiveData().observe(service, playerState -> {
                if (playerState == ScalePlayer.PlayerState.PLAYING) {
                    host.onPlaying();
                } else if (playerState == ScalePlayer.PlayerState.PAUSED) {
                    host.onPaused();
                } else {
                    host.onStopped();
                }
            });
        } catch (IOException e) {
            throw new RuntimeException("Failed to load soundfont");
        }
        scalePlayer.restorePreferences();
    }

    @Override
    public void play() {
        scalePlayer.play();
    }

    @Override
    public void destroy() {
        scalePlayer.release();
    }

    @Override
    public void setEnabled(boolean enable) {
    }

    @Override
    protected boolean isPlaying() {
        return scalePlayer.currentState() == ScalePlayer.PlayerState.PLAYING;
    }

    @Override
    protected void pause() {
        scalePlayer.stopAudio();
    }

    PlayerControls getPlayer() {
        return scalePlayer;
    }
}
