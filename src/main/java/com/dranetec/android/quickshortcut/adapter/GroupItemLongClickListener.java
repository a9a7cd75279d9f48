/*
 * Long-click handler for one child row, holding its group and child positions. It passes the row's
 * tagged item to the adapter's long-click listener. Only when that listener consumes the event
 * does it mark the row selected, with the check animation.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class GroupItemLongClickListener implements View.OnLongClickListener {
    final GroupedAppListAdapter adapter;
    final int groupPosition;
    final int childPosition;

    GroupItemLongClickListener(GroupedAppListAdapter adapter, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public boolean onLongClick(View v) {
        TraceLog.log("Group list item long clicked");
        boolean consumed = false;
        // With no long-click listener the event is not consumed, so consumed stays false.
        if (adapter.itemLongClickListener != null) {
            ActivityItem item = (ActivityItem) v.getTag();
            consumed = adapter.itemLongClickListener.onItemLongClick(v, item);
            // The returned flag also tells the view system whether the long press was handled.
            if (consumed) {
                adapter.setSelected(v, groupPosition, childPosition, true);
            }
        }
        return consumed;
    }
}
