/*
 * Opens a store search for the keywords fixed at construction, so one listener instance always
 * searches the same terms; the click is logged first.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

class SearchThemeClickListener implements View.OnClickListener {
	
	final SelectThemeActivity activity;
	final String keywords;
	
	SearchThemeClickListener(SelectThemeActivity activity, String keywords) {
		this.activity = activity;
		this.keywords = keywords;
	}
	
	@Override
	public void onClick(View view) {
		TraceLog.log("Search theme clicked: keywords: " + keywords);
		IntentHelper.openMarketSearch(activity, keywords);
	}	

}
