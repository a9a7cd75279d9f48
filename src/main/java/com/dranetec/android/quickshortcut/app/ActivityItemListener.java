/*
 * Callback through which the host activity receives the list item the user picked in a fragment.
 */
package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.entity.ActivityItem;

public interface ActivityItemListener {

	public void onItemSelected(ActivityItem selectedItem);
}
