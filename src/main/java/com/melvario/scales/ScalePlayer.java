/*
 * Plays practice scales through a metronome and a soundfont click source, and can step through a
 * playlist of scales kept in a ScaleCycle. play() opens an audio output whose beat listener
 * forwards each beat to a Handler, creates the click source, and starts tickBeat on a new thread.
 * Beats update the highlighted note and beatIndex. When tempo.start returns true, advance() runs
 * on the main thread to stop and, in continuous mode, step or replay. Playlists are subscribed to
 * through the callbacks, and their scales arrive in applyScaleList. State is published through
 * LiveData, and every view update is skipped while no view is attached.
 */
package com.melvario.scales;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import audio.AudioOutput;
import music.Config;
import audio.TickListener;
import app.db.PlaylistStore;
import app.scales.AudioEngineFactory;
import app.metronome.Metronome;
import app.metronome.ScaleRecord;
import app.metronome.ScaleRegistry;
import app.settings.SettingsRepository;
import synth.AudioTracker;
import synth.ClickSource;
import synth.SoundFont;
import synth.SoundFontLoader;

class ScalePlayer implements PlayerControls, PlaylistStore.PlaylistListener {
    /**
     * PAUSED comes from stopAudio and keeps beatIndex; STOPPED comes from stop, which also resets
     * it.
     */
    enum PlayerState {
        STOPPED, PAUSED, PLAYING
    }

    private final SoundFont soundFont;
    private final ScaleCallbacks callbacks;
    private final SettingsRepository settingsRepository;
    private final Context context;

    /**
     * Attached and detached by setListener, and null while no screen is bound.
     */
    private ScalesViewController view;

    private final Metronome tempo;
    /**
     * The user's loop choice, kept apart from the metronome's loop flag, which continuous mode
     * forces off.
     */
    private boolean holdAtEnd;
    private ScaleRecord activePlaylist;
    private boolean continuous;
    private boolean random;

    /**
     * Replaced on each play and cleared by stopAudio. onBeat compares against it to drop beats
     * from an earlier run.
     */
    private BeatListener beatListener;

    private ClickSource sequencer;
    private AudioOutput audioOutput;
    /**
     * Index of the last beat reported by onBeat. It is kept across stopAudio so a paused scale
     * resumes there, and stop resets it to 0.
     */
    private int beatIndex = 0;

    private ScaleSettings scale;

    /**
     * The loaded playlist scales with a current position. It is null when no playlist is active or
     * when playlist mode was left.
     */
    private ScaleCycle scaleSequence;

    /**
     * Holds PlayerState values, which ScalePlayerController maps to host callbacks.
     */
    private final MutableLiveData state = new MutableLiveData();
    /**
     * Posts view updates and advance() to the main thread from the beat thread and from
     * synchronized sections.
     */
    private final MainThreadExecutor taskRunner;

    ScalePlayer(Context context, InputStream soundFontStream, SettingsRepository settingsRepository,
                ScaleCallbacks callbacks) {
        // Uses the application context, so the player does not hold an activity or service.
        this.context = context.getApplicationContext();
        this.tempo = new Metronome();
        // One note per beat.
        tempo.setNotesPerBeat(1);
        // Runs before taskRunner and settingsRepository are assigned. This works only because scale
        // and view are still null, so applyScale() neither calls stop() nor reads settingsRepository.
        applyScale(null);
        this.taskRunner = new MainThreadExecutor();
        // The soundFont field is still unset here, so loadSoundFont parses the stream.
        this.soundFont = loadSoundFont(soundFontStream);
        this.settingsRepository = settingsRepository;
        this.callbacks = callbacks;
        state.setValue(PlayerState.STOPPED);
    }

    /**
     * Any exception from the engine factory shows an audio error, posts STOPPED and returns false,
     * so play() stops there. The settings argument only reaches BeatListener, which does not keep
     * it.
     */
    private boolean startAudio(ScaleSettings scaleSettings) {
        try {
            beatListener = new BeatListener(scaleSettings);
            audioOutput = AudioEngineFactory.getInstance().createEngine(
                    44100, beatListener);
            return true;
        } catch (Exception e) {
            if (view != null) {
                view.showAudioError();
            }
            state.postValue(PlayerState.STOPPED);
            sequencer = null;
            return false;
        }
    }

