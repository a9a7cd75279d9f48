/*
 * Receives a row click outside selection mode, with the row view and its item.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;

public interface ItemClickListener {
	public void onItemClick(View v, ActivityItem item);
}
