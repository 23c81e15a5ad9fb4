/*
 * A playback service whose player is a ScalePlayerController. createPlayer connects that
 * controller to live settings (pitch, tuning, count-in, instrument, loop), so each change is
 * pushed into its PlayerControls. SessionCallbacks gives the base service two fixed media-session
 * states, one for stopped and one for playing. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, turns the play_stop and end_playback actions into calls on the controller.
 * sendEndPlayback is the static way to send the second of these actions.
 */
package com.melvario.scales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.media.session.PlaybackStateCompat;

import app.scales.DatabaseProvider;
import app.settings.SettingsRepository;

import compat.ReceiverCompat;

import playback.NotificationProvider;
import playback.PlaybackService;
import playback.Player;

public class ScalePlayerService extends PlaybackService {
    /**
     * Set only in createPlayer. Until then it is null, and the receiver ignores every broadcast.
     */
    private ScalePlayerController playback;
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives before createPlayer has run does nothing, rather than
            // failing on a null controller.
            if (ScalePlayerService.this.playback != null) {
                String action = intent.getAction();
                // An intent with no action matches neither branch and is dropped.
                if (action == null) {
                    return;
                }
                if (action.equals("com.gartetec.scales.action.play_stop")) {
                    ScalePlayerService.this.playback.togglePlayStop();
                } else if (action.equals("com.gartetec.scales.action.end_playback")) {
                    ScalePlayerService.this.playback.endPlayback();
                }
            }
        }
    };

    public ScalePlayerService() {
        super(new SessionCallbacks());
    }

    /**
     * Both states are built once in the constructor and returned as the same objects on every
     * call.
     */
    private static class SessionCallbacks implements PlaybackService.StateProvider {
        private final PlaybackStateCompat playState;
        private final PlaybackStateCompat stopState;

        private SessionCallbacks() {
            // When stopped, the session offers play and play/pause, with playback speed 0 and an
            // unknown position.
            this.stopState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                    .setState(PlaybackStateCompat.STATE_STOPPED,
                            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0.0f)
                    .build();
            // When playing, the session offers stop, pause and play/pause, with speed 1.
            this.playState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                    .setState(PlaybackStateCompat.STATE_PLAYING,
                            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                    .build();
        }

        @Override
        public PlaybackStateCompat getPlayState() {
            return playState;
        }

        @Override
        public PlaybackStateCompat getStopState() {
            return stopState;
        }
    }

    /**
     * Reaches this service's receiver only while the service is created, because the receiver
     * exists only between onCreate and onDestroy.
     */
    public static void sendEndPlayback(Context context) {
        context.sendBroadcast(new Intent("com.gartetec.scales.action.end_playback"));
    }

    @Override
    protected NotificationProvider createNotification() {
        return new PlayerNotification(this);
    }

    @Override
    protected Player createPlayer() {
        // The controller is stored before it is returned, so the receiver can reach the same
        // instance.
        this.playback = new ScalePlayerController(this, this);
        final PlayerControls player = this.playback.getPlayer();
        SettingsRepository database = DatabaseProvider.getDatabase(this);
        // Each observer is tied to the service's lifecycle. It receives the current value and
        // every later change, and it casts the untyped value to the type that each player setter
        // expects.
        database.getPitchData().observe(this, obj -> player.setPitch((Integer) obj));
        database.getTuningData().observe(this, obj -> player.setTuning((music.Config) obj));
        database.getCountInData().observe(this, obj -> player.setCountIn(((Boolean) obj).booleanValue()));
        database.getInstrumentData().observe(this, obj -> player.setInstrument((Integer) obj));
        database.getLoopData().observe(this, obj -> player.setLoop(((Boolean) obj).booleanValue()));
        return this.playback;
    }

    @Override
    public Intent getServiceIntent() {
        return new Intent(this, ScalePlayerService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        // The maximum priority makes this receiver first in line when the broadcast is delivered
        // in order.
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("com.gartetec.scales.action.play_stop");
        intentFilter.addAction("com.gartetec.scales.action.end_playback");
        ReceiverCompat.registerReceiver(this, this.stopReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration made after
        // super.onCreate.
        unregisterReceiver(this.stopReceiver);
        super.onDestroy();
    }
}
