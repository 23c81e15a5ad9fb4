/*
 * Adapts AdapterView's item-click callback to a MyListView method.
 */
package com.melvario.listutils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Hands a MyListView's item clicks to its onListItemClick.
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {
    private final MyListView listView;

    ListItemClickListener(MyListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires this listener to be set on a ListView; position and id pass through
        // unchanged.
        listView.onListItemClick((ListView) parent, view, position, id);
    }
}
