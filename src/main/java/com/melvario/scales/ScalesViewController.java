/*
 * Binds the main scale screen's views and turns playback and settings events into view updates.
 * The constructor finds each view, connects the click and spinner listeners, fills the order and
 * repeat spinners, and chooses one StateListener for the rest of its life. PlaceholderState is
 * chosen when the layout has a tablet_panel; it drives an in-layout title and next/previous
 * buttons. Otherwise TitleState writes to the activity title. resetState and showTitle always go
 * through that chosen state. updateScale refreshes the score, the title, the transposition labels
 * and the reference-pitch label from a ScaleSettings.
 */
package com.melvario.scales;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.scales.SymbolFormatter;
import app.tutorial.DrawerTutorialFragment;

import com.melvario.scales.widgets.ScoreViewNew2;

import java.util.Locale;

class ScalesViewController {
    /**
     * Parsed once for the class. updateScale transposes it into the note whose frequency the
     * reference-pitch label shows.
     */
    private static final music.Config referenceNote = music.Config.parse("A4");
    private final FragmentActivity activity;
    /**
     * Fixed at construction from whether the layout contains tablet_panel. It decides both the
     * state strategy and whether TitleState sets the activity title.
     */
    private final boolean hasExtraPanel;
    private final TextView tempoText;
    private final TextView referencePitchText;
    private final ScoreViewNew2 scoreView;
    private final TextView concertPitchText;
    private final TextView transposedText;
    private final TextView titleText;
    private final ListView playlistView;
    private final Resources resources;
    /**
     * Assigned once in the constructor, so the layout style cannot change for the controller's
     * lifetime.
     */
    private final StateListener state;
    private final Spinner repeatSpinner;
    private final Spinner orderSpinner;
    private final ImageButton playButton;

    /**
     * on is true only when the spinner's item at position 1 is selected; any other position gives
     * false.
     */
    interface SelectionListener {
        void onSelected(boolean on);
    }

    /**
     * clear() runs from resetState and show(title) from showTitle, so each layout handles both the
     * empty state and the titled state.
     */
    interface StateListener {
        void clear();

        void show(String title);
    }

    /**
     * Reports playlist state through the playlist title view and the next/previous buttons of a
     * layout that has the extra panel.
     */
    class PlaceholderState implements StateListener {
        private TextView hintText;
        private View firstButton;
        private View secondButton;

        /**
         * The first listener goes to the title view, the second to next_button and the third to
         * previous_button.
         */
        PlaceholderState(View view, View.OnClickListener hintListener, View.OnClickListener nextListener, View.OnClickListener previousListener) {
            this.hintText = (TextView) view.findViewById(R.id.active_playlist_title);
            this.hintText.setOnClickListener(hintListener);
            this.firstButton = view.findViewById(R.id.next_button);
            this.firstButton.setOnClickListener(nextListener);
            this.secondButton = view.findViewById(R.id.previous_button);
            this.secondButton.setOnClickListener(previousListener);
        }

        @Override
        public void clear() {
            this.hintText.setText(R.string.playlist_hint);
            this.hintText.setTextColor(ScalesViewController.this.resources.getColor(R.color.playlist_hint_empty));
            this.firstButton.setEnabled(false);
            this.secondButton.setEnabled(false);
            // Removing the adapter lets the ListView fall back to its empty_playlist view.
            ScalesViewController.this.playlistView.setAdapter(null);
            if (ScalesViewController.this.repeatSpinner != null) {
                // GONE, so the hidden spinners take no layout space.
                ScalesViewController.this.repeatSpinner.setVisibility(View.GONE);
            }
            if (ScalesViewController.this.orderSpinner != null) {
                ScalesViewController.this.orderSpinner.setVisibility(View.GONE);
            }
        }

