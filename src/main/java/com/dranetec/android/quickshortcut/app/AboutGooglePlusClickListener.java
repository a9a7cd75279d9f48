/*
 * Handles a click on the about screen: it logs the click to TraceLog, then hands the owning
 * AboutActivity to IntentHelper.openGooglePlus.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

class AboutGooglePlusClickListener implements View.OnClickListener {
	final AboutActivity activity;

	AboutGooglePlusClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TraceLog.log("View profile on Google+ clicked");
		IntentHelper.openGooglePlus(activity);
	}
}
