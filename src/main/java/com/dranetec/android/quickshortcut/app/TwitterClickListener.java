/*
 * About-screen button handler that logs the tap and calls IntentHelper.openTwitter with the
 * activity as context.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

class TwitterClickListener implements View.OnClickListener {

	final AboutActivity activity;

	TwitterClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		TraceLog.log("View profile on Twitter clicked");
		IntentHelper.openTwitter(this.activity);
	}
}
