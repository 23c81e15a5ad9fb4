package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.loader.content.Loader;

/**
 * A loader of one SQL query on a database helper. It queries on the calling thread, and queries
 * again whenever its content changes while started.
 */
public class QueryCursorLoader extends Loader<Cursor> {
    private final SQLiteOpenHelper helper;
    private final String sql;
    private final String[] selectionArgs;
    private Cursor cursor;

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
        result.getCount();
        return result;
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null && !takeContentChanged()) {
            deliverResult(cursor);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        cursor = loadCursor();
        deliverResult(cursor);
    }

    @Override
    protected void onReset() {
        cursor = null;
    }
}
