/*
 * Ends the grouped fragment's action mode once the adapter reports that every item has been
 * deselected. The mode's destroy callback then exits selection mode and clears actionMode.
 */
package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.adapter.SelectionListener;
import com.dranetec.android.quickshortcut.util.TraceLog;

class GroupDeselectListener implements SelectionListener {

	final GroupedActivitiesFragment fragment;

	GroupDeselectListener(GroupedActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSelectionEmpty() {
		TraceLog.log("All items deselected");

		if (this.fragment.actionMode != null) {
			this.fragment.actionMode.finish();
		}
	}
}
