/*
 * Drives the scale player service the way the app does: the service is created and bound, and the
 * main looper is idled so the view model receives the controller. Audio written to the shadow
 * AudioTrack is captured as raw bytes. Tests steer playback through the controller, preference
 * changes, broadcasts and the notification. They check the results by counting captured frames, by
 * reading the foreground notification, or by building a second controller that reads back what was
 * saved.
 */
package com.melvario.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.db.PlaylistStore;
import app.scales.Fresh;
import app.metronome.ScaleRecord;

import engine.PlayerViewModel;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import playback.PlaybackService;
import playback.PlaybackViewModel;

@RunWith(RobolectricTestRunner.class)
public class ScalePlayerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Called from the audio thread while the test thread resets or reads the buffer, so both sides
     * lock on the stream.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, data, format) -> {
        synchronized (pcm) {
            pcm.write(data, 0, data.length);
        }
    };
    private ServiceController<ScalePlayerService> service;
    private ScalePlayerController controller;

    @Before
    public void startService() throws Exception {
        Fresh.settings();
        // The content intent carried in the bind intent is what the foreground notification later
        // exposes as its contentIntent.
        Intent bind = new Intent(app, ScalePlayerService.class).putExtra(PlaybackService.EXTRA_CONTENT_INTENT,
                PendingIntent.getActivity(app, 0, new Intent(app, ScalesAppActivity.class), PendingIntent.FLAG_IMMUTABLE));
        service = Robolectric.buildService(ScalePlayerService.class, bind).create().bind();
        // Makes bindService calls for this component inside the app connect to the binder of the
        // service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScalePlayerService.class), service.get().onBind(bind));
        PlaybackViewModel viewModel = new PlayerViewModel();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        viewModel.start(activity, null, ScalePlayerService.class, ScalePlayerService::sendEndPlayback);
        // The bind connection and the controller's LiveData are delivered on the main looper, so
        // the controller can only be read after idling.
        idle();
        controller = (ScalePlayerController) viewModel.getController().getValue();
        ShadowAudioTrack.addAudioDataListener(recorder);
    }

    @After
    public void stop() {
        // The listener registry is static, so leaving the listener attached would keep recording
        // into this buffer during later tests.
        ShadowAudioTrack.removeAudioDataListener(recorder);
        controller.getPlayer().stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shownNotification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * Plays the scale to its end and returns how many frames were written.
     */
    private int playToEnd() throws InterruptedException {
        synchronized (pcm) {
            pcm.reset();
        }
        controller.play();
        idle();
        // Waits up to about 10 seconds (1000 polls of 10 ms), idling the main looper between polls
        // so that end-of-playback callbacks posted there can run.
        for (int i = 0; i < 1000 && controller.isPlaying(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(controller.isPlaying());
        // Bytes are halved on the basis of two bytes per frame.
        return pcm.size() / 2;
    }

    @Test
    public void notificationAndBroadcastsControlPlayback() {
        assertNotNull(controller);
        // Looping keeps the scale from ending on its own while the test toggles playback.
        prefs.edit().putBoolean("prefLoop", true).commit();
        idle();
        controller.togglePlayStop();
        idle();
        assertTrue(controller.isPlaying());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Scales Practice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play/stop", notification.actions[0].title.toString());
        assertNotNull(notification.contentIntent);

        // Each play/stop broadcast flips the state; the notification stays posted while playback
        // is stopped.
        app.sendBroadcast(new Intent("com.gartetec.scales.action.play_stop"));
        idle();
        assertFalse(controller.isPlaying());
        assertNotNull(shownNotification());
        app.sendBroadcast(new Intent("com.gartetec.scales.action.play_stop"));
        idle();
        assertTrue(controller.isPlaying());

        // Ending playback, unlike the toggle, removes the notification and has the service stop
        // itself.
        ScalePlayerService.sendEndPlayback(app);
        idle();
        assertFalse(controller.isPlaying());
        assertEquals(null, shownNotification());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void preferencesReachWhatIsPlayed() throws Exception {
        PlayerControls player = controller.getPlayer();
        player.setBpm(600);
        int withCountIn = playToEnd();
        prefs.edit().putBoolean("prefCountin", false).commit();
        idle();
        // At 600 bpm a beat lasts 0.1 s, so 44100 / 10 = 4410 frames. A scale is 16 beats (70560
        // frames), and the count-in of the first run adds 4 more beats, for 88200 frames.
        int beat = 44100 / 10;
        assertEquals(16 * beat, playToEnd());
        assertEquals(20 * beat, withCountIn);
        // These bytes from the default instrument are kept so the test can show that changing the
        // instrument changes the audio.
        byte[] piano = pcm.toByteArray();
        prefs.edit().putString("prefInstrument", "73").commit();
        idle();
        playToEnd();
        assertFalse(java.util.Arrays.equals(piano, pcm.toByteArray()));

        // C in octave 6 combined with a C5 transposition falls outside the playable range, so the
        // player falls back to the default C4 major.
        player.setSettings(new ScaleSettings("Major", "C", 6, 1));
        prefs.edit().putString("prefInstrumentTuning", "C5").commit();
        idle();
        assertEquals("the scale went out of range and the default came back",
                new ScaleSettings("Major", "C", 4, 1), player.getSettings());
    }

    @Test
    public void continuousPlayGoesThroughThePlaylistOnce() throws Exception {
        PlayerControls player = controller.getPlayer();
        ScaleRecord playlist = PlaylistStore.getInstance(app).createPlaylist("Warm-up");
        for (String note : new String[] {"C", "D", "E"}) {
            PlaylistStore.getInstance(app).addScale(playlist, new ScaleSettings("Major", note, 4, 1));
        }
        prefs.edit().putBoolean("prefCountin", false).commit();
        player.setPlaylist(playlist);
        player.setContinuous(true);
        player.setBpm(600);
        idle();
        // Three scales of 16 beats at 4410 frames each, with no count-in, give 211680 frames.
        // Afterwards the player is back on the first scale of the playlist.
        assertEquals(3 * 16 * 44100 / 10, playToEnd());
        assertEquals(new ScaleSettings("Major", "C", 4, 1), player.getSettings());
    }

    @Test
    public void newPlayerRestoresWhatStopSaved() throws Exception {
        PlayerControls player = controller.getPlayer();
        ScaleRecord playlist = PlaylistStore.getInstance(app).createPlaylist("Warm-up");
        PlaylistStore.getInstance(app).addScale(playlist, new ScaleSettings("Major", "G", 3, 2));
        player.setBpm(92);
        // Shuffle is on, but the playlist has one scale, so the current scale is still G major.
        player.setShuffled(true);
        player.setPlaylist(playlist);
        idle();
        assertEquals(new ScaleSettings("Major", "G", 3, 2), player.getSettings());
        player.savePreferences();

        // A second controller over the same service reads back what savePreferences stored: the
        // tempo, the playlist and the current scale.
        PlayerControls restored = new ScalePlayerController(service.get(), service.get()).getPlayer();
        idle();
        assertEquals(92, restored.getBpm());
        assertTrue(restored.hasPlaylist());
        assertEquals(new ScaleSettings("Major", "G", 3, 2), restored.getSettings());
    }
}
