/*
 * Returning true consumes the long click and marks that row selected.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;

public interface ItemLongClickListener {
	public boolean onItemLongClick(View v, ActivityItem item);
}
