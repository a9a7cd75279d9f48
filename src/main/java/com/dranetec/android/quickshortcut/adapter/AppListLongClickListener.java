/*
 * Handles a row long click by asking the adapter's long-click listener about the row's tagged item
 * and returning its answer to the platform.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class AppListLongClickListener implements View.OnLongClickListener {

	final AppListAdapter adapter;
	final int position;

	AppListLongClickListener(AppListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		TraceLog.log("App list item long clicked");
		
		boolean result = false;
		if (adapter.itemLongClickListener != null) {
			ActivityItem item = (ActivityItem)v.getTag();
			result = adapter.itemLongClickListener.onItemLongClick(v, item);
			// A true result consumes the long click and also marks the row selected with the check
			// animation; with no listener, the long click is not consumed.
			if (result) {
				adapter.setItemSelected(v, position, true);
			}
		}
		
		return result;
	}
	
}
