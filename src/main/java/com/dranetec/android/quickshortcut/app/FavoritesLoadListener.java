/*
 * Receives load callbacks for FavoritesFragment and acts only while the fragment is still attached
 * to an activity. An error is recorded on the fragment and swaps the list area for the error view,
 * and completion, canceled or not, asks the fragment to refresh its list state; onLoadStart does
 * nothing.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.loader.LoadCallback;

class FavoritesLoadListener implements LoadCallback {
	
	final FavoritesFragment fragment;
	
	FavoritesLoadListener(FavoritesFragment fragment) {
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
			fragment.updateListState();
		}
	}

}
