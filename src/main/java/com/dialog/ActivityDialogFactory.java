/*
 * Dialog factory tied to an activity: the activity is the context, and getTarget always returns
 * null, so only the activity can receive callbacks.
 */
package com.dialog;

import android.app.Activity;
import android.content.Context;

class ActivityDialogFactory extends DialogFactory {
	final DialogArgsBuilder builder;
	final Activity activity;
	
	ActivityDialogFactory(DialogArgsBuilder builder, Activity activity) {
		this.builder = builder;
		this.activity = activity;
	}
	
	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public Object getTarget() {
		return null;
	}
	
}
