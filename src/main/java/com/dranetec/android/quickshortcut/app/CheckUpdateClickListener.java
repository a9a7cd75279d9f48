/*
 * Click handler for the icon picker's check-for-update control: it logs the click, then opens the
 * app's own store page through IntentHelper, using the held activity as the context.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

class CheckUpdateClickListener implements View.OnClickListener {
	
	final SelectIconActivity activity;
	
	CheckUpdateClickListener(SelectIconActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		TraceLog.log("Check the latest version clicked");
		IntentHelper.openOwnMarketPage(activity);
	}	

}
