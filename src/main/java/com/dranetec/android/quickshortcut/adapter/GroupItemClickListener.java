/*
 * Click handler bound to one child row of the grouped list, holding that row's group and child
 * positions. In selection mode a click toggles the row's selection in the adapter. Otherwise it
 * passes the row's tagged item to the adapter's item click listener.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class GroupItemClickListener implements View.OnClickListener {
    final GroupedAppListAdapter adapter;
    final int groupPosition;
    final int childPosition;

    GroupItemClickListener(GroupedAppListAdapter adapter, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        TraceLog.log("Group list item clicked");
        // With no item click listener registered, the click is ignored entirely, even in selection
        // mode.
        if (adapter.itemClickListener != null) {
            ActivityItem item = (ActivityItem) v.getTag();

            if (adapter.selectionMode) {
                adapter.toggleSelection(v, groupPosition, childPosition);
            } else {
                adapter.itemClickListener.onItemClick(v, item);
            }
        }
    }
}
