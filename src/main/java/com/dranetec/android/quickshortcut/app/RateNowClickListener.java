/*
 * Starts the rating action through IntentHelper.rateApp, then finishes RateActivity so the rating
 * screen closes straight after.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;

class RateNowClickListener implements View.OnClickListener {
	
	final RateActivity activity;
	
	RateNowClickListener(RateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		IntentHelper.rateApp(activity);
		activity.finish();
	}	

}
