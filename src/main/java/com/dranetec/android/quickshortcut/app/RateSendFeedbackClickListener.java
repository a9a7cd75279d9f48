/*
 * Asks the rating screen to start its feedback email, then finishes that screen straight away.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

class RateSendFeedbackClickListener implements View.OnClickListener {
	
	final RateActivity activity;
	
	RateSendFeedbackClickListener(RateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.sendFeedbackEmail();
		activity.finish();
	}	

}
