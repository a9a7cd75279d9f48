/*
 * Click handler that closes the rating screen by finishing its RateActivity, with no other effect.
 */
package com.dranetec.android.quickshortcut.app;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	
	final RateActivity activity;
	
	CloseClickListener(RateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.finish();
	}	

}
