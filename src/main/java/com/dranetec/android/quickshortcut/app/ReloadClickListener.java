/*
 * Reload button handler that hides the error panel, shows the list area and runs loadContent
 * again, which builds a new adapter.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.util.TraceLog;

class ReloadClickListener implements View.OnClickListener {

	final BaseActivitiesFragment fragment;

	ReloadClickListener(BaseActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		TraceLog.log("Reload clicked");
		fragment.container.findViewById(R.id
				.list_area).setVisibility(View.VISIBLE);
		fragment.container.findViewById(R.id
				.load_error).setVisibility(View.GONE);
		fragment.loadContent();
	}
}