    private void reloadScale() {
        // A null scale, or one the metronome rejects, is replaced by the saved settings or the
        // default. The octave error is shown only when a rejected scale existed, and the
        // replacement is not checked again.
        if (scale == null || !tempo.accepts(scale.getScale())) {
            if (view != null && scale != null) {
                view.showOctaveError(scale);
            }
            scale = ScaleSettings.loadOrDefault(
                    PreferenceManager.getDefaultSharedPreferences(context));
        }
    }

    private void showPaused() {
        if (view != null) {
            view.showPlayIcon();
        }
    }

    /**
     * Runs on the thread started by play(). The output and sequencer are read under the lock that
     * play() and stopAudio() hold; if stopAudio() has already cleared them, nothing plays. When
     * tempo.start returns true, advance() is posted to the main thread.
     */
    private void tickBeat() {
        final AudioOutput output;
        final ClickSource clicks;
        synchronized (this) {
            output = audioOutput;
            clicks = sequencer;
        }
        if (clicks != null && tempo.start(output, clicks, scale.getScale(), beatIndex)) {
            taskRunner.runOnMainThread(this::advance);
        }
    }

    private void resetBeatDisplay() {
        if (view != null) {
            view.highlightNote(-1);
        }
    }

    /**
     * Receives the playlist's scales from callbacks.loadScales. An empty list leaves playlist
     * mode; the subscription is dropped and the view reset only while a view is attached.
     */
    private void applyScaleList(List<ScaleSettings> scales) {
        if (scales.size() == 0) {
            scaleSequence = null;
            if (view != null) {
                unsubscribePlaylist();
                view.resetState();
            }
            return;
        }

        scaleSequence = new ScaleCycle(scales);
        // If the current scale is not in the list, the cycle's current entry becomes the scale;
        // otherwise the current scale keeps its place.
        if (!scaleSequence.select(scale)) {
            applyScale(scaleSequence.getCurrent());
        }
        // The shuffle order follows the current random flag.
        scaleSequence.reorder(random);

        if (view != null) {
            if (activePlaylist != null) {
                view.showTitle(activePlaylist.getName());
            }

            view.setPlaylistAdapter(scaleSequence.getAdapter());
        }
    }

    /**
     * Called once a scale finishes. At the last scale without hold it only steps; otherwise it steps
     * and plays again.
     */
    private void advance() {
        // stop() resets beatIndex to 0, so any replay starts from the first note.
        stop();
        if (scaleSequence == null || !continuous) {
            return;
        }
        // Example: with continuous on and hold off, on the last of three scales nextScale moves
        // the cycle and loads that scale but nothing plays, so continuous playback ends. With hold
        // on, it plays again.
        if (!holdAtEnd && scaleSequence.isLast()) {
            nextScale();
        } else {
            nextScale();
            play();
        }
    }

    private void applyScale(ScaleSettings scale) {
        // No stop happens during construction, when no scale exists yet.
        if (this.scale != null) {
            stop();
        }
        this.scale = scale;
        if (this.scale == null) {
            // A null argument means load the saved settings, falling back to the defaults when
            // they are invalid.
            try {
                this.scale = ScaleSettings.load(
                        PreferenceManager.getDefaultSharedPreferences(context));
            } catch (Config.NoteException | ScaleSettings.InvalidScaleException e) {
                this.scale = ScaleSettings.loadOrDefault(
                        PreferenceManager.getDefaultSharedPreferences(context));
            }
        }
        // reloadScale then checks that the metronome accepts the scale.
        reloadScale();
        updateView();
    }

    private void setTempoHold(boolean holdAtEnd) {
        this.tempo.setLoop(holdAtEnd);
    }

