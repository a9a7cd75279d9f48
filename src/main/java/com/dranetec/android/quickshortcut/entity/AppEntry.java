/*
 * Pairs an installed application's info and label with its activity group.
 */
package com.dranetec.android.quickshortcut.entity;

import android.content.pm.ApplicationInfo;

public class AppEntry {
	public CharSequence label;
	public ApplicationInfo appInfo;
	public ActivityGroup group;
}
