/*
 * Long-press handler for the flat app list that opens the contextual action mode with a
 * GeneralActionModeCallback and keeps the returned mode in the fragment.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.adapter.ItemLongClickListener;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class AppItemLongClickListener implements ItemLongClickListener {

	final GeneralActivitiesFragment fragment;

	AppItemLongClickListener(GeneralActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(View view, ActivityItem item) {
		TraceLog.log("App long clicked: " + item);

		// A long press while a mode is already open leaves that mode in place instead of stacking
		// a second one.
		if (this.fragment.actionMode == null) {
			this.fragment.actionMode = this.fragment.getSherlockActivity()
					.startActionMode(new GeneralActionModeCallback(
							this));
		}
		// Returns false even when a mode was started.
		return false;
	}
}
