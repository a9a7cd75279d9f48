/*
 * Start-only callback for GroupedAppLoader: once loading starts it runs the fragment's search.
 * Errors and completion are left to the search task's callback.
 */
package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.loader.LoadCallback;

class GroupedLoadStartCallback implements LoadCallback {

	final GroupedActivitiesFragment fragment;

	GroupedLoadStartCallback(GroupedActivitiesFragment fragment) {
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
