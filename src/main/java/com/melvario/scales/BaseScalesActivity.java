/*
 * Hosts the scale-practice screen. It wires a navigation drawer, an options menu and the playback
 * controls to a player obtained from a shared view model, and it acts as the PromptManager host
 * for the intro, help and info dialogs. onCreate starts the view model with a pending intent back
 * to this activity and the service class. Each controller the view model emits goes to bindPlayer,
 * which builds the view controller and registers it as the player's listener. The selector screens
 * return through onActivityResult under request codes 1 (scale), 2 (tempo) and 3 (playlist). The
 * stateSaved flag, set in onSaveInstanceState and cleared in onPostResume, gates the help and
 * intro dialogs.
 */
package com.melvario.scales;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.melvario.scales.settings.ScalesPreferencesActivity;
import com.melvario.scales.ui.BPMSelectorActivity;
import com.melvario.scales.ui.InstructionsActivity;
import com.melvario.scales.ui.ScaleSelectorActivity;

import music.Config;
import engine.PlayerViewModel;
import extras.InfoDialog;
import extras.LinkLauncher;
import app.metronome.ScaleRecord;
import playback.PlaybackViewModel;
import prompt.PromptManager;
import prompt.PromptTrigger;
import app.tutorial.HelpFragment;
import app.tutorial.PrimaryIntroFragment;
import app.tutorial.SecondaryIntroFragment;
import util.ResourceCache;

import dialogs.ButtonDialog;
import dialogs.DialogButton;

