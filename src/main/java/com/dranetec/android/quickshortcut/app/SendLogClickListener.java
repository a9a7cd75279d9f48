/*
 * Send-log button handler that asks the fragment to report its stored load error, which does
 * nothing if none was recorded.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.TraceLog;

class SendLogClickListener implements View.OnClickListener {

	final BaseActivitiesFragment fragment;

	SendLogClickListener(BaseActivitiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		TraceLog.log("Send log clicked");
		fragment.sendErrorLog();
	}
}