        /**
         * Leaves the list adapter alone; setPlaylistAdapter supplies the entries separately.
         */
        @Override
        public void show(String title) {
            this.hintText.setText(title);
            this.hintText.setTextColor(ScalesViewController.this.resources.getColor(R.color.playlist_hint_title));
            this.firstButton.setEnabled(true);
            this.secondButton.setEnabled(true);
            if (ScalesViewController.this.repeatSpinner != null) {
                ScalesViewController.this.repeatSpinner.setVisibility(View.VISIBLE);
            }
            if (ScalesViewController.this.orderSpinner != null) {
                ScalesViewController.this.orderSpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports playlist state through the activity's title bar. invalidateOptionsMenu rebuilds the
     * menu after each change.
     */
    class TitleState implements StateListener {
        TitleState() {
        }

        @Override
        public void clear() {
            // With no playlist, the activity title goes back to the app name.
            ScalesViewController.this.activity.setTitle(R.string.app_name);
            ScalesViewController.this.playlistView.setAdapter(null);
            ScalesViewController.this.activity.invalidateOptionsMenu();
            if (ScalesViewController.this.repeatSpinner != null) {
                ScalesViewController.this.repeatSpinner.setVisibility(View.GONE);
            }
            if (ScalesViewController.this.orderSpinner != null) {
                ScalesViewController.this.orderSpinner.setVisibility(View.GONE);
            }
        }

        @Override
        public void show(String title) {
            if (ScalesViewController.this.repeatSpinner != null) {
                ScalesViewController.this.repeatSpinner.setVisibility(View.VISIBLE);
            }
            if (ScalesViewController.this.orderSpinner != null) {
                ScalesViewController.this.orderSpinner.setVisibility(View.VISIBLE);
            }
            if (!ScalesViewController.this.isExtraPanelShown()) {
                ScalesViewController.this.activity.setTitle(title);
            }
            ScalesViewController.this.activity.invalidateOptionsMenu();
        }
    }

    /**
     * The playlist, next and previous listeners go to PlaceholderState. shuffleListener hears the
     * order spinner and continuousListener the repeat spinner.
     */
    ScalesViewController(FragmentActivity activity, View view, View.OnClickListener scaleListener, final View.OnClickListener bpmListener, final View.OnClickListener playListener, View.OnClickListener stopListener, View.OnClickListener playlistListener, View.OnClickListener nextListener, View.OnClickListener previousListener, AdapterView.OnItemClickListener onItemClickListener, final SelectionListener shuffleListener, final SelectionListener continuousListener) {
        this.activity = activity;
        // findViewById returns null when the id is missing, so this detects which layout was
        // inflated.
        this.hasExtraPanel = view.findViewById(R.id.tablet_panel) != null;
        this.resources = view.getResources();
        this.scoreView = (ScoreViewNew2) view.findViewById(R.id.music_display);
        this.titleText = (TextView) view.findViewById(R.id.configure_scale);
        this.titleText.setOnClickListener(scaleListener);
        this.concertPitchText = (TextView) view.findViewById(R.id.concert_pitch);
        this.transposedText = (TextView) view.findViewById(R.id.instrument_tuning);
        this.referencePitchText = (TextView) view.findViewById(R.id.reference_pitch);
        View tempoView = view.findViewById(R.id.tempo_text);
        // View.findViewById matches the view itself before its children. When tempo_text is itself
        // a TextView, tempoText and tempoView are therefore the same view.
        this.tempoText = (TextView) tempoView.findViewById(R.id.tempo_text);
        tempoView.setOnClickListener(bpmListener);
        this.playButton = (ImageButton) view.findViewById(R.id.play_button);
        this.playButton.setOnClickListener(playListener);
        view.findViewById(R.id.stop_button).setOnClickListener(stopListener);
        this.playlistView = (ListView) view.findViewById(android.R.id.list);
        // The ListView shows empty_playlist whenever its adapter is null or empty, as happens
        // after clear().
        this.playlistView.setEmptyView(view.findViewById(R.id.empty_playlist));
        this.playlistView.setOnItemClickListener(onItemClickListener);
        this.orderSpinner = (Spinner) view.findViewById(R.id.spinner_order);
        // Both spinners use the same item and dropdown layouts. Only the choice arrays differ.
        ArrayAdapter orderAdapter = ArrayAdapter.createFromResource(this.orderSpinner.getContext(), R.array.order_choices, R.layout.spinner_item);
        orderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.orderSpinner.setAdapter(orderAdapter);
        this.repeatSpinner = (Spinner) view.findViewById(R.id.spinner_repeat);
        ArrayAdapter repeatAdapter = ArrayAdapter.createFromResource(this.repeatSpinner.getContext(), R.array.repeat_choices, R.layout.spinner_item);
        repeatAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.repeatSpinner.setAdapter(repeatAdapter);
        // Changing the selection from code also fires these listeners, which is how selectShuffled
        // and selectContinuous report their changes.
        this.orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
                shuffleListener.onSelected(i == 1);
            }

            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        this.repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
                continuousListener.onSelected(i == 1);
            }

            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        // The state depends on the same tablet_panel check as hasExtraPanel.
        if (isExtraPanelShown()) {
            this.state = new PlaceholderState(view, playlistListener, nextListener, previousListener);
        } else {
            this.state = new TitleState();
        }
    }

