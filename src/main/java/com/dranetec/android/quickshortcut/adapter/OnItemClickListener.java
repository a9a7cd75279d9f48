/*
 * Callback for a plain click on a child row, given the row's item.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;

public interface OnItemClickListener {
    void onItemClick(View v, ActivityItem item);
}