    /**
     * Drops the listener registration and forgets the playlist, after which hasPlaylist() reports
     * false.
     */
    private void unsubscribePlaylist() {
        if (activePlaylist != null) {
            callbacks.removePlaylistListener(this, activePlaylist);
            activePlaylist = null;
        }
    }

    private void updateView() {
        if (view != null && scale != null) {
            // Tuning and pitch are read fresh from the repository each time, so setPitch only
            // needs to call this method.
            Config tuning = settingsRepository.getTuning();
            int pitch = settingsRepository.getPitch();
            view.updateScale(scale, tuning, pitch);
        }
    }

    /**
     * Called by the controller's destroy. Only the playlist subscription is released here.
     */
    public void release() {
        unsubscribePlaylist();
    }

    protected SoundFont loadSoundFont(InputStream soundFontStream) {
        // Returns the font already held. During construction the field is still null, so the
        // stream is parsed. A read failure becomes an unchecked exception.
        if (soundFont != null) {
            return soundFont;
        }
        try {
            final SoundFontLoader loader = new SoundFontLoader();
            loader.read(soundFontStream);
            return loader.getSoundFont();
        } catch (IOException e) {
            throw new RuntimeException("Failed to load soundfont");
        }
    }

    /**
     * Synchronized with play() and tickBeat's read, so the output and the click source are cleared
     * as a unit.
     */
    synchronized void stopAudio() {
        // Clearing the listener makes pending beat messages from this run fail the beatListener ==
        // this check in onBeat.
        beatListener = null;
        taskRunner.runOnMainThread(this::showPaused);
        if (sequencer != null) {
            tempo.stop();
            sequencer = null;
        }
        if (audioOutput != null) {
            audioOutput.shutdown(false);
            audioOutput = null;
        }
        // PAUSED keeps beatIndex, and stop() follows this with STOPPED.
        state.postValue(PlayerState.PAUSED);
    }

    LiveData getStateLiveData() {
        return state;
    }

    PlayerState currentState() {
        // An unset value counts as STOPPED. postValue updates getValue only once the main thread
        // runs the posted task, so this can lag just after play or stop.
        PlayerState ret = (PlayerState) state.getValue();
        return ret != null ? ret : PlayerState.STOPPED;
    }

    /**
     * Reads the keys written by savePreferences(). The default is 60, and a playlist id of -1 means
     * no playlist.
     */
    public void restorePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setBpm(prefs.getInt("bpm", 60));
        setShuffled(prefs.getBoolean("prefRandom", false));
        setContinuous(prefs.getBoolean("prefContinuous", false));

