/*
 * Long-press handler for the grouped list that starts a GroupedActionModeCallback mode and stores
 * it in the fragment.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.adapter.OnItemLongClickListener;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class GroupItemLongClickListener implements OnItemLongClickListener {

	final GroupedActivitiesFragment fragment;

	GroupItemLongClickListener(GroupedActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(View view, ActivityItem item) {
		TraceLog.log("Group long clicked: " + item);

		// GroupedActionModeCallback resets actionMode to null on destroy, so a long press after
		// the mode ends opens a fresh one.
		if (this.fragment.actionMode == null) {
			this.fragment.actionMode = this.fragment.getSherlockActivity()
					.startActionMode(new GroupedActionModeCallback(
							this));
		}
		// Returns false whether or not a mode was started.
		return false;
	}
}
