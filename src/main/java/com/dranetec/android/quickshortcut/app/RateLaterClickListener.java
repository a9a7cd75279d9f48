package com.dranetec.android.quickshortcut.app;

import android.view.View;

/**
 * Sends a feedback email, then closes the rate prompt.
 */
class RateLaterClickListener implements View.OnClickListener {
	
	final RateActivity activity;
	
	RateLaterClickListener(RateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.sendFeedbackEmail();
		activity.finish();
	}	

}