    /**
     * The format resource receives two arguments: the note name with its octave, then the
     * frequency. Digits follow the default locale.
     */
    private CharSequence formatReferencePitch(Resources resources, music.Config config, int frequency) {
        // The formatted string is converted by SymbolFormatter.fromHtmlWithSymbols into the
        // CharSequence that is displayed.
        return SymbolFormatter.fromHtmlWithSymbols(String.format(Locale.getDefault(), resources.getString(R.string.reference_pitch_format), SymbolFormatter.formatWithOctave(config.getName(), config.getOctave()), frequency));
    }

    /**
     * A null num hides the text with INVISIBLE, which keeps its space, so the layout does not
     * shift.
     */
    private void showReferencePitch(music.Config config, Integer num) {
        TextView textView = this.referencePitchText;
        // Layouts without a reference_pitch view skip this step entirely.
        if (textView != null) {
            if (num != null) {
                textView.setText(formatReferencePitch(this.resources, config, num.intValue()));
                this.referencePitchText.setVisibility(View.VISIBLE);
                return;
            }
            textView.setVisibility(View.INVISIBLE);
        }
    }

    private void showSlidingPaneHint() {
        new DrawerTutorialFragment().show(this.activity.getSupportFragmentManager(), "sliding_pane_hint");
    }

    /**
     * Delegates to the chosen state: PlaceholderState restores the hint text and disables the nav
     * buttons, while TitleState restores the app name. Both drop the adapter and hide the
     * spinners.
     */
    void resetState() {
        this.state.clear();
    }

    void setTempoText(int bpm) {
        // For example, 120 bpm gives "♩=120", with digits in the default locale.
        this.tempoText.setText(String.format(Locale.getDefault(), "♩=%d", bpm));
    }

    void showPlayIcon() {
        // The toggler is updated before the button icon. The null check allows a layout without
        // play_button, although the constructor sets its listener directly.
        PlaybackToggler.setPlaying(this.activity, false);
        ImageButton imageButton = this.playButton;
        if (imageButton != null) {
            imageButton.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Selects only when the position differs. A change fires the spinner's listener, which reports
     * back through continuousListener.
     */
    void selectContinuous(boolean continuous) {
        if (continuous && this.repeatSpinner.getSelectedItemPosition() != 1) {
            this.repeatSpinner.setSelection(1);
        } else if (!continuous && this.repeatSpinner.getSelectedItemPosition() != 0) {
            this.repeatSpinner.setSelection(0);
        }
    }

    void showStopIcon() {
        PlaybackToggler.setPlaying(this.activity, true);
        ImageButton imageButton = this.playButton;
        if (imageButton != null) {
            imageButton.setImageResource(R.drawable.ic_stop);
        }
    }

    /**
     * Passing null empties the list and shows the empty_playlist view.
     */
    void setPlaylistAdapter(ListAdapter listAdapter) {
        this.playlistView.setAdapter(listAdapter);
    }

    /**
     * Same guard as selectContinuous. A change is reported through shuffleListener.
     */
    void selectShuffled(boolean shuffled) {
        if (shuffled && this.orderSpinner.getSelectedItemPosition() != 1) {
            this.orderSpinner.setSelection(1);
        } else if (!shuffled && this.orderSpinner.getSelectedItemPosition() != 0) {
            this.orderSpinner.setSelection(0);
        }
    }

    /**
     * The state is updated first, then the first-playlist hint is checked.
     */
    void showTitle(String title) {
        this.state.show(title);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // The sliding pane hint is shown only the first time a playlist is shown
        if (defaultSharedPreferences.getBoolean("is_first_playlist", true)) {
            // The flag is cleared before the hint is posted, so even if the dialog never appears,
            // it is not tried again.
            defaultSharedPreferences.edit().putBoolean("is_first_playlist", false).apply();
            // Posting defers the dialog until after the current main-thread work, including the
            // state update above.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ScalesViewController.this.showSlidingPaneHint();
                }
            });
        }
    }

