/*
 * Click handler for the flat app list that logs the tapped item and passes it to the fragment,
 * which sends it on to the host activity.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.adapter.ItemClickListener;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class AppItemClickListener implements ItemClickListener {

	final GeneralActivitiesFragment fragment;

	AppItemClickListener(GeneralActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View view, ActivityItem item) {
		TraceLog.log("App clicked: " + item);
		// onItemSelected does nothing when the fragment is detached, when the activity is not an
		// ActivityItemListener, or when item is null.
		fragment.onItemSelected(item);
	}
}
