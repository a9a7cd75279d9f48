/*
 * Delayed task posted by KeywordFilterWatcher that reloads only if the fragment's keyword still
 * equals the one captured when it was posted, so runs for superseded keystrokes do nothing.
 */
package com.dranetec.android.quickshortcut.app;

import com.dranetec.android.quickshortcut.util.AppLog;

class FilterRunnable implements Runnable {

	final String keyword;
	final KeywordFilterWatcher watcher;

	FilterRunnable(KeywordFilterWatcher watcher, String keyword) {
		this.watcher = watcher;
		this.keyword = keyword;
	}

	@Override
	public void run() {
		if (this.keyword.equals(this.watcher.fragment.keyword)) {
			AppLog.info(BaseActivitiesFragment.TAG, "Fire filter");
			this.watcher.fragment.loadContent();
		}
	}
}
