/*
 * Receives HistoryLoader callbacks for HistoryFragment and acts only while the fragment is
 * attached to an activity. An error is recorded on the fragment and replaces the list area with
 * the error view, and completion, canceled or not, calls showListOrEmptyState; onLoadStart does
 * nothing.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.loader.LoadCallback;

class HistoryLoadListener implements LoadCallback {
	
	final HistoryFragment fragment;
	
	HistoryLoadListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadStart() {
	}
	
	@Override
	public void onLoadError(Throwable e) {
		if (fragment.getActivity() != null) {
			fragment.setLoadError(e);
			fragment.getContainer().findViewById(R.id.list_area).setVisibility(View.GONE);
			fragment.getContainer().findViewById(R.id.load_error).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadComplete(boolean canceled) {
		if (fragment.getActivity() != null) {
			fragment.showListOrEmptyState();
		}
	}	

}
