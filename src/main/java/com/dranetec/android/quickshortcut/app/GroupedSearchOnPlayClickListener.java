/*
 * Click handler on the no-match panel that opens a market search for the fragment's current
 * keyword.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;

class GroupedSearchOnPlayClickListener implements View.OnClickListener {

	final GroupedLoadUiCallback callback;

	GroupedSearchOnPlayClickListener(GroupedLoadUiCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		IntentHelper.openMarketSearch(this.callback.fragment.getActivity(),
				this.callback.fragment.getKeyword());
	}
}
