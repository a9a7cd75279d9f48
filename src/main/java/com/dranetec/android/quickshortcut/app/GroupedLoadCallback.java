package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.loader.LoadCallback;

/**
 * Starts the search as soon as the grouped loader begins; errors and completion are left to
 * GroupedLoadUiCallback.
 */
class GroupedLoadCallback implements LoadCallback {

	final GroupedActivitiesFragment fragment;

	GroupedLoadCallback(GroupedActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadStart() {
		this.fragment.loadItems();
	}

	@Override
	public void onLoadError(Throwable cause) {
	}

	@Override
	public void onLoadComplete(boolean hasResult) {
	}
}