public abstract class BaseScalesActivity extends AppCompatActivity
        implements PromptManager.Host {
    /**
     * Created in bindPlayer, and null until a controller with a player arrives.
     */
    private ScalesViewController playbackView;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set from the controller in bindPlayer. The menu and the openers check it for null because
     * the controller arrives through LiveData after onCreate. The button handlers are wired in
     * bindPlayer, so they only exist once it is set.
     */
    private PlayerControls player;
    /**
     * Lets PromptManager.maybeShow run only on the first onPostResume of this activity instance.
     */
    boolean firstRun = true;
    /**
     * True between onSaveInstanceState and the next onPostResume. Showing a DialogFragment in that
     * window would commit a transaction after state loss, which FragmentManager rejects.
     */
    private boolean stateSaved = false;

    /**
     * Positive-button callback of the rationale dialog. Both arguments are ignored, and it issues
     * the same request, code 5, as the direct path in checkNotificationPermission.
     */
    private void requestNotificationPermission(ButtonDialog dialog, DialogButton action) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 5);
    }

    private void onScaleClicked(View view) {
        openScaleSelector();
    }

    private void onBpmClicked(View view) {
        openBpmSelector();
    }

    private void onPlayClicked(View view) {
        togglePlayback();
    }

    /**
     * stop() also rewinds the beat.
     */
    private void onStopClicked(View view) {
        player.stop();
    }

    private void onPlaylistClicked(View view) {
        openPlaylistPicker();
    }

    private void onNextClicked(View view) {
        player.nextScale();
    }

    private void onPreviousClicked(View view) {
        player.previousScale();
    }

    /**
     * position is the row in the playlist list and goes straight to the player's cycle.
     */
    private void onScaleSelected(AdapterView<?> adapterView, View view, int position, long id) {
        player.selectScaleAt(position);
    }

    /**
     * player is assigned before the null check, so a controller without a player clears it and
     * leaves any earlier playbackView in place.
     */
    private void bindPlayer(DrawerLayout drawerLayout, ScalePlayerController controller) {
        this.player = controller.getPlayer();
        if (this.player == null) {
            return;
        }

        // Each button maps to a handler here, while the shuffle and continuous toggles go directly
        // to the player's setters.
        playbackView = new ScalesViewController(
                this,
                drawerLayout,
                this::onScaleClicked,
                this::onBpmClicked,
                this::onPlayClicked,
                this::onStopClicked,
                this::onPlaylistClicked,
                this::onNextClicked,
                this::onPreviousClicked,
                this::onScaleSelected,
                player::setShuffled,
                player::setContinuous
        );
        // Registering the view makes the player push its current tempo, scale, toggles, play icon
        // and playlist into it at once.
        player.setListener(playbackView);

        // The menu depends on the player's playlist and on the panel state, so it is rebuilt once
        // both exist.
        invalidateOptionsMenu();
    }

    /**
     * Runs on every play or stop toggle. Below API 33 there is no runtime notification permission,
     * and when the permission is granted it does nothing. If a rationale should be shown, a dialog
     * explains it first and asks only on OK; otherwise the request goes straight out.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    new ButtonDialog.Builder(this)
                            .content(R.string.rationale_notifications, false)
                            .positiveText(android.R.string.ok)
                            .negativeText(android.R.string.cancel)
                            .onPositive(this::requestNotificationPermission)
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 5);
                }
            }
        }
    }

    private void openPlaylistPicker() {
        Intent intent = new Intent(this, LoadPlaylistActivity.class);
        // Request code 3 routes the chosen record to setPlaylist in onActivityResult.
        startActivityForResult(intent, 3);
    }

    /**
     * Sends the current settings as extras so the selector opens on them, and code 1 brings the
     * edited bundle back. Without a player or settings nothing opens.
     */
    private void openScaleSelector() {
        if (player == null) {
            return;
        }
        final ScaleSettings scale = player.getSettings();
        if (scale == null) {
            return;
        }
        Intent intent = new Intent(this, ScaleSelectorActivity.class);
        intent.putExtras(scale.toBundle());
        startActivityForResult(intent, 1);
    }

    private void openBpmSelector() {
        if (player == null) {
            return;
        }
        Intent intent = new Intent(this, BPMSelectorActivity.class);
        // The selector receives the current tempo under the same bpm key that onActivityResult
        // reads back for code 2.
        intent.putExtra("bpm", player.getBpm());
        startActivityForResult(intent, 2);
    }

    private void togglePlayback() {
        // The permission check runs even when no player is bound, and on both play and stop.
        checkNotificationPermission();
        if (player != null) {
            player.togglePlayback();
        }
    }

    @Override
    public final void showHelpDialog(String tag) {
        if (canShowDialog()) {
            new HelpFragment().show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public boolean canShowDialog() {
        return !stateSaved && !isFinishing();
    }

    @Override
    public void dismissDialog(String tag) {
        // dismissAllowingStateLoss lets this work after onSaveInstanceState, whereas the show
        // calls are guarded by canShowDialog.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean isDialogShowing(String tag) {
        // Any fragment still registered under the tag counts as showing.
        return getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    protected void openSettings() {
        Intent intent = new Intent(this, ScalesPreferencesActivity.class);
        startActivity(intent);
    }

    protected void reloadPlaylist() {
        if (player == null) {
            return;
        }
        player.reloadPlaylist();
    }

    public void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void openInstructions() {
        startActivity(new Intent(this, InstructionsActivity.class));
    }

    /**
     * Unmatched or failed results fall through to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For code 1, a bundle that ScalePlayer settings parsing rejects is ignored, and the
        // method still returns without calling super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                final Bundle results = data.getExtras();
                if (results != null) {
                    try {
                        if (player != null) {
                            player.setSettings(ScaleSettings.fromBundle(results));
                        }
                    } catch (Config.NoteException | ScaleSettings.InvalidScaleException ignored) {
                    }
                    return;
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                final Bundle r = data.getExtras();
                // A result with no extras returns here without reaching super, unlike code 1,
                // where it falls through.
                if (r == null) {
                    return;
                }
                // Bundle.getInt yields 0 if the key is absent.
                int tempo = r.getInt("bpm");
                if (player != null) {
                    player.setBpm(tempo);
                }
                return;
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle results = data.getExtras();
                if (results == null) {
                    return;
                }
                // The record rebuilt from the bundle becomes the active playlist; setPlaylist
                // subscribes to it and loads its scales.
                ScaleRecord selectedScaleRecord = ScaleRecord.fromBundle(results);
                if (player != null) {
                    player.setPlaylist(selectedScaleRecord);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.play_scales_layout2);

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With a transparent scrim the content stays visible while the drawer is open. The toggle
        // drives the home button as the drawer indicator.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        this.drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);

        final int pendingIntentFlags;
        // A clone of the launch intent, flagged to clear the task and start this activity as a new
        // single top instance, so firing it rebuilds the task with this screen.
        final Intent intent = (Intent) getIntent().clone();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        // FLAG_IMMUTABLE exists from API 23, and later platform versions require an explicit
        // mutability flag.
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // With request code 987 and FLAG_UPDATE_CURRENT, recreating the activity replaces the
        // extras of the existing pending intent rather than adding another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this.getApplicationContext(),
                987,
                intent,
                pendingIntentFlags);

        // The view model is scoped to this activity, so it survives configuration changes and
        // keeps the same controller.
        final PlaybackViewModel sharedPlayerViewModel =
                new ViewModelProvider(this).get(PlayerViewModel.class);
        // start receives the pending intent and the service class, together with the service's
        // end-playback hook.
        sharedPlayerViewModel.start(
                this, pendingIntent, ScalePlayerService.class, ScalePlayerService::sendEndPlayback);
        // Every emitted controller goes through bindPlayer, so a new one rebinds the view
        // controller.
        sharedPlayerViewModel.getController().observe(
                this,
                controller -> bindPlayer(drawerLayout, (ScalePlayerController) controller));

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Home-as-up shows the indicator that drawerToggle draws, and the app icon is hidden.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids must match onOptionsItemSelected: 8 calls previousScale() and 7 calls
        // nextScale().
        if (playbackView != null && !playbackView.isExtraPanelShown() &&
                player != null && player.hasPlaylist()) {
            // setShowAsAction(2) is SHOW_AS_ACTION_ALWAYS. It keeps these two icons in the bar
            // while a playlist is loaded and the extra panel is closed.
            MenuItem restartItem = menu.add(100, 8, 0, R.string.title_restart);
            restartItem.setIcon(R.drawable.icon_restart2);
            restartItem.setShowAsAction(2);

            MenuItem skipBackMenu = menu.add(100, 7, 0, R.string.title_skip_back);
            skipBackMenu.setIcon(R.drawable.icon_previous2);
            skipBackMenu.setShowAsAction(2);
        }

        MenuItem playlistButton = menu.add(0, 1, 0, R.string.title_playlists);
        playlistButton.setIcon(R.drawable.icon_quaver);
        // The playlist entry goes in the bar when the extra panel is open or no playlist is
        // active. With a playlist active and the panel closed it stays in the overflow, where the
        // two skip icons take the space.
        if (playbackView != null && playbackView.isExtraPanelShown()) {
            playlistButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (player != null) {
            if (!player.hasPlaylist()) {
                playlistButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        // Order value 2 places settings and instructions before the about, share and pro entries
        // in the overflow.
        menu.add(0, 2, 2, R.string.title_settings);

        menu.add(0, 3, 3, R.string.title_about);
        menu.add(0, 4, 3, R.string.title_share_settings);
        menu.add(0, 6, 2, R.string.title_instructions);
        menu.add(0, 5, 3, R.string.title_pro);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears ResourceCache and detaches the view, so later player callbacks find a null view
        // and skip their UI work.
        ResourceCache.clear();
        if (player != null) {
            player.setListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The drawer toggle consumes the home button first.
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        if (menuItem.getItemId() == 1) {
            openPlaylistPicker();
            return true;
        } else if (menuItem.getItemId() == 2) {
            openSettings();
            return true;
        } else if (menuItem.getItemId() == 3) {
            openAbout();
            return true;
        } else if (menuItem.getItemId() == 4) {
            LinkLauncher.share(this, null, null);
            return true;
        } else if (menuItem.getItemId() == 6) {
            openInstructions();
            return true;
        } else if (menuItem.getItemId() == 5) {
            LinkLauncher.open(this, null, null);
            return true;
        } else if (menuItem.getItemId() == 8) {
            if (player != null) {
                player.previousScale();
            }
            return true;
        } else if (menuItem.getItemId() == 7) {
            if (player != null) {
                player.nextScale();
            }
            return true;
        } else if (menuItem.getItemId() == 101) {
            openOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // Saving on pause writes the values that restorePreferences reads each time the screen
        // leaves the foreground.
        if (player != null) {
            player.savePreferences();
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Syncs the indicator with the drawer state restored after onCreate.
        drawerToggle.syncState();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared here, after the fragments are resumed, so dialogs may be shown again.
        stateSaved = false;
        if (firstRun) {
            firstRun = false;
            // PromptManager receives this activity as its Host, so it can call back into the
            // intro, help and info dialog methods.
            PromptManager.maybeShow(new PromptTrigger(this), this, true);
        }
        // Rebuilds the menu in case the playlist changed while the screen was away.
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void showSecondaryIntro(String tag) {
        if (canShowDialog()) {
            new SecondaryIntroFragment().show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public final boolean isBelowLimit(long j) {
        // The negation of hasReachedLimit, so 18 is below the limit and 19 is not.
        return !hasReachedLimit(j);
    }

    protected void validateScale() {
        if (player != null) {
            player.validateScale();
        }
    }

    @Override
    public final void showPrimaryIntro(String tag) {
        if (canShowDialog()) {
            new PrimaryIntroFragment().show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void showInfoDialog(String tag) {
        InfoDialog.newInstance(getString(R.string.app_name)).show(getSupportFragmentManager(), tag);
    }

    @Override
    public final boolean hasReachedLimit(long j) {
        // The threshold 19 is inclusive: 18 returns false, while 19 and above return true.
        return j >= 19;
    }
}
