/*
 * Handles the decline choice on the rating screen: calls IntentHelper.markReviewed with the
 * activity, then closes it.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

import com.dranetec.android.quickshortcut.util.IntentHelper;

class RateNoThanksClickListener implements View.OnClickListener {
	
	final RateActivity activity;
	
	RateNoThanksClickListener(RateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		IntentHelper.markReviewed(activity);
		activity.finish();
	}	

}
