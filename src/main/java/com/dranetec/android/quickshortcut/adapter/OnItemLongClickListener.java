/*
 * Long-click callback for a child row; true consumes and selects it.
 */
package com.dranetec.android.quickshortcut.adapter;

import android.view.View;

import com.dranetec.android.quickshortcut.entity.ActivityItem;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View v, ActivityItem item);
}
