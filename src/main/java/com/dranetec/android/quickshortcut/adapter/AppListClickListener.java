/*
 * Handles a row click: it logs it, then either toggles the row's selection in selection mode or
 * passes the row's tagged item to the adapter's item click listener. Nothing happens when no item
 * click listener is set.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.util.TraceLog;

class AppListClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final int position;

	AppListClickListener(AppListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		TraceLog.log("App list item clicked");
		
		if (adapter.itemClickListener != null) {
			ActivityItem item = (ActivityItem)v.getTag();

			if (adapter.selectionMode) {
				adapter.toggleSelection(v, position);
			} else {
				adapter.itemClickListener.onItemClick(v, item);
			}		
		}
	}
	
}
