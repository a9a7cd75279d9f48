/*
 * Ties a resolved activity and its display label to the item built for it.
 */
package com.dranetec.android.quickshortcut.entity;

import android.content.pm.ResolveInfo;

public class ResolvedActivity {
	public CharSequence label;
	public ResolveInfo resolveInfo;
	public ActivityItem item;
}
