/*
 * Starts the history list's contextual action mode on a long click, but only when none is active,
 * and stores it in the fragment so later long clicks reuse it. Always returns false.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.adapter.ItemLongClickListener;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class HistoryItemLongClickListener implements ItemLongClickListener {
	
	final HistoryFragment fragment;
	
	HistoryItemLongClickListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(View view, ActivityItem item) {
		TraceLog.log("History item long clicked: " + item);
		if (fragment.actionMode == null) {
			fragment.actionMode = fragment.getSherlockActivity().startActionMode(new HistoryActionModeCallback(this));
		}
		return false;
	}

}