        long playlistId = prefs.getLong("active_playlist_id", -1L);
        if (playlistId == -1L) {
            if (view != null) {
                view.resetState();
            }
            return;
        }
        // The saved name defaults to empty. setPlaylist then subscribes to the record and loads
        // its scales.
        setPlaylist(new ScaleRecord(prefs.getString("active_playlist_name", ""), playlistId));
    }

    synchronized void play() {
        // Returns quietly when there is no scale or the engine fails.
        if (scale == null || !startAudio(scale) || audioOutput == null) {
            return;
        }

        // The click source plays the soundfont into the new output's track.
        final AudioTracker tracker = new AudioTracker(audioOutput.getTrack(), false);
        sequencer = new ClickSource(tracker, soundFont);
        state.postValue(PlayerState.PLAYING);

        if (view != null) {
            view.showStopIcon();
            // beatIndex + 1 matches onBeat's offset: a fresh start (beatIndex 0) highlights 1, and
            // a resume after beat 3 highlights 4.
            view.highlightNote(beatIndex + 1);
        }

        // The beat thread starts last, once the output and the click source are in place for
        // tickBeat to read.
        new Thread(this::tickBeat).start();
    }

    @Override
    public void savePreferences() {
        // Writes the keys that restorePreferences reads, and the scale saves its own keys. A
        // missing playlist is stored as id -1, with the old name left in place. apply() writes in
        // the background.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (scale != null) {
            scale.save(prefs);
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("prefContinuous", continuous);
        editor.putBoolean("prefRandom", random);
        editor.putInt("bpm", tempo.getBpm());
        if (activePlaylist != null) {
            editor.putLong("active_playlist_id", activePlaylist.getDatabaseId());
            editor.putString("active_playlist_name", activePlaylist.getName());
        } else {
            editor.putLong("active_playlist_id", -1L);
        }
        editor.apply();
    }

    @Override
    public void validateScale() {
        final ScaleRegistry scaleRegistry = ScaleRegistry.getInstance();
        // Example: with three octave counts in the registry, a scale of four octaves, or a scale
        // type without a generator, is replaced by the saved or default settings.
        if (scale == null ||
                scaleRegistry.getGenerator(scale.getScaleType()) == null ||
                scale.getOctaves() > scaleRegistry.getOctaveCounts().length) {
            setSettings(ScaleSettings.loadOrDefault(
                    PreferenceManager.getDefaultSharedPreferences(context)));
        }
    }

    @Override
    public void selectScaleAt(int position) {
        // Positions index the adapter that the cycle supplied to the view.
        if (scaleSequence != null) {
            setSettings(scaleSequence.getScale(position));
        }
    }

    /**
     * Moves the subscription from the old record to the new one; reloadPlaylist() then loads its
     * scales into applyScaleList().
     */
    @Override
    public void setPlaylist(ScaleRecord playlist) {
        if (activePlaylist != null) {
            callbacks.removePlaylistListener(this, activePlaylist);
        }
        activePlaylist = playlist;
        callbacks.addPlaylistListener(this, activePlaylist);
        reloadPlaylist();
    }

    @Override
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
        // Continuous mode turns the metronome loop off whatever holdAtEnd is, and leaving
        // continuous mode restores holdAtEnd.
        if (continuous) {
            setTempoHold(false);
        } else {
            setTempoHold(holdAtEnd);
        }
        if (view != null) {
            view.selectContinuous(continuous);
        }
    }

    @Override
    synchronized public void stop() {
        // Both PAUSED and STOPPED are posted. Because postValue delivers only the latest pending
        // value, observers may see just STOPPED.
        stopAudio();
        state.postValue(PlayerState.STOPPED);
        beatIndex = 0;
        taskRunner.runOnMainThread(this::resetBeatDisplay);
    }

    @Override
    public void setLoop(boolean loop) {
        this.holdAtEnd = loop;
        // holdAtEnd is always stored, but the metronome loops only outside continuous playlist
        // play. Example: with continuous on and a playlist, setLoop(true) stores hold for
        // advance() but sets the metronome loop off.
        if (scaleSequence == null || !continuous) {
            setTempoHold(loop);
        } else {
            setTempoHold(false);
        }
    }

    @Override
    public void setBpm(int bpm) {
        tempo.setBpm(bpm);
        if (view != null) {
            view.setTempoText(bpm);
        }
    }

    @Override
    public int getBpm() {
        return tempo.getBpm();
    }

    @Override
    public void onPlaylistUpdated(ScaleRecord updated) {
        // Updates are ignored while no playlist is active.
        if (activePlaylist == null) {
            return;
        }

        // The record is replaced only when its name changes, and the scales are reloaded in both
        // cases.
        if (!activePlaylist.getName().equals(updated.getName())) {
            activePlaylist = updated;
            if (view != null) {
                view.showTitle(updated.getName());
            }
        }

        reloadPlaylist();
    }

    @Override
    public void setTuning(Config tuning) {
        if (tuning == null) {
            return;
        }
        // A new tuning can make the metronome reject the current scale, so reloadScale runs before
        // the view refresh.
        tempo.applySettings(tuning);
        reloadScale();
        updateView();
    }

    /**
     * Steps to the next playlist scale. It does nothing without a playlist.
     */
    @Override
    public void nextScale() {
        final ScaleCycle currentSequence = this.scaleSequence;
        if (currentSequence == null) {
            return;
        }
        currentSequence.next();
        applyScale(currentSequence.getCurrent());
    }

    @Override
    public void setCountIn(boolean countIn) {
        tempo.setCountIn(countIn);
    }

    @Override
    public void setSettings(ScaleSettings settings) {
        applyScale(settings);
        if (scaleSequence != null && !scaleSequence.select(scale)) {
            if (view != null) {
                unsubscribePlaylist();
                view.resetState();
            }
            scaleSequence = null;
            return;
        }
        if (scaleSequence != null) {
            scaleSequence.reorder(random);
        }
    }

    /**
     * Toggles between playing and stopAudio().
     */
    @Override
    synchronized public void togglePlayback() {
        // Stopping through stopAudio keeps beatIndex, so the next toggle resumes from the last
        // highlighted note.
        if (currentState() != PlayerState.PLAYING) {
            play();
        } else {
            stopAudio();
        }
    }

    @Override
    public void setPitch(Integer pitch) {
        // The value is ignored, because updateView reads the pitch from the repository.
        if (pitch == null) {
            return;
        }
        updateView();
    }

    @Override
    public void setShuffled(boolean shuffled) {
        this.random = shuffled;
        if (scaleSequence != null) {
            scaleSequence.reorder(random);
        }
        if (view != null) {
            view.selectShuffled(random);
        }
    }

    @Override
    public void onPlaylistDeleted() {
        // Leaves playlist mode, while the current scale stays.
        unsubscribePlaylist();
        if (view != null) {
            view.resetState();
        }
        scaleSequence = null;
    }

    @Override
    public void previousScale() {
        final ScaleCycle currentSequence = this.scaleSequence;
        if (currentSequence == null) {
            return;
        }
        currentSequence.previous();
        applyScale(currentSequence.getCurrent());
    }

    @Override
    public boolean hasPlaylist() {
        return activePlaylist != null;
    }

    @Override
    public void setListener(ScalesViewController view) {
        this.view = view;

        // A newly attached view receives the whole current state: tempo, scale, toggles, the play
        // or stop icon, and either the playlist or a reset.
        if (view != null) {
            view.setTempoText(tempo.getBpm());
            updateView();
            view.selectContinuous(continuous);
            view.selectShuffled(random);
            if (currentState() == PlayerState.PLAYING) {
                view.showStopIcon();
            } else {
                view.showPlayIcon();
            }

            if (scaleSequence != null && activePlaylist != null) {
                view.showTitle(activePlaylist.getName());
                view.setPlaylistAdapter(scaleSequence.getAdapter());
            } else {
                view.resetState();
            }
        }
    }

    @Override
    public ScaleSettings getSettings() {
        return scale;
    }

    @Override
    public void setInstrument(Integer instrument) {
        tempo.setAccentSound(instrument);
    }

    @Override
    public void reloadPlaylist() {
        // Without an active playlist nothing loads.
        if (activePlaylist != null) {
            callbacks.loadScales(activePlaylist, this::applyScaleList);
        }
    }

    private final class BeatListener implements TickListener {
        /**
         * The no-argument Handler uses the Looper of the thread that called play(), so onBeat runs
         * on that thread rather than in the audio callback.
         */
        private final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                onBeat(message.arg1);
            }
        };

        private BeatListener(ScaleSettings correspondingSettings) {
        }

        private void onBeat(int beat) {
            // Beats arriving after the metronome stopped, from a replaced listener, or with a
            // negative index are dropped.
            if (tempo.isStopped()) {
                return;
            }

            if (beatListener == this && view != null && beat >= 0) {
                view.highlightNote(beat + 1);
                // Kept for resuming, since play() highlights beatIndex + 1 and passes beatIndex to
                // tempo.start.
                beatIndex = beat;
            }
        }

        @Override
        public void onTick(long time, Object metadata) {
            // Only Integer metadata carries a beat index, and arg1 carries it to the Handler.
            if (metadata instanceof Integer) {
                Message message = handler.obtainMessage();
                message.arg1 = (int) metadata;
                handler.sendMessage(message);
            }
        }
    }
}
