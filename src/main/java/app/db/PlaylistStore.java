/*
 * Keeps playlists and their scales in SQLite, in the tables playlists and playlist_scales, which
 * are linked by playlist_id, through one shared instance from getInstance. Every write goes
 * straight to the writable database opened in the constructor and then informs observers. Change
 * listeners hear when a playlist is created, renamed or deleted. The loader and the
 * PlaylistListener registered under a playlist id hear when that playlist's contents change. A
 * playlist's rows carry a scale_order that counts up from 0; addScale appends to it, removeScale
 * renumbers it and moveScale shifts it. Only getInstance is synchronized.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.metronome.ScaleRecord;

import com.melvario.scales.ScaleSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import music.Config;

import app.loader.QueryCursorLoader;

/**
 * Database helper class, to manage playlists.
 */
public class PlaylistStore {
    /**
     * Put in front of the file name "data" when the helper opens the database, and read only
     * through getDatabaseNamePrefix.
     */
    private static String databaseNamePrefix = "";
    private final Context context;
    private SQLiteDatabase database;
    protected PlaylistStore.DatabaseHelper helper;
    /**
     * Maps each playlist id to a WeakReference to the last loader that queryPlaylistScales made
     * for it. A later query for the same id replaces the entry, and a loader that has been
     * collected is simply not notified.
     */
    Map activeLoaders;
    private List listeners;
    /**
     * Holds one PlaylistListener per playlist id, so adding a second listener for the same
     * playlist replaces the first.
     */
    private Map playlistListeners;
    static PlaylistStore instance = null;
    /**
     * The rows of one playlist in order. removeScale and moveScale run it directly, so the loader
     * that a screen registered through queryPlaylistScales stays the one that hears of changes.
     */
    private static final String PLAYLIST_SCALES_QUERY = "SELECT * FROM playlist_scales WHERE playlist_id =? ORDER BY scale_order";

