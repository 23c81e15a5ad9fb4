/*
 * Runs a fixed raw SQL query, with its selection arguments, against a SQLiteOpenHelper and hands
 * the resulting cursor to the loader framework.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.loader.content.Loader;

/**
 * A loader of one SQL query on a database helper. It queries on the calling thread, each time it
 * starts and whenever its content changes while started.
 */
public class QueryCursorLoader extends Loader<Cursor> {
    private final SQLiteOpenHelper helper;
    private final String sql;
    private final String[] selectionArgs;

    public QueryCursorLoader(Context context, SQLiteOpenHelper helper, String sql, String[] selectionArgs) {
        super(context);
        this.helper = helper;
        this.sql = sql;
        this.selectionArgs = selectionArgs;
    }

    /**
     * Runs the query now; the caller owns the cursor.
     */
    public Cursor loadCursor() {
        Cursor result = helper.getReadableDatabase().rawQuery(sql, selectionArgs);
        // getCount makes SQLite run the query and fill its first window now, not when the cursor
        // is first read.
        result.getCount();
        return result;
    }

    @Override
    protected void onStartLoading() {
        // Every start runs a fresh load; no earlier cursor is kept to redeliver.
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        deliverResult(loadCursor());
    }
}
