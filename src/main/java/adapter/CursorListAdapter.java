/*
 * Gives the app's list adapters one shared CursorAdapter base, whose constructor passes context,
 * cursor and flags straight to the library class.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A CursorAdapter for the app's lists: subclasses make and bind the rows.
 */
public abstract class CursorListAdapter extends CursorAdapter {
    protected CursorListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }
}