    /**
     * Every caller shares one instance. When a caller's application context differs from the one
     * held, the old database is closed and a new store replaces the instance.
     */
    public static synchronized PlaylistStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new PlaylistStore(ctx.getApplicationContext());
        } else if (instance.context != ctx.getApplicationContext()) {
            instance.closeDatabase();
            instance = new PlaylistStore(ctx.getApplicationContext());
        }

        return instance;
    }

    static String getDatabaseNamePrefix() {
        return databaseNamePrefix;
    }

    public void addPlaylistListener(PlaylistStore.PlaylistListener listener, ScaleRecord playlist) {
        this.playlistListeners.put(playlist.getDatabaseId(), listener);
    }

    /**
     * Removes whatever listener is registered under the playlist's id, even if it is not the one
     * passed in.
     */
    public void removePlaylistListener(PlaylistStore.PlaylistListener listener, ScaleRecord playlist) {
        this.playlistListeners.remove(playlist.getDatabaseId());
    }

    /**
     * The contains check keeps each listener in the list once, so it is called once per change.
     */
    public void addChangeListener(PlaylistStore.ChangeListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public void removeChangeListener(PlaylistStore.ChangeListener listener) {
        this.listeners.remove(listener);
    }

    private void openDatabase() {
        this.helper = new DatabaseHelper(this.context);
        this.database = this.helper.getWritableDatabase();
    }

    /**
     * Leaves the store without a database. getInstance drops this instance right after calling it.
     */
    private void closeDatabase() {
        this.database = null;
        this.helper.close();
        this.helper = null;
    }

    /**
     * Notifies both the change listeners and the playlist's own observers, passing a new record
     * with the same id and the new name.
     */
    public void renamePlaylist(ScaleRecord playlist, String name) {
        long id = playlist.getDatabaseId();
        ContentValues values = new ContentValues();
        values.put("name", name);
        this.database.update("playlists", values, "_id=?", new String[]{String.valueOf(id)});
        this.notifyListeners();
        this.notifyPlaylistChanged(new ScaleRecord(name, id));
    }

    public void addScale(ScaleRecord playlist, ScaleSettings scale) {
        // If a row with the same type, start note, start octave and octave count is already in the
        // playlist, nothing is inserted and no one is notified.
        if (this.countScale(playlist, scale) <= 0) {
            ContentValues values = new ContentValues();
            values.put("playlist_id", playlist.getDatabaseId());
            values.put("scale_type", scale.getScaleType());
            values.put("scale_start_note", scale.getStartNoteName());
            values.put("scale_start_octave", scale.getStartOctave());
            values.put("scale_num_octaves", scale.getOctaves());
            // The row count gives the next order. With orders 0, 1 and 2 present the count is 3,
            // so the new scale goes last.
            int count = this.queryInt("SELECT count(scale_order) FROM playlist_scales WHERE playlist_id =? ", new String[]{String.valueOf(playlist.getDatabaseId())});
            values.put("scale_order", count);
            this.database.insert("playlist_scales", null, values);
            this.notifyPlaylistChanged(playlist);
        }
    }

    /**
     * Deletes the rows that match all four scale fields, then renumbers the rest, all in one
     * transaction.
     */
    public void removeScale(ScaleRecord playlist, ScaleSettings scale) {
        this.database.beginTransaction();

        try {
            this.database.delete("playlist_scales", "playlist_id=? AND scale_type=? AND scale_start_note=? AND scale_start_octave=? AND scale_num_octaves=? ", new String[]{String.valueOf(playlist.getDatabaseId()), scale.getScaleType(), scale.getStartNoteName(), String.valueOf(scale.getStartOctave()), String.valueOf(scale.getOctaves())});
            int count = 0;

            // Renumbers the remaining rows in their current order to close the gap. For example,
            // orders 0, 2 and 3 left after deleting 1 become 0, 1 and 2.
            Cursor cs = this.database.rawQuery(PLAYLIST_SCALES_QUERY, new String[]{String.valueOf(playlist.getDatabaseId())});
            cs.moveToFirst();
            while (!cs.isAfterLast()) {
                ContentValues values = new ContentValues();
                values.put("scale_order", count);
                this.database.update("playlist_scales", values, "_id=?", new String[]{String.valueOf(cs.getInt(cs.getColumnIndexOrThrow("_id")))});
                cs.moveToNext();
                ++count;
            }
            cs.close();

            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. Because notification
            // sits in finally, it also happens when an exception rolls the change back and then
            // propagates.
            this.database.endTransaction();
            this.notifyPlaylistChanged(playlist);
        }

    }

    /**
     * Moves the scale at order fromPos to toPos and shifts the scales in between by one, inside a
     * transaction. When fromPos equals toPos nothing is written and no one is notified.
     */
    public void moveScale(ScaleRecord playlist, int fromPos, int toPos) {
        if (fromPos != toPos) {
            this.database.beginTransaction();

            try {
                Cursor cs = this.database.rawQuery(PLAYLIST_SCALES_QUERY, new String[]{String.valueOf(playlist.getDatabaseId())});
                cs.moveToFirst();

                while (!cs.isAfterLast()) {
                    int order = cs.getInt(cs.getColumnIndexOrThrow("scale_order"));
                    order = this.shiftPosition(order, fromPos, toPos);
                    // Only rows whose order actually changes are written.
                    if (order != cs.getInt(cs.getColumnIndexOrThrow("scale_order"))) {
                        ContentValues values = new ContentValues();
                        values.put("scale_order", order);
                        this.database.update("playlist_scales", values, "_id=?", new String[]{String.valueOf(cs.getInt(cs.getColumnIndexOrThrow("_id")))});
                    }

                    cs.moveToNext();
                }
                cs.close();

                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
                this.notifyPlaylistChanged(playlist);
            }

        }
    }

    /**
     * Gives a row's new order when the item at from moves to to. Moving from 1 to 3, 1 becomes 3,
     * while 2 and 3 become 1 and 2. Moving from 3 to 1, 3 becomes 1, while 1 and 2 become 2 and 3.
     * Rows outside the range keep their order.
     */
    private int shiftPosition(int position, int from, int to) {
        if (position == from) {
            return to;
        } else {
            if (to < from) {
                if (position >= to && position < from) {
                    ++position;
                }
            } else if (from < to && position > from && position <= to) {
                --position;
            }

            return position;
        }
    }

    private int countScale(ScaleRecord playlist, ScaleSettings scale) {
        return this.queryInt("SELECT count(playlist_id) FROM playlist_scales WHERE playlist_id=? AND scale_type=? AND scale_start_note=? AND scale_start_octave=? AND scale_num_octaves=? ", new String[]{String.valueOf(playlist.getDatabaseId()), scale.getScaleType(), scale.getStartNoteName(), String.valueOf(scale.getStartOctave()), String.valueOf(scale.getOctaves())});
    }

    /**
     * Returns the first column of the first row. The query must return a row, or getInt throws;
     * count queries always return one.
     */
    private int queryInt(String query, String[] selectionArgs) {
        Cursor mCount = this.database.rawQuery(query, selectionArgs);
        mCount.moveToFirst();
        int value = mCount.getInt(0);
        mCount.close();
        return value;
    }

    /**
     * Opens the database at once, so the helper and database exist before any other call.
     */
    PlaylistStore(Context context) {
        this.listeners = new ArrayList();
        this.playlistListeners = new HashMap();
        this.context = context;
        this.activeLoaders = new HashMap();
        this.openDatabase();
    }

    /**
     * This loader is not stored in activeLoaders, so notifyPlaylistChanged never tells it about
     * changes.
     */
    public QueryCursorLoader getAllPlaylists() {
        return new QueryCursorLoader(this.context, this.helper, "SELECT _id, name FROM playlists", null);
    }

    public QueryCursorLoader getPlaylistScales(ScaleRecord playlist) {
        return this.queryPlaylistScales(playlist.getDatabaseId());
    }

    public QueryCursorLoader queryPlaylistScales(long playlistId) {
        QueryCursorLoader ret = new QueryCursorLoader(this.context, this.helper, PLAYLIST_SCALES_QUERY, new String[]{String.valueOf(playlistId)});
        // Holding the loader weakly lets notifyPlaylistChanged reload it without keeping it
        // reachable.
        this.activeLoaders.put(playlistId, new WeakReference(ret));
        return ret;
    }

    /**
     * When no playlist has the id, moveToFirst leaves the cursor after the last row, so the result
     * is null.
     */
    public ScaleRecord getPlaylist(long playlistId) {
        Cursor cursor = this.database.query(true, "playlists", new String[]{"_id", "name"}, "_id= ?", new String[]{String.valueOf(playlistId)}, null, null, null, null);
        cursor.moveToFirst();
        ScaleRecord ret = playlistFromCursor(cursor);
        cursor.close();
        return ret;
    }

    public ScaleRecord createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The returned record carries the row id that insert gives back.
        long id = this.database.insert("playlists", null, values);
        ScaleRecord playlist = new ScaleRecord(name, id);
        this.notifyListeners();
        return playlist;
    }

    /**
     * Returns true only if a row was deleted. Only then are the change listeners and the
     * playlist's own listener told.
     */
    public boolean deletePlaylist(ScaleRecord playlist) {
        long id = playlist.getDatabaseId();
        boolean deleted = this.database.delete("playlists", "_id=?", new String[]{String.valueOf(id)}) > 0;
        if (deleted) {
            this.notifyListeners();
            if (this.playlistListeners.containsKey(playlist.getDatabaseId())) {
                ((PlaylistStore.PlaylistListener) this.playlistListeners.get(playlist.getDatabaseId())).onPlaylistDeleted();
            }
        }

        return deleted;
    }

    /**
     * Iterates the list directly, so an onChanged that adds or removes change listeners would
     * throw ConcurrentModificationException.
     */
    private void notifyListeners() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            PlaylistStore.ChangeListener listener = (PlaylistStore.ChangeListener) iterator.next();
            listener.onChanged();
        }

    }

    private void notifyPlaylistChanged(ScaleRecord playlist) {
        QueryCursorLoader loader;
        if (this.activeLoaders.containsKey(playlist.getDatabaseId())) {
            // The loader may already have been collected, in which case get returns null and it is
            // skipped.
            loader = (QueryCursorLoader) ((WeakReference) this.activeLoaders.get(playlist.getDatabaseId())).get();
            if (loader != null) {
                loader.onContentChanged();
            }
        }

        if (this.playlistListeners.containsKey(playlist.getDatabaseId())) {
            ((PlaylistStore.PlaylistListener) this.playlistListeners.get(playlist.getDatabaseId())).onPlaylistUpdated(playlist);
        }

    }

    /**
     * The cursor must have _id and name columns. It returns null once the cursor is past the last
     * row.
     */
    public static ScaleRecord playlistFromCursor(Cursor cursor) {
        return cursor.isAfterLast() ? null : new ScaleRecord(cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    /**
     * A row whose values ScaleSettings or Config rejects gives null instead of an exception. A
     * cursor past the last row also gives null.
     */
    public static ScaleSettings scaleFromCursor(Cursor cursor) {
        try {
            return cursor.isAfterLast() ? null : new ScaleSettings(cursor.getString(cursor.getColumnIndexOrThrow("scale_type")), cursor.getString(cursor.getColumnIndexOrThrow("scale_start_note")), cursor.getInt(cursor.getColumnIndexOrThrow("scale_start_octave")), cursor.getInt(cursor.getColumnIndexOrThrow("scale_num_octaves")));
        } catch (Config.NoteException | ScaleSettings.InvalidScaleException e) {
            return null;
        }
    }

    /**
     * Opens the file named by the prefix plus "data", at schema version 2.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * SQLiteOpenHelper calls this only when the database file does not exist yet.
         */
        public void onCreate(SQLiteDatabase database) {
            String createTableSql = "create table playlists (_id integer primary key autoincrement,name TEXT);";
            database.execSQL(createTableSql);
            createTableSql = "create table playlist_scales (_id integer primary key autoincrement,playlist_id INTEGER,scale_order INTEGER,scale_type TEXT,scale_start_note TEXT,scale_start_octave INTEGER,scale_num_octaves INTEGER);";
            database.execSQL(createTableSql);
        }

        DatabaseHelper(Context context) {
            super(context, PlaylistStore.getDatabaseNamePrefix() + "data", null, 2);
        }

        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            throw new RuntimeException("Not implemented!!");
        }
    }

    /**
     * Called after a playlist is created, renamed or deleted.
     */
    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Registered per playlist id. onPlaylistUpdated follows a rename and any change to the
     * playlist's scales, and onPlaylistDeleted follows a successful deletePlaylist.
     */
    public interface PlaylistListener {
        void onPlaylistUpdated(ScaleRecord rec);

        void onPlaylistDeleted();
    }
}
