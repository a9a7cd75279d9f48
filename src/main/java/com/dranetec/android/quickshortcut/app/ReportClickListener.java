/*
 * Logs the click and asks the about screen to send a feedback email; unlike the rating screen's
 * handlers, it leaves the activity open.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

class ReportClickListener implements View.OnClickListener {
	
	final AboutActivity activity;
	
	ReportClickListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		TraceLog.log("Report to developer clicked");
		activity.sendFeedbackEmail();	
	}	

}
