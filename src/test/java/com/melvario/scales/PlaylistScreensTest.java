/*
 * End-to-end tests for playlists. A shared PlaylistStore is filled either directly or through the
 * screens, and the save, load, edit and main activities are driven with clicks, dialog buttons and
 * results. Edits made in one screen are checked in another, so several tests keep two activities
 * alive at once and idle the main looper between steps. Dialogs are found by tag in the fragment
 * manager and answered through their buttons.
 */
package com.melvario.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import app.db.PlaylistStore;
import app.metronome.ScaleRecord;

import com.melvario.scales.ui.EditPlaylistActivity;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    /**
     * Each test instance takes the store anew from that test's Application.
     */
    private final PlaylistStore store = PlaylistStore.getInstance(RuntimeEnvironment.getApplication());

    /**
     * A new row view is built from the adapter with no view to reuse. Clicks on it reach the
     * listeners the adapter sets, even though it is not the row on screen.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    private static void confirm(FragmentActivity activity, String tag) {
        // Showing a dialog commits a fragment transaction through the main looper. So the looper
        // is idled before the lookup, and again after the click so the confirmed action finishes.
        Launch.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(R.id.button_positive).performClick();
        Launch.idle();
    }

    /**
     * Each note becomes one Major scale with 4 and 1 as its remaining settings, added in the order
     * given.
     */
    private ScaleRecord playlist(String name, String... notes) throws Exception {
        ScaleRecord playlist = store.createPlaylist(name);
        for (String note : notes) {
            store.addScale(playlist, new ScaleSettings("Major", note, 4, 1));
        }
        return playlist;
    }

    /**
     * Menu item 1 starts an activity. Its intent is answered with RESULT_OK and the playlist's
     * bundle, as if a playlist had been picked there.
     */
    private static ScalesAppActivity mainWith(ScaleRecord playlist) throws Exception {
        ScalesAppActivity main = Launch.start(ScalesAppActivity.class).get();
        main.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtras(playlist.toBundle()));
        Launch.idle();
        return main;
    }

    private static String title(Activity main) {
        // Reads the main screen's shown scale title by raw id.
        return ((TextView) main.findViewById(2131296379)).getText().toString();
    }

    @Test
    public void aNewPlaylistIsNamedAndTakesEachScaleOnce() throws Exception {
        SaveToPlaylistActivity save = Robolectric.buildActivity(SaveToPlaylistActivity.class).setup().get();
        save.findViewById(R.id.new_playlist).performClick();
        Launch.idle();
        View dialog = save.getSupportFragmentManager().findFragmentByTag("new_playlist_fragment").getView();
        View ok = dialog.findViewById(2131296351);
        // The dialog's OK button stays disabled while the name field is empty.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(2131296599)).setText("Exam");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Confirming a name returns RESULT_OK, with the new playlist packed into the result
        // extras.
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        ScaleRecord exam = ScaleRecord.fromBundle(shadowOf(save).getResultIntent().getExtras());
        assertEquals("Exam", exam.getName());

        // D is added twice; the store keeps one copy, so two rows remain, with G last in insertion
        // order.
        for (String note : new String[] {"D", "G", "D"}) {
            store.addScale(exam, new ScaleSettings("Major", note, 4, 1));
        }
        android.database.Cursor rows = store.getPlaylistScales(exam).loadCursor();
        assertEquals(2, rows.getCount());
        rows.moveToLast();
        assertEquals(new ScaleSettings("Major", "G", 4, 1), PlaylistStore.scaleFromCursor(rows));
    }

    @Test
    public void aLoadedPlaylistIsPlayedInTurn() throws Exception {
        ScaleRecord warmUp = playlist("Warm-up", "C", "D", "E");
        LoadPlaylistActivity load = Robolectric.buildActivity(LoadPlaylistActivity.class).setup().get();
        Launch.idle();
        row(load, 0).performClick();
        // Clicking a row returns that playlist, matched by its database id.
        assertEquals(warmUp.getDatabaseId(), ScaleRecord.fromBundle(shadowOf(load).getResultIntent().getExtras()).getDatabaseId());

        ScalesAppActivity main = mainWith(warmUp);
        assertEquals("Warm-up", main.getTitle().toString());
        ListView drawer = main.findViewById(android.R.id.list);
        // The drawer lists the playlist's three scales and highlights row 0, the one shown.
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals(main.getColor(R.color.highlight), ((ColorDrawable) row(main, 0).getBackground()).getColor());
        assertEquals("C Major", title(main));
        // Menu items 7 and 8 change the shown scale: 7 once from C gives D, and 8 twice from there
        // gives E.
        main.onOptionsItemSelected(new RoboMenuItem(7));
        assertEquals("D Major", title(main));
        main.onOptionsItemSelected(new RoboMenuItem(8));
        main.onOptionsItemSelected(new RoboMenuItem(8));
        assertEquals("E Major", title(main));
        // Clicking drawer row 1 shows the second scale, D.
        drawer.performItemClick(row(main, 1), 1, 1);
        assertEquals("D Major", title(main));
    }

    @Test
    public void editingRenamesReordersAndRemoves() throws Exception {
        ScaleRecord warmUp = playlist("Warm-up", "C", "D", "E");
        ScalesAppActivity main = mainWith(warmUp);
        Intent intent = new Intent(main, EditPlaylistActivity.class).putExtra("playlist_id", warmUp.getDatabaseId());
        // The editor is built from a playlist_id extra while the main screen stays alive, so its
        // changes must reach the main screen through the store.
        ActivityController<EditPlaylistActivity> editor = Robolectric.buildActivity(EditPlaylistActivity.class, intent).setup();
        EditPlaylistActivity edit = editor.get();
        Launch.idle();
        ((EditText) edit.findViewById(2131296786)).setText("Daily");
        ((DragSortListView) edit.findViewById(android.R.id.list)).moveItem(0, 2);
        Launch.idle();
        ListAdapter drawer = ((ListView) main.findViewById(android.R.id.list)).getAdapter();
        assertEquals(new ScaleSettings("Major", "D", 4, 1), drawer.getItem(0));
        assertEquals(new ScaleSettings("Major", "C", 4, 1), drawer.getItem(2));

        row(edit, 0).findViewById(2131296400).performClick();
        confirm(edit, "confirm_delete_scale");
        // After the first delete, D, E, C becomes E, C.
        assertEquals(2, ((ListView) edit.findViewById(android.R.id.list)).getAdapter().getCount());
        row(edit, 0).findViewById(2131296400).performClick();
        confirm(edit, "confirm_delete_scale");
        // The new name is saved when the editor pauses, and the main screen's title follows after
        // idling.
        editor.pause();
        assertEquals("Daily", store.getPlaylist(warmUp.getDatabaseId()).getName());
        Launch.idle();
        assertEquals("Daily", main.getTitle().toString());

        row(edit, 0).findViewById(2131296400).performClick();
        // Deleting the only remaining scale asks under a different tag. It then finishes the
        // editor, deletes the playlist and resets the main screen's title.
        confirm(edit, "confirm_delete_last_scale");
        assertTrue(edit.isFinishing());
        assertNull(store.getPlaylist(warmUp.getDatabaseId()));
        assertEquals("Scales Practice", main.getTitle().toString());
    }

    @Test
    public void aShownPlaylistHearsOfRemovedAndMovedScales() throws Exception {
        ScaleRecord warmUp = playlist("Warm-up", "C", "D", "E");
        List<String> firstAndCount = new ArrayList<>();
        Loader<Cursor> shown = store.getPlaylistScales(warmUp);
        // Every cursor the loader delivers is recorded as its first scale's note followed by its
        // row count.
        shown.registerListener(0, (loader, rows) -> {
            rows.moveToFirst();
            firstAndCount.add(PlaylistStore.scaleFromCursor(rows).getStartNoteName() + rows.getCount());
        });
        shown.startLoading();
        store.removeScale(warmUp, new ScaleSettings("Major", "C", 4, 1));
        store.moveScale(warmUp, 0, 1);
        // C3 comes from the first load, D2 once C is removed, then E2 after moving position 0 to 1
        // swaps D and E. The test never idles, so it expects each delivery to happen within the
        // store call.
        assertEquals(Arrays.asList("C3", "D2", "E2"), firstAndCount);
    }

    /**
     * The list screen is paused and stopped the way starting another activity leaves it, so the
     * test can later restart and resume it as when returning.
     */
    private static ActivityController<EditPlaylistActivity> editRow(ActivityController<LoadPlaylistActivity> playlists, int position) {
        row(playlists.get(), position).findViewById(2131296428).performClick();
        Intent intent = shadowOf(playlists.get()).getNextStartedActivity();
        playlists.pause().stop();
        ActivityController<EditPlaylistActivity> editor = Robolectric.buildActivity(EditPlaylistActivity.class, intent).setup();
        Launch.idle();
        return editor;
    }

    @Test
    public void thePlaylistsScreenShowsWhatTheEditorChanged() throws Exception {
        playlist("Warm-up", "C", "D");
        playlist("Exam", "C");
        ActivityController<LoadPlaylistActivity> playlists = Robolectric.buildActivity(LoadPlaylistActivity.class).setup();
        Launch.idle();
        ActivityController<EditPlaylistActivity> editor = editRow(playlists, 0);
        ((EditText) editor.get().findViewById(2131296786)).setText("Daily");
        // The editor is taken through to destroy before the list screen is brought back.
        editor.pause().stop().destroy();
        playlists.restart().resume();
        Launch.idle();
        // Row 0 of the restarted list shows the name the editor saved.
        assertEquals("Daily", ((TextView) row(playlists.get(), 0).findViewById(2131296767)).getText().toString());

        editor = editRow(playlists, 1);
        row(editor.get(), 0).findViewById(2131296400).performClick();
        // Deleting Exam's only scale deletes Exam itself, so one playlist remains.
        confirm(editor.get(), "confirm_delete_last_scale");
        editor.pause().stop().destroy();
        playlists.restart().resume();
        Launch.idle();
        ListView list = playlists.get().findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void deletingFromTheListAsksFirst() throws Exception {
        playlist("Exam", "C");
        LoadPlaylistActivity load = Robolectric.buildActivity(LoadPlaylistActivity.class).setup().get();
        Launch.idle();
        // The delete control asks first, and the negative button keeps the playlist.
        row(load, 0).findViewById(2131296400).performClick();
        Launch.idle();
        ((DialogFragment) load.getSupportFragmentManager().findFragmentByTag("confirm_delete_dialog")).getView()
                .findViewById(R.id.button_negative).performClick();
        Launch.idle();
        assertEquals(1, ((ListView) load.findViewById(android.R.id.list)).getAdapter().getCount());
        row(load, 0).findViewById(2131296400).performClick();
        confirm(load, "confirm_delete_dialog");
        assertEquals(0, ((ListView) load.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void theEditorEndsWithoutAPlaylist() {
        // A missing playlist_id, an id of -1 and an id no playlist has in this test each make the
        // editor finish at once.
        Intent[] intents = {
            new Intent(RuntimeEnvironment.getApplication(), EditPlaylistActivity.class),
            new Intent(RuntimeEnvironment.getApplication(), EditPlaylistActivity.class).putExtra("playlist_id", -1L),
            new Intent(RuntimeEnvironment.getApplication(), EditPlaylistActivity.class).putExtra("playlist_id", 99L),
        };
        for (int i = 0; i < intents.length; i++) {
            EditPlaylistActivity edit = Robolectric.buildActivity(EditPlaylistActivity.class, intents[i]).setup().get();
            assertTrue(edit.isFinishing());
            // The result codes are 10, 11 and 12, one per case, in that order.
            assertEquals(10 + i, shadowOf(edit).getResultCode());
        }
    }
}
