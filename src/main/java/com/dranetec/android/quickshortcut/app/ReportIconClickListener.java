package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

/**
 * Logs the selected theme's package name, then reports an icon problem from the icon picker.
 */
class ReportIconClickListener implements View.OnClickListener {
	
	final SelectIconActivity activity;
	
	ReportIconClickListener(SelectIconActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		TraceLog.log("Report to developer about icon clicked: " + activity.theme.getPackageName());
		activity.reportIconProblem();
	}	

}