    boolean isExtraPanelShown() {
        return this.hasExtraPanel;
    }

    void showAudioError() {
        Toast.makeText(this.activity, "Sorry, can't start playback because audio initialisation failed.", Toast.LENGTH_LONG).show();
    }

    /**
     * note goes straight to the score view. A layout without music_display ignores the call.
     */
    public void highlightNote(int note) {
        ScoreViewNew2 scoreView = this.scoreView;
        if (scoreView != null) {
            scoreView.setHighlightedNote(note);
        }
    }

    void showOctaveError(ScaleSettings scaleSettings) {
        // For example, 2 octaves, label C, type major and start octave 6 give "Can't play a 2
        // octave C major starting in octave 6 - ..." as an alert crouton.
        Crouton.makeText(this.activity, "Can't play a " + scaleSettings.getOctaves() + " octave " + scaleSettings.getStartNoteLabel() + " " + scaleSettings.getScaleType() + " starting in octave " + scaleSettings.getStartOctave() + " - the instrument transposition settings mean this scale goes too high or too low.", Style.ALERT).show();
    }

    /**
     * config is the instrument transposition and pitch the reference frequency. When the start note
     * cannot be transposed, the text falls back to "(not concert pitch)".
     */
    void updateScale(ScaleSettings scaleSettings, music.Config config, int pitch) {
        music.Config referencePitchNote;
        // The score is updated first, so it stays correct even if a later transposition throws.
        this.scoreView.setScale(scaleSettings.getScale());
        this.titleText.setText(String.format("%s %s", scaleSettings.getStartNoteLabel(), scaleSettings.getScaleType()));
        try {
            // The concert-pitch text is always set first. The block that follows only decides
            // whether it is visible.
            this.concertPitchText.setText(String.format("(%s concert pitch)", scaleSettings.getStartNote().transpose(music.Config.CONCERT_PITCH, config, 0).getName()));
        } catch (music.Config.NoteException unused) {
            this.concertPitchText.setText("(not concert pitch)");
        }
        // At concert pitch, both the "In ..." label and the concert-pitch label are hidden with
        // GONE.
        if (config.equals(music.Config.CONCERT_PITCH)) {
            this.transposedText.setVisibility(View.GONE);
            this.concertPitchText.setVisibility(View.GONE);
        } else {
            this.transposedText.setVisibility(View.VISIBLE);
            this.transposedText.setText(String.format("In %s", config.getName()));
            this.concertPitchText.setVisibility(View.VISIBLE);
        }
        try {
            // A NoteException here is rethrown unchecked, so updateScale fails instead of showing
            // the reference pitch.
            referencePitchNote = referenceNote.transpose(config, music.Config.CONCERT_PITCH, 0);
        } catch (music.Config.NoteException e) {
            throw new RuntimeException(e);
        }
        // pitch is an int, so the 0.1 tolerance hides the reference pitch only at exactly 440. For
        // example, 441 is shown and 440 is hidden.
        if (((double) Math.abs(pitch - 440)) > 0.1d) {
            showReferencePitch(referencePitchNote, pitch);
        } else {
            showReferencePitch(referencePitchNote, null);
        }
    }
}
