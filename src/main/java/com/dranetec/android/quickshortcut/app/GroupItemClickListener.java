/*
 * Click handler for the grouped list that logs the tapped item and passes it to the fragment for
 * delivery to the host activity.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.adapter.OnItemClickListener;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class GroupItemClickListener implements OnItemClickListener {

	final GroupedActivitiesFragment fragment;

	GroupItemClickListener(GroupedActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View view, ActivityItem item) {
		TraceLog.log("Group clicked: " + item);
		// Ignored when detached, when the host is not an ActivityItemListener, or when item is
		// null.
		fragment.onItemSelected(item);
	}
}
